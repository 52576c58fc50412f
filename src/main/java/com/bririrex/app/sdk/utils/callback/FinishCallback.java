/*
 * Reports that something finished, as an int result code and an Intent.
 */
package com.bririrex.app.sdk.utils.callback;

import android.content.Intent;

public interface FinishCallback {
    void onFinish(int resultCode, Intent data);
}
