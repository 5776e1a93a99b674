/*
 * Stand-in for the KYC SDK's own verification screens (document capture, liveness), which are not
 * rebuilt: a plain dialog over the activity that shows the SDK's current state, with a Close button.
 * Close and the back key call onClose; dismiss() closes it without.
 */
package com.ixrevan.sns.core.ui

import android.app.Activity
import android.app.AlertDialog
import com.ixrevan.sns.core.data.model.SNSSDKState

internal class SNSScreen(activity: Activity, onClose: () -> Unit) {

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("Verification")
        .setMessage("")
        .setNegativeButton("Close") { _, _ -> onClose() }
        .setOnCancelListener { onClose() }
        .create()

    fun show(state: SNSSDKState) {
        dialog.setMessage(state.toString())
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() = dialog.dismiss()
}
