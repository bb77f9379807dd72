/*
 * The alert dialog (layout dialog_fail): a title, a content text, a yes button and a close
 * control. update sets the texts and wires both callbacks; either control dismisses the dialog
 * before its callback runs.
 */
package com.solmevio.clotheschanger.base

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.solmevio.clotheschanger.R

class DialogBase(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_fail)
        setCancelable(false)
    }

    fun update(title: String, content: String, yesText: String, onYes: () -> Unit, onNo: () -> Unit) {
        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtContent).text = content
        findViewById<TextView>(R.id.btnAction).apply {
            text = yesText
            setOnClickListener {
                dismiss()
                onYes()
            }
        }
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
            onNo()
        }
    }
}
