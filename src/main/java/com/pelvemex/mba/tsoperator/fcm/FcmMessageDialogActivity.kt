/*
 * Displays the launching intent's TITLE and MESSAGE extras in a plain alert dialog.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle

class FcmMessageDialogActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setTitle(intent.getStringExtra("TITLE"))
            .setMessage(intent.getStringExtra("MESSAGE"))
            .setOnDismissListener { finish() }.show()
    }
}
