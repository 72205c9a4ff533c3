package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Downloads against a local HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 2500 bytes: the expected steps 40, 81, 100 equal integer percentages at 1024, 2048 and 2500
     * bytes (102400/2500 = 40.96 gives 40, 204800/2500 = 81.92 gives 81).
     */
    private static final byte[] FILE = new byte[2500];

    private HttpServer server;
    private String base;
    private String signRequest;
    private AppActivity activity;

    @Before
    public void start() throws IOException {
        // Refilled before each test; the written files are compared with it byte for byte.
        Arrays.fill(FILE, (byte) 7);
        // Port 0 lets the system pick a free port; base is built from the bound port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = new byte[0];
                int status = 404;
                if (path.equals("/puzzles.zip")) {
                    body = FILE;
                    status = 200;
                } else if (path.equals("/getUrl")) {
                    // Stored as header, space, body, the form checked by the AWS test.
                    try (InputStream in = exchange.getRequestBody()) {
                        signRequest = exchange.getRequestHeaders().getFirst("Authorization") + " "
                                + new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    body = ("{\"signedUrl\":\"" + base + "/puzzles.zip\"}").getBytes(StandardCharsets.UTF_8);
                    status = 200;
                }
                // A length of -1 tells HttpExchange there is no body, used for the 404; 200
                // answers send their exact length.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
        // Clears the signer URL some tests set, so it does not carry into the next test.
        System.clearProperty("cloudfront.signer.url");
    }

    /** Runs the main looper until the download reports its end (100 or -1), for 10 s at most. */
    private List<String> progress() throws InterruptedException {
        // 1000 polls of 10 ms bound the wait near 10 s; a report ending in " 100" or " -1" counts
        // as the end.
        for (int i = 0; i < 1000; i++) {
            List<String> reports = Logs.of("JNIHelper", "onDownloadProgressChanged");
            if (!reports.isEmpty() && reports.get(reports.size() - 1).matches(".* (100|-1)")) {
                return reports;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no end of download reported");
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressTo100() throws Exception {
        File target = new File(activity.getFilesDir(), "puzzles.zip");

        JNIHelper.downloadFile(base + "/puzzles.zip", target.getPath(), "pack1");

        assertEquals(Arrays.asList("onDownloadProgressChanged pack1 40", "onDownloadProgressChanged pack1 81",
                "onDownloadProgressChanged pack1 100"), progress());
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void twoDownloadsAtOnceEachWriteTheirOwnFileAndKey() throws Exception {
        File first = new File(activity.getFilesDir(), "one.zip");
        File second = new File(activity.getFilesDir(), "two.zip");

        JNIHelper.downloadFile(base + "/puzzles.zip", first.getPath(), "pack1");
        JNIHelper.downloadFile(base + "/puzzles.zip", second.getPath(), "pack2");

        // Waits for six reports, three per download; the two keys may interleave, so only
        // containment is asserted.
        for (int i = 0; i < 1000 && Logs.of("JNIHelper", "onDownloadProgressChanged").size() < 6; i++) {
            Thread.sleep(10);
        }
        List<String> reports = Logs.of("JNIHelper", "onDownloadProgressChanged");
        assertTrue(reports.containsAll(Arrays.asList("onDownloadProgressChanged pack1 100",
                "onDownloadProgressChanged pack2 100")));
        assertArrayEquals(FILE, Files.readAllBytes(first.toPath()));
        assertArrayEquals(FILE, Files.readAllBytes(second.toPath()));
    }

    @Test
    public void failedDownloadReportsMinusOne() throws Exception {
        JNIHelper.downloadFile(base + "/missing.zip", new File(activity.getFilesDir(), "m.zip").getPath(), "pack2");

        // A 404 gives a single -1 with no earlier progress.
        assertEquals(Arrays.asList("onDownloadProgressChanged pack2 -1"), progress());
    }

    @Test
    public void downloadFromAWSAsksForASignedUrlThenDownloads() throws Exception {
        System.setProperty("cloudfront.signer.url", base + "/getUrl");
        File target = new File(activity.getFilesDir(), "animals.zip");

        JNIHelper.downloadFileFromAWS("packs/animals.zip", target.getPath());

        assertEquals("onDownloadProgressChanged packs/animals.zip 100", progress().get(2));
        // The Authorization value precedes a JSON body whose path is the full content URL built
        // from the given path, with slashes escaped as \/ by org.json.
        assertEquals("cloudfront-auth-token {\"path\":\"https:\\/\\/content.puzzlehost.example\\/packs\\/animals.zip\"}", signRequest);
        // Only the length is compared here, 2500 bytes.
        assertEquals(FILE.length, target.length());
    }

    @Test
    public void failedOrOfflineSigningReportsMinusOne() throws Exception {
        // An unknown signer path answers 404, which must end as -1.
        System.setProperty("cloudfront.signer.url", base + "/nowhere");
        JNIHelper.downloadFileFromAWS("a.zip", "unused");
        assertEquals(Arrays.asList("onDownloadProgressChanged a.zip -1"), progress());

        // Offline, the -1 comes 500 ms later: at 499 ms only the earlier -1 is logged, at 500 ms
        // the second appears.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(JNIHelper.isInternetAvailable());
        JNIHelper.downloadFileFromAWS("b.zip", "unused");
        Logs.idle(499);
        assertEquals(1, Logs.of("JNIHelper").size());
        Logs.idle(1);
        assertEquals("onDownloadProgressChanged b.zip -1", Logs.of("JNIHelper").get(1));
    }

    @Test
    public void confirmDialogAnswersOneForYesAndZeroForNo() {
        assertTrue(JNIHelper.isInternetAvailable());
        // getOS answers 2 under this test platform.
        assertEquals(2, JNIHelper.getOS());

        JNIHelper.showConfirmDialog("Reset", "Start again?");
        Logs.idle(0);
        // Positive answers 1 and negative 0, reported in click order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JNIHelper.showConfirmDialog("Reset", "Start again?");
        Logs.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start again?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(Arrays.asList("onConfirmedDialog 1", "onConfirmedDialog 0"), Logs.of("JNIHelper"));
    }
}
