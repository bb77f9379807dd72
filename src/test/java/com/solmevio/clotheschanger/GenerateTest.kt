/*
 * Runs GenerateClothesActivity against a server scripted by request path. The tests cover one full
 * swap, each failing step, retry from the alert, the missing-model toast, and the layout of the
 * type labels. open writes real PNG files into the cache, passes the clothes one in "path" and
 * feeds a model path back through the gallery result, so imagePart uploads existing files. The
 * server's recorded requests are read back in the order the activity sent them.
 */
package com.solmevio.clotheschanger

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.result.ResultActivity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GenerateTest : AppTest() {
    /**
     * Lists upper and full, so choosing full passes the model check, while removing "upper" makes
     * the default type fail.
     */
    private val model = """{"is_good":true,"good_clothes_types":["upper","full"],"image_id":"m1"}"""
    private val clothes = """{"is_clothes":true,"clothes_type":"upper","image_id":"c1"}"""

    /**
     * Writes a real PNG so the multipart upload reads an existing file, and returns its absolute
     * path.
     */
    private fun photo(context: Activity, name: String) =
        File(context.cacheDir, name).apply { writeBytes(png().getBody()!!.readByteArray()) }.absolutePath

    /** The screen with a clothes picture, and a model photo picked in the gallery when asked. */
    private fun open(pickModel: Boolean = true): GenerateClothesActivity {
        // A plain activity only provides a cache directory before the screen under test exists.
        val app = Robolectric.buildActivity(Activity::class.java).get()
        val intent = Intent().putExtra("path", photo(app, "clothes.png"))
        val activity = Robolectric.buildActivity(GenerateClothesActivity::class.java, intent).setup().get()
        if (pickModel) {
            // Goes through the real imgModel tap so the result arrives with request code 102.
            click(activity.findViewById<ImageView>(R.id.imgModel))
            val gallery = shadowOf(activity).nextStartedActivity
            assertEquals(GalleryActivity::class.java.name, gallery.component?.className)
            val picked = Intent().putExtra("path_gallery", photo(activity, "model.png"))
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, picked)
        }
        return activity
    }

    @Test
    fun swapOpensResultWithBothPictures() {
        var polls = 0
        // The first status answer has a null URL and the second has one, so generate must poll
        // twice, one 2 s delay apart.
        serve { path ->
            when (path) {
                "/api/upload_model" -> json(model)
                "/api/upload_clothes" -> json(clothes)
                "/api/swap" -> json("""{"task_id":"t1"}""")
                "/api/status/t1" -> json(if (++polls < 2) """{"download_signed_url":null}""" else """{"download_signed_url":"http://r/1.png"}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val activity = open()
        // rbFull makes clothesType return "full", which the swap body below must carry.
        click(activity.findViewById<RadioButton>(R.id.rbFull))
        click(activity.findViewById<TextView>(R.id.btnGenerate))
        // nextScreen waits up to 15 s, which covers the poll delay.
        val next = nextScreen(activity, ResultActivity::class.java)
        assertEquals("http://r/1.png", next.getStringExtra("url"))
        assertTrue(next.getStringExtra("url_original")!!.endsWith("model.png"))
        assertEquals(2, polls)
        // takeRequest returns requests in arrival order: model upload, clothes upload, then swap.
        assertTrue(server.takeRequest().body.readUtf8().contains("filename=\"model.png\""))
        assertTrue(server.takeRequest().body.readUtf8().contains("filename=\"clothes.png\""))
        assertEquals("model_image_id=m1&clothes_image_id=c1&clothes_type=full", server.takeRequest().body.readUtf8())
        assertFalse(activity.dialogLoading.isShowing)
    }

    @Test
    fun eachFailureShowsItsAlert() {
        // Each case pairs two upload answers with the alert text they should cause. Any other path
        // answers 500, so the last case fails at the swap.
        val cases = listOf(
            Triple(json(model.replace("\"is_good\":true", "\"is_good\":false")), json(clothes), R.string.txt_upload_model_error),
            Triple(json(model.replace("\"upper\",", "")), json(clothes), R.string.txt_upload_model_error),
            Triple(json(model), json(clothes.replace("true", "false")), R.string.txt_upload_clothes_error),
            Triple(json(model), json(clothes), R.string.txt_swapping_clothes_error),
        )
        for ((modelAnswer, clothesAnswer, message) in cases) {
            serve { path ->
                when (path) {
                    "/api/upload_model" -> modelAnswer
                    "/api/upload_clothes" -> clothesAnswer
                    else -> MockResponse().setResponseCode(500)
                }
            }
            // A fresh activity per case, so one case's alert cannot satisfy the next case's wait.
            val activity = open()
            click(activity.findViewById<TextView>(R.id.btnGenerate))
            idleUntil("alert") { activity.dialogAlert.isShowing }
            assertEquals(activity.getString(message), activity.dialogAlert.findViewById<TextView>(R.id.txtContent).text)
            assertFalse(activity.dialogLoading.isShowing)
        }
    }

    @Test
    fun alertRetryTriesAgain() {
        // Every request fails, so the first model upload already brings up the alert.
        serve { MockResponse().setResponseCode(500) }
        val activity = open()
        click(activity.findViewById<TextView>(R.id.btnGenerate))
        idleUntil("alert") { activity.dialogAlert.isShowing }
        // Retry reruns generate; a request count of 2 shows a second model upload was sent.
        click(activity.dialogAlert.findViewById(R.id.btnAction))
        idleUntil("second upload") { server.requestCount == 2 }
        idleUntil("alert again") { activity.dialogAlert.isShowing }
    }

    @Test
    fun noModelPhotoAsksForOne() {
        val activity = open(pickModel = false)
        click(activity.findViewById<TextView>(R.id.btnGenerate))
        assertEquals(activity.getString(R.string.txt_select_model), ShadowToast.getTextOfLatestToast())
        // Without a model photo, no request reaches the server.
        assertEquals(0, server.requestCount)
    }

    /** On Robolectric's 320dp screen the two-line labels must not hang below the group's padding. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typeLabelsShowWhole() {
        val group = open(pickModel = false).findViewById<RadioGroup>(R.id.rbClothesType)
        // Each button's bottom edge must lie inside the group's content area.
        for (i in 0 until group.childCount) {
            assertTrue(group.getChildAt(i).bottom <= group.height - group.paddingBottom)
        }
    }
}
