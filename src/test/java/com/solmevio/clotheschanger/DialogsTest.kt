/*
 * Checks BaseActivity's two dialogs inside a Robolectric activity. The alert shows the three texts
 * given to update, and its yes and close controls each dismiss it and run only their own callback.
 * The loading dialog shows its title and opens and closes on demand.
 */
package com.solmevio.clotheschanger

import android.widget.ImageView
import android.widget.TextView
import com.solmevio.clotheschanger.scences.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {
    @Test
    fun alertShowsItsTextsAndEachControlRunsItsCallback() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val alert = activity.dialogAlert
        val calls = mutableListOf<String>()
        alert.show()
        // The views come from the constructor's setContentView, so update can fill them whether or
        // not the dialog is showing.
        alert.update("Oops", "It failed", "Again", { calls += "yes" }, { calls += "no" })
        assertEquals("Oops", alert.findViewById<TextView>(R.id.txtTitle).text)
        assertEquals("It failed", alert.findViewById<TextView>(R.id.txtContent).text)
        assertEquals("Again", alert.findViewById<TextView>(R.id.btnAction).text)
        click(alert.findViewById<TextView>(R.id.btnAction))
        assertFalse(alert.isShowing)
        // Shown again because the yes click dismissed it, so the close control is tested on a
        // visible dialog.
        alert.show()
        click(alert.findViewById<ImageView>(R.id.imgClose))
        // The order and count of entries prove each control ran exactly its own callback, once.
        assertEquals(listOf("yes", "no"), calls)
        assertFalse(alert.isShowing)

        val loading = activity.dialogLoading
        loading.show()
        loading.updateTitle("Working")
        assertTrue(loading.isShowing)
        assertEquals("Working", loading.findViewById<TextView>(R.id.txtLoading).text)
        loading.dismiss()
        assertFalse(loading.isShowing)
    }
}
