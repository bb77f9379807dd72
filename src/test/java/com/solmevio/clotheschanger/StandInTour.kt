/*
 * Walks the app from end to end without AppTest's mock server. The route runs from splash to the
 * main screen, into a category and its first item, through the generate screen with a model photo
 * picked in the gallery, and on to the result, an HD attempt and a download, printing the data at
 * each step. Each screen is built by hand from the intent the previous one started, because
 * Robolectric does not launch started activities. Native graphics mode lets the saved JPEG decode
 * to real dimensions.
 */
package com.solmevio.clotheschanger

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.ListClothesActivity
import com.solmevio.clotheschanger.scences.main.MainActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.scences.result.ResultActivity
import com.solmevio.clotheschanger.scences.saved.SavedActivity
import com.solmevio.clotheschanger.scences.splash.SplashActivity
import com.solmevio.clotheschanger.utils.Constants
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not part of `mvn test`: runs the app against the stand-in server at Constants.baseUrl's default
 * (start it first, see README), from the start to a saved result. The store answers unpaid, so HD
 * opens the premium screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StandInTour {
    /**
     * A null intent becomes an empty one, for screens such as the splash that start without
     * extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent ?: Intent()).setup().get()

    /**
     * With an id given, the click goes to that child view of the row instead of the row itself.
     */
    private fun tap(list: RecyclerView, position: Int, id: Int? = null) {
        val row = row(list, position)
        click(if (id == null) row else row.findViewById(id))
    }

    @Test
    fun fromStartToSavedResult() {
        val splash = open(SplashActivity::class.java, null)
        val main = open(MainActivity::class.java, nextScreen(splash, MainActivity::class.java, 30))
        println("catalogue: ${Constants.itemData}")
        val categories = main.findViewById<RecyclerView>(R.id.rvClothes)
        tap(categories, 1)
        val list = open(ListClothesActivity::class.java, nextScreen(main, ListClothesActivity::class.java, 30))
        tap(list.findViewById(R.id.rvClothes), 0)
        val generateIntent = nextScreen(list, GenerateClothesActivity::class.java, 30)
        println("clothes file: ${generateIntent.getStringExtra("path")}")
        val generate = open(GenerateClothesActivity::class.java, generateIntent)
        generate.findViewById<ImageView>(R.id.imgModel).performClick()
        val galleryIntent = shadowOf(generate).nextStartedActivity
        val gallery = open(GalleryActivity::class.java, galleryIntent)
        // Taps the image view of gallery row 2. The gallery answers through its result intent
        // rather than by starting a screen.
        tap(gallery.findViewById(R.id.rvGallery), 2, R.id.imgGallery)
        val picked = shadowOf(gallery).resultIntent
        println("model photo: ${picked.getStringExtra("path_gallery")}")
        // Passing the gallery result back by hand is how the generate screen receives the model
        // photo path.
        shadowOf(generate).receiveResult(galleryIntent, Activity.RESULT_OK, picked)
        generate.findViewById<TextView>(R.id.btnGenerate).performClick()
        val resultIntent = nextScreen(generate, ResultActivity::class.java, 30)
        println("result: ${resultIntent.getStringExtra("url")}")
        val result = open(ResultActivity::class.java, resultIntent)
        result.findViewById<TextView>(R.id.txtResult2).performClick()
        nextScreen(result, PremiumActivity::class.java, 30)
        // The result activity is still on hand after the HD tap, so the download runs on the same
        // instance.
        result.findViewById<TextView>(R.id.btnDownload).performClick()
        val saved = nextScreen(result, SavedActivity::class.java, 30).getStringExtra("path")!!
        // decodeStream returns null for a file that is not an image, so reading its width in the
        // print would throw.
        val bitmap = BitmapFactory.decodeStream(File(saved).inputStream())
        println("saved: $saved ${bitmap.width}x${bitmap.height}")
        assertNotNull(File(saved).takeIf { it.exists() })
    }
}
