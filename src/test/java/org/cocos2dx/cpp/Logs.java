package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Reads what the stand-ins and the native game's shadow record, after running the main looper.
 */
final class Logs {

    private Logs() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> of(String tag) {
        idle(0);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages under the tag that start with the prefix. */
    static List<String> of(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (String message : of(tag)) {
            if (message.startsWith(prefix)) {
                messages.add(message);
            }
        }
        return messages;
    }
}
