package com.lorlabex.privacy.data;

import org.json.JSONArray;

import java.util.List;

/**
 * What the consent popups show, from the global privacy server's answer: texts, buttons, the
 * agreement links, the Korean items to agree to one by one and the Japanese terms.
 */
public class Data {
    public String lang;
    public long version;
    public String title;
    public String content;
    public String agreeThenConfirm;
    public String btnAgreeText;
    public String btnDisagreeText;
    public String btnAllAgreeText;
    public List<PrivacyBean> privacyBeanList;
    public JSONArray agreeArray;
    public String confirmContent;
    public String confirmDo;
    public String confirmCancel;
    public JSONArray jpPrivacyArray;
    public String jpTipMessage;
    public PrivacyBean jpUseTerms;
    public PrivacyBean jpPrivacyPolicy;
    /** The message centred (the exit confirmations) or not (the consent popups). */
    public boolean isCenter;
    public CharSequence contentSpan;
}
