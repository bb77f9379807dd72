/*
 * Base activity that, in onCreate, builds the loading dialog, the alert dialog and the preferences
 * wrapper for subclasses, and fills the shared Constants.itemData. Subclasses must call
 * super.onCreate before touching these lateinit fields.
 */
package com.solmevio.clotheschanger.scences.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solmevio.clotheschanger.base.DialogBase
import com.solmevio.clotheschanger.base.DialogLoading
import com.solmevio.clotheschanger.data.source.local.sharepref.SharedPrefsImpl
import com.solmevio.clotheschanger.utils.Constants
import com.solmevio.clotheschanger.utils.Utils

open class BaseActivity : AppCompatActivity() {
    lateinit var dialogLoading: DialogLoading
    lateinit var dialogAlert: DialogBase
    lateinit var sharedPrefsImpl: SharedPrefsImpl
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogLoading = DialogLoading(this)
        dialogAlert = DialogBase(this)
        sharedPrefsImpl = SharedPrefsImpl(this)
        // Loads only while itemData is still null, so later activities reuse the already loaded
        // data.
        Constants.itemData ?: run {
            Constants.itemData = Utils.loadItemData(this)
        }
    }

}
