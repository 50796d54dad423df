/*
 * Turns a JSON response string into a title, foreword and content that can only be read.
 * parseByResponseData is the only code that fills these fields, and any parse failure is rethrown
 * without wrapping.
 */
package com.brabevex.sdk.bean;

import org.json.JSONObject;

public final class PrivacyPolicy {

    private String mTitle;   // Title
    private String mForeword; // Foreword
    private String mContent; // content

    public String getTitle() {
        return mTitle;
    }

    public String getForeword() {
        return mForeword;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Parse required data from response data
     *
     * @param responseData response data
     * @return object
     */
    public static PrivacyPolicy parseByResponseData(String responseData) {
        // A missing key gives "" rather than null. For example, {"title":"A"} gives the title "A"
        // with an empty foreword and content. Text that is not a JSON object makes the JSONObject
        // constructor throw.
        try {
            PrivacyPolicy dataObject = new PrivacyPolicy();
            JSONObject data = new JSONObject(responseData);
            dataObject.mTitle = data.optString("title", "");
            dataObject.mForeword = data.optString("foreword", "");
            dataObject.mContent = data.optString("content", "");
            return dataObject;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String toString() {
        return "PrivacyPolicy{" +
                "mTitle='" + mTitle + '\'' +
                ", mForeword='" + mForeword + '\'' +
                ", mContent='" + mContent + '\'' +
                '}';
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the checked JSONException escapes
        // without a throws clause. The return type lets the caller write throw rethrow(...), which
        // tells the compiler the method ends there.
        throw (T) thrown;
    }
}
