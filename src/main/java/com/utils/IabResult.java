package com.utils;

/**
 * Outcome of an in-app billing operation: the response code of the billing service (or one of
 * IabHelper's own negative codes) and a message.
 */
public class IabResult {
    int mResponse;
    String mMsg;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMsg = message;
        // The full message names the response code, as its description, after the given text.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() { return mResponse; }
    /** The message as given. */
    public String getMsg() { return mMsg; }
    /** The message with the response's description. */
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
