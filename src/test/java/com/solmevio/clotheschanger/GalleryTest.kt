/*
 * Drives GalleryActivity against a scripted server that answers only paths under
 * /data/solmevio/example/ with a PNG. The tests check that opening fetches one example picture,
 * model.png or clothes.png depending on is_model. They also check that two fixed rows come before
 * the saved pictures and that a tapped picture returns its path and finishes. Further tests cover
 * edit mode deleting files, the picker and camera adding files, a refused permission leading to
 * settings, and back cancelling.
 */
package com.solmevio.clotheschanger

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GalleryTest : AppTest() {
    /**
     * Opens the screen and waits until exactly one saved picture is listed and loading has closed.
     * A null argument leaves is_model out of the intent.
     */
    private fun open(isModel: Boolean?): GalleryActivity {
        // Any path outside the example folder gets a 404.
        serve { path -> if (path.startsWith("/data/solmevio/example/")) png() else MockResponse().setResponseCode(404) }
        val intent = Intent()
        if (isModel != null) intent.putExtra("is_model", isModel)
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup().get()
        idleUntil("example picture") { activity.gallerys.size == 1 && !activity.dialogLoading.isShowing }
        return activity
    }

    private fun list(activity: GalleryActivity) = activity.findViewById<RecyclerView>(R.id.rvGallery)

    @Test
    fun seedsExampleAndReturnsTheTappedPath() {
        val activity = open(isModel = null)
        // With is_model left out, the model example is fetched.
        assertEquals("/data/solmevio/example/model.png", server.takeRequest().path)
        assertEquals(activity.getString(R.string.txt_select_model), activity.findViewById<TextView>(R.id.txtTitle2).text)
        // Three rows: camera at 0, picker at 1, and the one seeded picture at 2.
        assertEquals(3, list(activity).adapter!!.itemCount)
        // Row 2 is the first saved picture, so its path is the one returned.
        click(row(list(activity), 2).findViewById<ImageView>(R.id.imgGallery))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("path_gallery")!!
        // The seeded picture is a real file named example.png inside a model_gallery folder.
        assertTrue(path.endsWith("model_gallery/example.png") && File(path).exists())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedExampleStillLists() {
        serve { MockResponse().setResponseCode(404) }
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        idleUntil("listing") { !activity.dialogLoading.isShowing }
        // With the example fetch failing, only the two fixed rows remain, and loading still has to
        // close.
        assertEquals(2, list(activity).adapter!!.itemCount)
    }

    @Test
    fun editShowsDeleteIconsAndDeletes() {
        // is_model false fetches the clothes example instead.
        val activity = open(isModel = false)
        assertEquals("/data/solmevio/example/clothes.png", server.takeRequest().path)
        val btnEdit = activity.findViewById<TextView>(R.id.btnEdit)
        click(btnEdit)
        assertEquals(activity.getString(R.string.txt_done), btnEdit.text)
        val tile = row(list(activity), 2)
        assertEquals(View.VISIBLE, tile.findViewById<ImageView>(R.id.imgDelete).visibility)
        // gallerys[0] backs row 2, since saved pictures sit after the two fixed rows.
        val file = File(activity.gallerys[0])
        click(tile.findViewById<ImageView>(R.id.imgDelete))
        assertFalse(file.exists())
        // Deleting the only saved picture leaves just the two fixed rows.
        assertEquals(2, list(activity).adapter!!.itemCount)
        click(btnEdit)
        assertEquals(activity.getString(R.string.txt_edit), btnEdit.text)
    }

    @Test
    fun pickerAndCameraAddTheirPictures() {
        // Both permissions are granted first so the taps open the picker and camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val activity = open(isModel = true)
        click(row(list(activity), 1))
        val picker = shadowOf(activity).nextStartedActivity
        // The picker is started inside a chooser whose EXTRA_INTENT is an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, (picker.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)!!.action)
        val picked = File(activity.cacheDir, "picked.png").apply { writeText("picture") }
        // The result carries a file URI; the activity must copy that file's text into a new saved
        // picture.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idleUntil("picked picture") { activity.gallerys.size == 2 }
        // The picked copy follows the seeded picture at index 1.
        assertEquals("picture", File(activity.gallerys[1]).readText())

        click(row(list(activity), 0))
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The camera answer carries a bitmap in the "data" extra rather than a file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))
        idleUntil("camera picture") { activity.gallerys.size == 3 }
        // With is_model true, the camera picture is saved under model_gallery.
        assertTrue(File(activity.gallerys[2]).parentFile!!.name == "model_gallery")
    }

    @Test
    fun refusedPermissionShowsPermissionDialog() {
        val activity = open(isModel = true)
        click(row(list(activity), 1))
        // With no permission granted, the picker tap requests READ_MEDIA_IMAGES only.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        // The denial is delivered straight to the activity's permission callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The dialog's positive button opens this app's details page in system settings.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun backCancels() {
        val activity = open(isModel = true)
        click(activity.findViewById<ImageView>(R.id.btnBack))
        // Back returns RESULT_CANCELED and finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
