/*
 * Tests a URL against one rule read from JSON. The "pattern" text is compared by prefix, suffix,
 * substring or exact equality, as chosen by "matchRule".
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import org.json.JSONObject;

public class UrlBlockRule {
    private String pattern;
    private String matchRule;

//    pattern匹配规则，取值：
//    FullMatch：全匹配
//    PartialMatch：部分匹配（即包含）
//    StartsWith：前缀匹配
//    EndsWith：后缀匹配

    public UrlBlockRule(JSONObject object) {
        if (object != null) {
            // optString turns missing keys into empty strings. An empty pattern under StartsWith
            // therefore matches every non-empty URL.
            this.pattern = object.optString("pattern");
            this.matchRule = object.optString("matchRule");
        }
    }

    public boolean isMatch(String url) {
        // A null or empty URL never matches.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        switch (this.matchRule) {
            case "StartsWith":
                return url.startsWith(this.pattern);
            case "EndsWith":
                return url.endsWith(this.pattern);
            case "PartialMatch":
                return url.contains(this.pattern);
            case "FullMatch":
                return url.equals(this.pattern);
        }
        // A matchRule outside the four case-sensitive names never matches.
        return false;
    }
}
