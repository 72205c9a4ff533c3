/*
 * Connects the native game to Android services. onCreate builds one Volley request queue and an
 * empty full-screen layout for subclasses, then starts IronSource rewarded video. Deep links,
 * purchase results, ad rewards, dialog answers and download progress are forwarded to JNIHelper by
 * posting onto the GL thread with runOnGLThread. The rewarded-video listener only records a
 * reward, and onResume reports it after a 500 ms delay. A download takes two requests: a POST that
 * returns a signed URL, then a GET whose bytes the shared onResponse writes to disk, reporting
 * percentages, or -1 on any failure.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mopub.volley.AuthFailureError;
import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.randomlogicgames.crossword.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.inputstreamdownloader.InputStreamVolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity
			   extends DeltaDNAActivity
			   implements Response.Listener<byte[]>, Response.ErrorListener
{
	static private final String TAG = "GameActivity";

	/**
	 * Full-screen RelativeLayout added over the content in onCreate; this class never fills it, so
	 * subclasses place their views here.
	 */
	protected RelativeLayout adContainer;

	/**
	 * Placement names indexed by the number the game passes to showSuperSonicVideoAd and
	 * isVideoReady, so valid indices are 0 to 6; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] mSupersonicPlacements = new String[]{"DefaultRewardedVideo", "ExposeALetter", "CategoryUnlock", "RemoveLetters", "SolveIt", "ImageMessage" ,"DoubleReward"};

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		JNIHelper.updateActivity(this);
		// The queue must exist before checkDeeplinkInIntent or any download runs, and onDestroy
		// stops it.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());

		adContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.addContentView(adContainer, lp);
		// IronSource is initialised before the launch intent is checked, so rewarded video is set
		// up on every start, with or without a deep link.
		initIronSourceAd();
		checkDeeplinkInIntent(true, getIntent());
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		checkDeeplinkInIntent(false, intent);
	}

	public abstract void startPurchaseCoins(int coinNum, String productId);
	public abstract void startPurchase(String productId, String coinsReward);
	public abstract void startPurchaseCategory(String productId);
	public abstract void startPurchaseSubscription(boolean force);
	public abstract void setRemoteIAPIds(String remoteIAPIds);
	public abstract void restorePurchases();

	public abstract void checkSubscriptions();
	public abstract void showFullscreenAd();
	public abstract void showBannerAd();
	public abstract void hideBannerAd();

	/**
	 * Does nothing when the intent carries no data URI. Otherwise it waits 10000 ms on first
	 * launch (launchGame true, from onCreate) or 500 ms for an intent delivered to the running
	 * activity, then hands the raw link string to the game on the GL thread.
	 */
	public void checkDeeplinkInIntent(boolean launchGame, Intent intent) {
		final String link = intent.getDataString();
        if (link != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GameActivity.this.runOnGLThread(new Runnable() {
						@Override
						public void run() {
						  JNIHelper.onDeepLinkTriggered(link);
						}
					});
				}
			}, launchGame ? 10000 : 500);			
		}
	}
  
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mRequestQueue.stop();
	}

	/**
	 * IronSource is paused before super.onPause, while onResume resumes it only after
	 * super.onResume.
	 */
	@Override
	public void onPause()
	{
		IronSource.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
    @Override
	public void onResume()
	{
		super.onResume();

		IronSource.onResume(this);

		// The reward check waits 500 ms so that a reward recorded by the listener while the ad was
		// on screen is seen here. Only a placement index of 0 or 5 adds coins; for example, a
		// reward amount of 50 gives {"type":"watch-video","coins":50}, and any other index sends
		// just the type.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isVideoAdSeen){
					JSONObject jsonObject = new JSONObject();
					try{
						jsonObject.put("type", "watch-video");

						// DefaultRewardedVideo and ImageMessage placements reward coins
						if (lastSeenPlacementIdx == 0 || lastSeenPlacementIdx == 5){
							jsonObject.put("coins", lastSeenVideoAdPlacement.getRewardAmount());
						}
					}
					catch (JSONException e){
						e.printStackTrace();
					}

					final String jsonStr = jsonObject.toString();

					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIHelper.onGiveMoreCoins(jsonStr);
						}
					});
					// Clearing the flag makes each reward be reported once, even if the activity
					// resumes again.
					isVideoAdSeen = false;
				}
			}
		}, 500);

	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Only logs an Answers event when there is no network at start; the activity itself
		// carries on the same way.
		if (!CommonUtils.isNetworkAvailable(getContext()))
		{
			Answers.getInstance().logCustom(new CustomEvent("No Internet on Start"));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * These four handlers only move a result from the billing side onto the GL thread; they do no
	 * checking of their own.
	 */
	protected void handlePurchaseComplete(final int coins)
	{
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JNIHelper.onPurchaseCompleted(coins);
			}
		});
	}

	protected void handlePurchaseCategoryComplete(final String category)
	{
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
			JNIHelper.onPurchaseCategoryCompleted(category);
			}
		});
	}

	protected void handlePurchaseSubscriptionComplete()
	{
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
			JNIHelper.onSubscriptionStatusChanged(true);
			}
		});
	}

	protected void handleRestorePurchaseComplete(final String data)
	{
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
			JNIHelper.onRestoreIAPComplete(data);
			}
		});
	}


	/**
	 * Persists in default SharedPreferences that the tutorial has been seen; isTutorialViewer
	 * reads it back and returns false until this has run once.
	 */
	public void setTutorialViewer(){
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		data.edit().putBoolean("tutorialViewer", true).apply();
	}

	public boolean isTutorialViewer(){
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return data.getBoolean("tutorialViewer",false);
	}

	public abstract void trackKochavaCategoryComplete(String category, boolean isSponsored);

	public abstract void trackKochavaEvent(String event);

	public abstract void rateApp();

	/**
	 * Written by the rewarded-video listener and read and cleared by the delayed task in onResume.
	 */
	private Boolean isVideoAdSeen = false;
	private Placement lastSeenVideoAdPlacement = null;
	private int lastSeenPlacementIdx;

	public void initIronSourceAd()
	{
		IronSource.init(this , getString(R.string.ironsource_key), IronSource.AD_UNIT.REWARDED_VIDEO);

		IronSource.setRewardedVideoListener(new RewardedVideoListener() {
			@Override
			public void onRewardedVideoAdOpened() {

			}

			@Override
			public void onRewardedVideoAdClosed() {

			}

			@Override
			public void onRewardedVideoAvailabilityChanged(boolean b) {

			}

			@Override
			public void onRewardedVideoAdStarted() {

			}

			@Override
			public void onRewardedVideoAdEnded() {

			}

			// Only this callback has a body; it stores the placement, whose reward amount onResume
			// reads, and raises the flag.
			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				lastSeenVideoAdPlacement = placement;
				isVideoAdSeen = true;
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

			}

			@Override
			public void onRewardedVideoAdClicked(Placement placement) {

			}
		});
	}

	/**
	 * Does nothing if no video is loaded, so lastSeenPlacementIdx keeps its old value; it changes
	 * only when a show is actually requested.
	 */
	public void showSuperSonicVideoAd(int videoAdNumber)
	{
		if (IronSource.isRewardedVideoAvailable()){
			this.lastSeenPlacementIdx = videoAdNumber;
			IronSource.showRewardedVideo(mSupersonicPlacements[videoAdNumber]);
		}
	}

	/**
	 * Returns false when IronSource has no info for that placement name; otherwise the answer is
	 * the global availability, not a per-placement one.
	 */
	public boolean isVideoReady(int videoAdNumber)
	{
		Placement placement = IronSource.getRewardedVideoPlacementInfo(mSupersonicPlacements[videoAdNumber]);

		if (placement == null)
			return false;

		return IronSource.isRewardedVideoAvailable();
	}

	/**
	 * Every failure path reports progress -1 for the key: no network (after 500 ms), a request
	 * error, or a reply without "signedUrl". On success the signed URL goes to downloadFile
	 * together with the same storagePath and key.
	 */
	public void downloadFileFromAWS(final String key, final String storagePath){

		if (!CommonUtils.isNetworkAvailable(getContext())) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIHelper.onDownloadProgressChanged(key, -1);
						}
					});
				}
			}, 500);

		} else {
			JSONObject json = new JSONObject();
			try {
				// The path sent for signing is the configured domain string with the key appended
				// directly, so any slash between them must already be part of one of the two
				// strings.
				json.put("path", getString(R.string.cloudfront_domain) + key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The system property "cloudfront.signer.url" points the signing request elsewhere.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, System.getProperty("cloudfront.signer.url", "https://downloads.puzzlehost.example/getUrl"), json, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.has("signedUrl")) {
							downloadFile(response.getString("signedUrl"), storagePath, key);
						} else {
							throw new JSONException("no signedUrl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								JNIHelper.onDownloadProgressChanged(key, -1);
							}
						});
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIHelper.onDownloadProgressChanged(key, -1);
						}
					});
				}
			}) {
				// Each signing request sends the configured string resource as its Authorization
				// header.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Authorization", getString(R.string.cloudfront_auth));
					return headers;
				}
			};
			mRequestQueue.add(jsObjRequest);
		}
	}

	/**
	 * Builds and shows the dialog from a task posted to mHandler. "Yes" sends 1 and "No" sends 0
	 * to JNIHelper.onConfirmedDialog on the GL thread; closing it any other way sends nothing.
	 */
	public void showConfirmDialog(final String title,final String msg) throws Resources.NotFoundException {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(GameActivity.this)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runOnGLThread(new Runnable() {
									@Override
									public void run() {
										JNIHelper.onConfirmedDialog(1);
									}
								});
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runOnGLThread(new Runnable() {
									@Override
									public void run() {
										JNIHelper.onConfirmedDialog(0);
									}
								});
							}
						})
						.show();
			}
		});

	}



	/**
	 * Byte count of the latest read in the copy loop of onResponse.
	 */
	int count;
	/**
	 * Set for each request, just before its result is handed to the shared onResponse and
	 * onErrorResponse callbacks, which read them at once and keep the key for what they post.
	 */
	private String fileStoragePath;
	private String fileIdentifier;
	/** One queue for all downloads of this activity, made in onCreate and stopped in onDestroy. */
	private RequestQueue mRequestQueue;

	/**
	 * A null response is ignored and reports nothing. Otherwise the bytes are copied to
	 * fileStoragePath in 1024-byte chunks, overwriting any existing file.
	 */
	@Override
	public void onResponse(byte[] response) {
		// Copied into a local so that every progress task posted below keeps this download's key.
		final String fileIdentifier = this.fileIdentifier;
		if (response != null) {
			InputStream input = null;
			BufferedOutputStream bos = null;
			try {
				input = new ByteArrayInputStream(response);
				File file = new File(fileStoragePath);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte data[] = new byte[1024];
				long lenghtOfFile = response.length;
				long total = 0;
				boolean isProgressCompleted100 = false;
				while ((count = input.read(data)) != -1) {
					total += count;
					bos.write(data, 0, count);
					// The product is computed in long, so large files do not overflow. For a
					// 2500-byte response the chunks are 1024, 1024 and 452, which report 40, 81
					// and 100.
					final int progressPer = (int)(total * 100/lenghtOfFile);
					Log.d(TAG,"Volley Download progress::"+ file.getPath()+"::"+progressPer);
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIHelper.onDownloadProgressChanged(fileIdentifier,progressPer);
						}
					});
					if(progressPer == 100){
						isProgressCompleted100 = true;
					}
				}
				bos.flush();
				bos.close();
				input.close();
				Log.d(TAG,"Volley Download complete." + file.getPath());
				// An empty response never enters the loop, which also avoids dividing by a length
				// of zero, so this still reports 100 once the empty file is written.
				if(!isProgressCompleted100){
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							JNIHelper.onDownloadProgressChanged(fileIdentifier,100);
						}
					});
				}
			} catch (IOException e) {
				// On a write error the output stream is closed if it was opened, and -1 is
				// reported for the key.
				e.printStackTrace();
				try {
					if (bos != null) bos.close();
				} catch (IOException ignored) {
				}
				Log.d(TAG,"Volley UNABLE TO DOWNLOAD FILE::ERROR 1");
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						JNIHelper.onDownloadProgressChanged(fileIdentifier,-1);
					}
				});
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Volley errors, such as a failed GET, end here and report -1 for the key that
		// downloadFile set.
		final String fileIdentifier = this.fileIdentifier;
		Log.d(TAG, "Volley UNABLE TO DOWNLOAD FILE::ERROR 3:: " + error.getMessage());
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JNIHelper.onDownloadProgressChanged(fileIdentifier,-1);
			}
		});
	}

	/**
	 * The request is queued on the same queue as the signing request. Its listeners set the path
	 * and key fields and then delegate, so the byte[] result is written by the onResponse above.
	 */
	public void downloadFile(final String downloadUrl, final String storagePath, final String identifier){
		// Each request sets its own path and key before the byte[] onResponse and onErrorResponse
		// above handle its result, so downloads running at once don't mix.
		InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, downloadUrl, new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				fileStoragePath = storagePath;
				fileIdentifier = identifier;
				GameActivity.this.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fileIdentifier = identifier;
				GameActivity.this.onErrorResponse(error);
			}
		}, null);
		mRequestQueue.add(request);
	}

}
