/*
 * A plain loading dialog (layout dialog_loading) whose txtLoading shows the title given to
 * updateTitle. show, dismiss and isShowing are the Dialog's own.
 */
package com.solmevio.clotheschanger.base

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.solmevio.clotheschanger.R

class DialogLoading(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }

    fun updateTitle(title: String) {
        findViewById<TextView>(R.id.txtLoading).text = title
    }
}
