package com.lorneto.nxstreamplayer.util;

/**
 * Exception thrown when something goes wrong with in-app billing operations.
 * The exception contains a IabResult object with further information
 * on the error condition
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * The message comes from the result. The cause may be null, which is what the single-argument
     * constructor passes.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IabResult object associated with the exception
     */
    public IabResult getResult() {
        return mResult;
    }
}
