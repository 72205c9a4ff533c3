/*
 * Stand-in for the DeltaDNA SDK's image message screen: one plain button for each of the image's
 * "buttons", labelled with its action's value. A click answers the action; back cancels.
 */
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.deltadna.android.sdk.listeners.ImageMessageResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageActivity extends Activity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_PARAMS = "params";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            JSONObject image = new JSONObject(getIntent().getStringExtra(ImageMessage.EXTRA_IMAGE));
            JSONArray buttons = image.optJSONArray("buttons");
            for (int i = 0; buttons != null && i < buttons.length(); i++) {
                final JSONObject action = buttons.getJSONObject(i).getJSONObject("action");
                Button button = new Button(this);
                button.setText(action.optString("value", "Close"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK, new Intent()
                                .putExtra(EXTRA_TYPE, action.optString("type"))
                                .putExtra(EXTRA_VALUE, action.optString("value"))
                                .putExtra(EXTRA_PARAMS, action.optString("params")));
                        finish();
                    }
                });
                layout.addView(button);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SDK's screen draws the message's downloaded image behind its buttons; this stub
        // shows no image at all.
        setContentView(layout);
    }

    public static void handleResult(int resultCode, Intent data, ImageMessageResultListener listener) {
        String type = (resultCode == RESULT_OK && data != null) ? data.getStringExtra(EXTRA_TYPE) : null;
        if ("action".equals(type)) {
            listener.onAction(data.getStringExtra(EXTRA_VALUE), data.getStringExtra(EXTRA_PARAMS));
        } else if ("link".equals(type)) {
            listener.onLink(data.getStringExtra(EXTRA_VALUE), data.getStringExtra(EXTRA_PARAMS));
        } else {
            listener.onCancelled();
        }
    }
}
