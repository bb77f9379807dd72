/*
 * View visibility shortcuts and a short toast. GONE also frees the view's layout space.
 */
package com.solmevio.clotheschanger.extensions

import android.content.Context
import android.view.View
import android.widget.Toast

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun showShort(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
