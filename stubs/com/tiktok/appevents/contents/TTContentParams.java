/* Stand-in for the TikTok Business SDK's content item of an event (see com.tiktok.TikTokBusinessSdk). */
package com.tiktok.appevents.contents;

import org.json.JSONObject;

public class TTContentParams {
    final JSONObject json = new JSONObject();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final TTContentParams params = new TTContentParams();

        public Builder setPrice(float price) {
            TTContentsEvent.put(params.json, "price", price);
            return this;
        }

        public Builder setQuantity(int quantity) {
            TTContentsEvent.put(params.json, "quantity", quantity);
            return this;
        }

        public TTContentParams build() {
            return params;
        }
    }
}
