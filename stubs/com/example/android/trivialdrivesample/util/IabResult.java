// Stand-in for Google's in-app billing sample helper (see IabHelper): a store's response code.
package com.example.android.trivialdrivesample.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
