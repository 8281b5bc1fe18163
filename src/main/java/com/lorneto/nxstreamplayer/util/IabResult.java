package com.lorneto.nxstreamplayer.util;

/**
 * Represents the result of an in-app billing operation.
 * A IabResult is a combination of response code+message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * The constructor
     *
     * @param response The response code returned by the in-app
     *                 billing API
     * @param message  An associated message string
     */
    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message keeps only the response description. Otherwise the description
        // is appended as "message (response: description)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Returns the failure message that the class was created with. If the class
     * was not created with a failure message then this method
     * returns a generated message based on the response code passed into the
     * constructor
     *
     * @return The failure message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns whether or not this result represents success (response code is 0).
     *
     * @return Whether or not this result represents success
     */
    public boolean isSuccess() {
        // Every nonzero response code counts as a failure.
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
