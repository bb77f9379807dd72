/*
 * Shows a generated result image, lets the user preview the original by holding a button, switch
 * to a server-made HD version, and save the image on screen. The url and url_original extras are
 * read once in onCreate. For HD, hdImage posts a super-resolution job, checkUntilDone polls every
 * two seconds until an image URL arrives, and updateHD swaps it in; failed or empty replies go to
 * uploadError. isHD and urlResultHD are shared by the toggle, the touch preview and the download
 * button to pick a URL. Saving runs on the IO dispatcher and ends in gotoNextScreen, which passes
 * the file path to SavedActivity.
 */
package com.solmevio.clotheschanger.scences.result

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.data.remote.api.client.ApiClientClothes
import com.solmevio.clotheschanger.data.remote.api.service.ApiServiceClothes
import com.solmevio.clotheschanger.data.remote.api.service.QuerySuperResolutionRequest
import com.solmevio.clotheschanger.data.remote.api.service.SuperResolutionRequest
import com.solmevio.clotheschanger.extensions.showShort
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.scences.saved.SavedActivity
import com.solmevio.clotheschanger.utils.Constants
import com.solmevio.clotheschanger.utils.Utils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResultActivity : BaseActivity() {
    /**
     * Starts as the URL from the intent. saveImage replaces it with the absolute path of the saved
     * file, which the finally block then checks with File.exists.
     */
    private var urlResult: String = ""
    private var urlOriginal: String = ""
    /**
     * Stays empty until checkUntilDone gets a URL. The empty string marks HD as not fetched, so
     * later taps on the HD tab reuse this URL instead of posting a new job.
     */
    private var urlResultHD: String = ""
    private var isHD: Boolean = false
    /**
     * Made once per screen and sent with both the create and the query call, so each poll carries
     * the same id as the job it asks about.
     */
    private var userId = Utils.randomString(16)
    private lateinit var mApiClient: ApiServiceClothes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        initData()
        handleEvents()
    }

    private fun initData() {
        // The string template turns a missing extra into the text null, so these fields never hold
        // Kotlin null.
        urlResult = "${intent.getStringExtra("url")}"
        urlOriginal = "${intent.getStringExtra("url_original")}"

        // The error branch retries the same URL once, with the loading drawable as its
        // placeholder. The 15000 timeout is in milliseconds.
        Glide.with(this)
            .load(urlResult)
            .timeout(15000)
            .error(
                Glide.with(this).load(urlResult)
                    .placeholder(R.drawable.ic_loading_image)
            )
            .placeholder(R.drawable.ic_loading_image)
            .into(findViewById(R.id.imgResult))

        mApiClient = ApiClientClothes()
            .create()

        Utils.rating(this)
    }

    private fun handleEvents() {
        findViewById<TextView>(R.id.btnDownload).setOnClickListener {
            dialogLoading.show()
            dialogLoading.updateTitle(getString(R.string.txt_downloading))
            // The HD image is saved only when it is both selected and already fetched. Otherwise
            // the regular result is saved.
            var url = urlResult
            if (isHD && urlResultHD != "") {
                url = urlResultHD
            }
            // In lifecycleScope, the next screen is not opened from a destroyed one.
            lifecycleScope.launch(Dispatchers.IO) {
                saveImage(url)
            }
        }

        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // Holding the flip button previews the original. Releasing it reloads the selected result:
        // the HD image when isHD is set and its URL is known, otherwise the regular one.
        findViewById<ImageView>(R.id.imgFlip).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewById<ImageView>(R.id.imgFlip).alpha = 0.8f
                    Glide.with(this)
                        .load(urlOriginal)
                        .into(findViewById(R.id.imgResult))
                }

                MotionEvent.ACTION_UP -> {
                    findViewById<ImageView>(R.id.imgFlip).alpha = 1f
                    var urlResult = this.urlResult
                    if (isHD && urlResultHD != "") {
                        urlResult = this.urlResultHD
                    }
                    Glide.with(this)
                        .load(urlResult)
                        .timeout(15000)
                        .error(
                            Glide.with(this).load(urlResult)
                                .placeholder(R.drawable.ic_loading_image)
                        )
                        .placeholder(R.drawable.ic_loading_image)
                        .into(findViewById(R.id.imgResult))
                }

                else -> return@setOnTouchListener false
            }
            // Returning true for ACTION_DOWN keeps the view receiving the later ACTION_UP. Any
            // other action returns false.
            true
        }

        findViewById<TextView>(R.id.txtResult1).setOnClickListener {
            // Acts only while HD is shown, so tapping the regular tab when it is already selected
            // does nothing.
            if (isHD) {
                isHD = false
                findViewById<TextView>(R.id.txtResult1)
                    .setBackgroundResource(R.drawable.bg_select_result_select)
                findViewById<TextView>(R.id.txtResult1).setTextColor(Color.BLACK)
                findViewById<TextView>(R.id.txtResult2)
                    .setBackgroundResource(R.drawable.bg_select_result_regular)
                findViewById<TextView>(R.id.txtResult2).setTextColor(Color.WHITE)

                Glide.with(this)
                    .load(urlResult)
                    .into(findViewById(R.id.imgResult))
            }
        }

        findViewById<TextView>(R.id.txtResult2).setOnClickListener {
            // Users without premium are sent to PremiumActivity. Premium users either start a new
            // HD job or, when urlResultHD is already cached, just switch to it.
            if (Constants.isPremium) {
                if (!isHD) {
                    if (urlResultHD == "") {
                        lifecycleScope.launch {
                            dialogLoading.show()
                            hdImage()
                        }
                    } else {
                        updateHD()
                    }
                }
            } else {
                startActivity(Intent(this, PremiumActivity::class.java))
            }
        }
    }

    suspend fun hdImage() {
        // The timestamp is in seconds, and the same value is passed both to getSignToken and to
        // the request.
        val timestamp = System.currentTimeMillis() / 1000
        val token = Utils.getSignToken(this, timestamp)
        val pkg = Utils.getPkg(this)
        val body = SuperResolutionRequest(listOf(urlResult))
        // A null from responseOrNull, an unsuccessful status, an empty body or a missing jobId
        // each end in uploadError. Only a jobId starts polling.
        val response = Utils.responseOrNull {
            mApiClient.createSuperResolution(
                token, "9764", pkg, userId, timestamp, 1, "okhttp/4.10.0", body
            )
        } ?: return uploadError()
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) {
                if (data.d?.jobId != null) {
                    checkUntilDone(data.d?.jobId!!)
                } else {
                    uploadError()
                }
            } else {
                uploadError()
            }
        } else {
            uploadError()
        }
    }

    suspend fun checkUntilDone(jobId: String) {
        val timestamp = System.currentTimeMillis() / 1000
        val token = Utils.getSignToken(this, timestamp)
        val pkg = Utils.getPkg(this)
        val body = QuerySuperResolutionRequest(jobId)
        val response = Utils.responseOrNull {
            mApiClient.querySuperResolution(
                token, "9764", pkg, userId, timestamp, 1, "okhttp/4.10.0", body
            )
        } ?: return uploadError()
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) {
                // A missing or empty list means the job is still running, not that it failed. When
                // URLs arrive, only the first one is used.
                val links = data.d?.imageUrls
                if (!links.isNullOrEmpty()) {
                    urlResultHD = links[0]
                    updateHD()
                } else {
                    // Job not finished yet, poll again later
                    Handler(Looper.getMainLooper()).postDelayed({
                        lifecycleScope.launch {
                            checkUntilDone(jobId)
                        }
                    }, 2000)
                }
            } else {
                uploadError()
            }
        } else {
            uploadError()
        }
    }

    private fun updateHD() {
        // The loading dialog is dismissed only while the activity isn't finishing and the dialog
        // is up. The cached path, which opens no dialog, therefore skips the dismiss.
        if (!isFinishing) {
            if (dialogLoading.isShowing) {
                dialogLoading.dismiss()
            }
        }
        isHD = true
        findViewById<TextView>(R.id.txtResult2)
            .setBackgroundResource(R.drawable.bg_select_result_select)
        findViewById<TextView>(R.id.txtResult2).setTextColor(Color.BLACK)
        findViewById<TextView>(R.id.txtResult1)
            .setBackgroundResource(R.drawable.bg_select_result_regular)
        findViewById<TextView>(R.id.txtResult1).setTextColor(Color.WHITE)
        Glide.with(this)
            .load(urlResultHD)
            .into(findViewById(R.id.imgResult))
    }

    private suspend fun uploadError() {
        if (!isFinishing) {
            if (dialogLoading.isShowing) {
                dialogLoading.dismiss()
            }
        }
        dialogAlert.show()
        // The confirm action shows the loading dialog and reruns hdImage from the start, which
        // posts a new job. The other action only closes the alert.
        dialogAlert.update("Error", "Create HD image failed, try again", "Yes", {
            dialogLoading.show()
            lifecycleScope.launch { hdImage() }
        }, {
            dialogAlert.dismiss()
        })
    }

    /**
     * Runs on Dispatchers.IO because Glide's submit().get() blocks until the bitmap has loaded at
     * full size.
     */
    suspend fun saveImage(imageUrl: String) = withContext(Dispatchers.IO) {
        try {
            // Load ảnh bằng Glide
            val bitmap = Glide.with(this@ResultActivity)
                .asBitmap()
                .load(imageUrl)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()

            // Tạo thư mục nếu chưa có
            val folder = File(filesDir, "SolmeVioResult")
            // If the folder can't be created, opening the stream below throws, and the catch block
            // handles it.
            if (!folder.exists()) folder.mkdirs()

            // Tạo file với tên theo thời gian
            val file = File(folder, "solmevio_${System.currentTimeMillis()}.jpg")

            // Lưu bitmap ra file
            FileOutputStream(file).use { fos ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }

            // This is set before scanMedia runs, so a later copy failure still leaves a path for
            // the finally block to find.
            this@ResultActivity.urlResult = file.absolutePath

            // Scan ra gallery để thấy trong thư viện
            scanMedia(this@ResultActivity, file)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Once the result is saved in filesDir the screen moves on, even if the gallery copy
            // failed; when loading or writing fails, the user is told and stays.
            if (File(urlResult).exists()) gotoNextScreen() else withContext(Dispatchers.Main) {
                if (!isFinishing) {
                    dialogLoading.dismiss()
                    showShort(this@ResultActivity, "Saving the image failed, try again")
                }
            }
        }
    }

    private fun scanMedia(context: Context, file: File) {
        // Copies the private file into the public Pictures folder, overwriting any file with the
        // same name. It then asks the media scanner to index the copy as image/jpeg so galleries
        // list it.
        val albumDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        if (!albumDir.exists()) {
            albumDir.mkdirs()
        }

        val movedFile = File(albumDir, file.name)
        file.copyTo(movedFile, overwrite = true)

        MediaScannerConnection.scanFile(
            context,
            arrayOf(movedFile.absolutePath),
            arrayOf("image/jpeg"),
            null
        )
    }

    private suspend fun gotoNextScreen() = withContext(Dispatchers.Main) {
        if (!isFinishing) {
            if (dialogLoading.isShowing) {
                dialogLoading.dismiss()
            }
            val intent = Intent(this@ResultActivity, SavedActivity::class.java)
            // SavedActivity receives the absolute path of the private copy in the path extra.
            // Calling finish removes this screen from the back stack.
            intent.putExtra("path", urlResult)
            startActivity(intent)
            finish()
        }
    }

}
