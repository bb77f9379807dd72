/*
 * The app's preferences file, one string value per key.
 */
package com.solmevio.clotheschanger.data.source.local.sharepref

import android.content.Context

class SharedPrefsImpl(context: Context) {
    private val prefs = context.getSharedPreferences("solmevio_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun get(key: String): String? = prefs.getString(key, null)
}
