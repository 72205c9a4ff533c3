/*
 * Stand-in for the DeltaDNA SDK's image message: made from an engagement whose response has an
 * "image", shown by ImageMessageActivity. Its assets are local, so it is prepared at once.
 */
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessage {

    static final String EXTRA_IMAGE = "image";

    private final JSONObject mImage;

    private ImageMessage(JSONObject image) {
        mImage = image;
    }

    /**
     * Gives null when the engagement's response has no image.
     */
    public static ImageMessage create(Engagement engagement) throws JSONException {
        JSONObject json = engagement.getJson();
        return (json != null && json.has("image")) ? new ImageMessage(json.getJSONObject("image")) : null;
    }

    public void prepare(PrepareListener listener) {
        listener.onPrepared(this);
    }

    public void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageMessageActivity.class)
                .putExtra(EXTRA_IMAGE, mImage.toString()), requestCode);
    }

    public interface PrepareListener {
        void onPrepared(ImageMessage src);
        void onError(Throwable cause);
    }
}
