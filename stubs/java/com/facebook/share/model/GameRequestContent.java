/*
 * Stand-in for the Facebook SDK's game request content: its message and recipients.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {

    private final String mMessage;
    private final List<String> mRecipients;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mRecipients = builder.mRecipients;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<String> getRecipients() {
        return mRecipients;
    }

    /**
     * The SDK's builder also sets title, data, action type and filters; this one keeps only
     * message and recipients.
     */
    public static final class Builder {
        private String mMessage;
        private List<String> mRecipients = new ArrayList<>();

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
