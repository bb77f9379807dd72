/*
 * Shows the images kept in one folder under the app cache directory and lets the user pick one,
 * delete entries, or add new ones from the system picker or the camera. initData reads the
 * is_model extra to choose the folder and title, binds the shared gallerys list to a
 * GalleryAdapter, and then lists the folder on a background coroutine. Adapter callbacks lead
 * through permission checks to the picker (request 12) or the camera (request 13).
 * onActivityResult writes each result as a new PNG in the same folder and appends its path on the
 * main thread. Tapping an item returns its path to the caller and closes the screen.
 */
package com.solmevio.clotheschanger.scences.gallery

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.extensions.showShort
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.gallery.adapter.GalleryAdapter
import com.solmevio.clotheschanger.utils.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the adapter's listener, so camera, photo, delete and item taps from the rows all
 * arrive in the overrides below.
 */
class GalleryActivity : BaseActivity(), GalleryAdapter.OnItemGalleryListener {

    /**
     * Absolute file paths. The same list instance is handed to the adapter, so every change here
     * shows on screen only after a notifyDataSetChanged call.
     */
    lateinit var gallerys: ArrayList<String>
    lateinit var galleryAdapter: GalleryAdapter

    /**
     * Folder name under cacheDir. initData switches it to model_gallery before getImageFiles reads
     * it, and both result branches of onActivityResult write into it too.
     */
    var nameFolderSaved = "clothes_gallery"
    /**
     * Defaults to false here, but initData reads the extra with a default of true, so an intent
     * without is_model opens in model mode.
     */
    private var isModel = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // initData must run first because it creates galleryAdapter, which the edit button's
        // listener toggles.
        initData()
        handleEvents()
    }

    override fun onCameraClick() {
        checkPermissionCamera()
    }

    override fun onPhotoClick() {
        checkPermission()
    }

    /**
     * Deletes the file and then removes its path at the same index, so the list and the folder
     * stay in step. The size check skips positions past the end.
     */
    override fun onDeleteClick(position: Int) {
        if (position < gallerys.size) {
            val pathFile = gallerys[position]
            val file = File(pathFile)
            file.delete()
            gallerys.removeAt(position)
            galleryAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The caller receives the absolute path in the path_gallery extra together with RESULT_OK.
     */
    override fun onItemClick(position: Int) {
        Log.d("GalleryActivity", "path=${gallerys[position]}")
        val intent = Intent()
        intent.putExtra("path_gallery", gallerys[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun initData() {
        isModel = intent.getBooleanExtra("is_model", true)
        gallerys = ArrayList()

        if (isModel) {
            // Model mode changes only the second title and the folder. Every other path is shared
            // with clothes mode.
            findViewById<TextView>(R.id.txtTitle2).text = getString(R.string.txt_select_model)
            nameFolderSaved = "model_gallery"
        }

        // The adapter gets the same list object that later adds and removals change.
        galleryAdapter = GalleryAdapter(gallerys, false, this)

        findViewById<RecyclerView>(R.id.rvGallery).apply {
            adapter = galleryAdapter
        }

        // Loading starts only after the adapter is attached, because the main-thread block at the
        // end of getImageFiles notifies it.
        getImageFiles()
    }

    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        findViewById<TextView>(R.id.btnEdit).setOnClickListener {
            // Flips the adapter's edit flag and sets the button label to match. A full redraw
            // follows so that every visible row picks up the new mode.
            galleryAdapter.isEdit = !galleryAdapter.isEdit
            if (galleryAdapter.isEdit) {
                findViewById<TextView>(R.id.btnEdit).text = getString(R.string.txt_done)
            } else {
                findViewById<TextView>(R.id.btnEdit).text = getString(R.string.txt_edit)
            }
            galleryAdapter.notifyDataSetChanged()
        }
    }

    private fun getImageFiles() {
        // The loading dialog comes from BaseActivity. It stays up until the main-thread block
        // below has merged the listing.
        dialogLoading.apply {
            show()
            updateTitle(getString(R.string.txt_loading_data))
        }

        // Network and disk work run on the IO dispatcher. Only the main-thread block below touches
        // views and the list, and it does not run once the screen is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val nameFolder = File(cacheDir, nameFolderSaved)
            if (!nameFolder.exists()) {
                nameFolder.mkdirs()
            }

            // Seed the folder with a sample image the first time
            val fileExample = File(nameFolder, "example.png")
            if (!fileExample.exists()) {
                // The sample URL depends on the mode: model.png for models and clothes.png
                // otherwise, both under Constants.baseUrl.
                var url = "${Constants.baseUrl}data/solmevio/example/model.png"
                if (!isModel) {
                    url = "${Constants.baseUrl}data/solmevio/example/clothes.png"
                }
                // submit().get() blocks until Glide finishes, so this must stay off the main
                // thread. SIZE_ORIGINAL keeps the source dimensions. The error() request retries
                // the same URL once, so a failing load can wait about 15 s + 15 s before get()
                // throws; the folder is then listed without the sample.
                try {
                    val myBitmap: Bitmap = Glide.with(this@GalleryActivity)
                        .asBitmap()
                        .load(url)
                        .timeout(15000)
                        .error(Glide.with(this@GalleryActivity).asBitmap().load(url).timeout(15000))
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()

                    // The sample is written losslessly as PNG, so the quality value of 100 has no
                    // effect on the output.
                    val out = FileOutputStream(fileExample)
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // Paths are collected into a local list off the main thread. gallerys is touched only
            // on the main thread.
            val found = ArrayList<String>()
            if (nameFolder.exists() && nameFolder.isDirectory) {
                val list = nameFolder.listFiles()
                if (list != null) {
                    for (file in list) {
                        // The extension match is case-sensitive, so photo.JPG is skipped while
                        // photo.jpg is kept. Directories are skipped as well.
                        if (file.isFile && arrayOf("jpg", "jpeg", "png").contains(file.extension)) {
                            found.add(file.absolutePath)
                        }
                    }
                }
            }

            // addAll appends to whatever the list already holds, and it is empty on first load.
            // The dialog is dismissed here whether or not the sample download succeeded.
            withContext(Dispatchers.Main) {
                dialogLoading.dismiss()
                gallerys.addAll(found)
                galleryAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * On API 33 and above, only READ_MEDIA_IMAGES is checked (request 10). Below that, both
     * external storage permissions are checked (request 11). Any grant opens the picker.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                gotoGalleryScreen()
            } else {
                // permission has not been granted.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)) {
                    gotoPermission()
                } else {
                    requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), 10)
                }
            }
        } else {
            // Both read and write permissions must be granted to skip the request.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gotoGalleryScreen()
            } else {
                // permission has not been granted.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    gotoPermission()
                } else {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
                }
            }
        }
    }

    private fun gotoGalleryScreen() {

        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12)
    }

    /**
     * OK opens this app's details page in system settings so the user can grant the permission by
     * hand. Cancel just closes the dialog.
     */
    private fun gotoPermission() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Permissions!")
        builder.setMessage("We need to use your image rights to access the photos.")
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Same flow as checkPermission with the branches in the other order: no rationale leads to a
     * system request (code 14), and a rationale leads to the settings dialog.
     */
    private fun checkPermissionCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            gotoCamera()
        } else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    14
                )
            } else {
                gotoPermissionCamera()
            }
        }
    }

    private fun gotoCamera() {
        // No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail bitmap in the
        // data extra, which is what request 13 reads.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        try {
            // When no app handles the capture intent, the exception is swallowed and the tap does
            // nothing.
            startActivityForResult(intent, 13)
        } catch (e: ActivityNotFoundException) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is read. For request 11 that is READ_EXTERNAL_STORAGE, because it
        // was listed first.
        val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        // A denial always leads to the matching settings dialog. A grant continues straight to the
        // picker or the camera.
        if (requestCode == 10) {
            if (permissionGranted) {
                gotoGalleryScreen()
            } else {
                gotoPermission()
            }
        } else if (requestCode == 11) {
            if (permissionGranted) {
                gotoGalleryScreen()
            } else {
                gotoPermission()
            }
        } else if (requestCode == 14) {
            if (permissionGranted) {
                gotoCamera()
            } else {
                gotoPermissionCamera()
            }
        }
    }

    private fun gotoPermissionCamera() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Request Permissions!")
        builder.setMessage("We need to use your camera permission to take pictures.")
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.dismiss() }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and results without a URI are ignored without showing the dialog.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            if (data != null && data.data != null) {
                dialogLoading.show()
                // The URI is captured before the coroutine starts, so the IO block does not read
                // data again.
                val uri = data.data!!

                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val nameFolder = File(cacheDir, nameFolderSaved)
                        if (!nameFolder.exists()) {
                            nameFolder.mkdirs()
                        }

                        // The millisecond timestamp names the file. The source bytes are copied as
                        // they are, so a picked JPEG lands in a .png file, which the folder
                        // listing still accepts.
                        val file = File(nameFolder, "gallery_${System.currentTimeMillis()}.png")

                        // Copy the picked image into the gallery folder
                        val inputStream: InputStream? = contentResolver.openInputStream(uri)

                        // When openInputStream returns null, no bytes are copied, but the empty
                        // file is still created and added to the list. Both streams close on
                        // failure too.
                        inputStream.use {
                            FileOutputStream(file).use { outputStream -> inputStream?.copyTo(outputStream) }
                        }

                        // The path is appended on the main thread, so the new image shows at the
                        // end of the grid.
                        withContext(Dispatchers.Main) {
                            gallerys.add(file.absolutePath)
                            galleryAdapter.notifyDataSetChanged()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        withContext(Dispatchers.Main) {
                            showShort(this@GalleryActivity, "Could not add the picture, try again")
                        }
                    } finally {
                        // Runs after both success and failure. It skips the dismiss when the
                        // activity is finishing or the dialog is already hidden.
                        withContext(Dispatchers.Main) {
                            if (!isFinishing && dialogLoading.isShowing) {
                                dialogLoading.dismiss()
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // The camera branch has no null guard: a missing intent or missing extras throws
            // inside the try, so nothing is added and the dialog is still dismissed.
            dialogLoading.show()

            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val extras = data!!.extras

                    // The thumbnail is the only image data this capture returns.
                    val imageBitmap = extras!!["data"] as Bitmap

                    val nameFolder = File(cacheDir, nameFolderSaved)
                    if (!nameFolder.exists()) {
                        nameFolder.mkdirs()
                    }

                    // Uses the same timestamp naming as the picker branch, so both kinds of image
                    // are saved into the same folder.
                    val file = File(nameFolder, "gallery_${System.currentTimeMillis()}.png")

                    val out = FileOutputStream(file)
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.close()

                    withContext(Dispatchers.Main) {
                        gallerys.add(file.absolutePath)
                        galleryAdapter.notifyDataSetChanged()
                    }
                } catch (ex: Exception) {
                    // A camera failure is only logged. Unlike the picker branch, no toast is
                    // shown.
                    ex.printStackTrace()
                } finally {
                    withContext(Dispatchers.Main) {
                        if (!isFinishing && dialogLoading.isShowing) {
                            dialogLoading.dismiss()
                        }
                    }
                }

            }
        }
    }
}
