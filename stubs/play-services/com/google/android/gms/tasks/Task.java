/*
 * Stand-in for Google Play services' Task: a finished task whose result reaches each success
 * listener on the given activity's UI thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        activity.runOnUiThread(() -> listener.onSuccess(result));
        return this;
    }
}
