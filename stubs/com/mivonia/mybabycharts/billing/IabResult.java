/*
 * Stand-in for the in-app billing service (a billing service, not reachable here): the outcome
 * of a store request.
 */
package com.mivonia.mybabycharts.billing;

public final class IabResult {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != OK;
    }
}
