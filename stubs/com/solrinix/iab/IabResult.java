/*
 * Stand-in for the billing helper's result (see IabHelper and README).
 */
package com.solrinix.iab;

public class IabResult {
    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
