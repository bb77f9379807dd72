/*
 * Dresses a person in the clothes picture from "path": the person's photo comes from
 * GalleryActivity (model folder), the clothes type from rbClothesType. btnGenerate uploads both
 * pictures, asks for the swap and polls its status every 2 s until the result URL comes, then
 * opens ResultActivity with "url" and "url_original".
 */
package com.solmevio.clotheschanger.scences.generate_clothes

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.data.remote.api.client.ApiClientClothes
import com.solmevio.clotheschanger.data.remote.api.service.ApiServiceClothes
import com.solmevio.clotheschanger.extensions.showShort
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import com.solmevio.clotheschanger.scences.result.ResultActivity
import com.solmevio.clotheschanger.utils.Utils
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

class GenerateClothesActivity : BaseActivity() {
    /**
     * Path of the clothes picture from the starting intent, uploaded from disk by imagePart.
     */
    private var pathClothes = ""
    /**
     * Empty until a gallery pick returns. btnGenerate refuses to start while it is empty.
     */
    private var pathModel = ""
    /**
     * Created in initData, so the client uses the Constants.baseUrl value of that moment.
     */
    private lateinit var mApiClient: ApiServiceClothes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_clothes)
        initData()
        handleEvents()
    }

    private fun initData() {
        // toString turns a missing extra into the text "null", not an empty string.
        pathClothes = intent.getStringExtra("path").toString()
        Glide.with(this).load(pathClothes).placeholder(R.drawable.ic_loading_image)
            .into(findViewById<ImageView>(R.id.imgClothes))
        mApiClient = ApiClientClothes().create()
    }

    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        // Request code 102 ties this launch to the check in onActivityResult.
        findViewById<ImageView>(R.id.imgModel).setOnClickListener {
            // GalleryActivity opens the model folder when "is_model" is left out.
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(this, GalleryActivity::class.java), 102)
        }
        findViewById<TextView>(R.id.btnGenerate).setOnClickListener {
            // Only the model path is checked before the run starts.
            if (pathModel == "") {
                showShort(this, getString(R.string.txt_select_model))
            } else {
                // Each tap starts a new generate coroutine in lifecycleScope, which is cancelled
                // when the activity is destroyed.
                lifecycleScope.launch { generate() }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read before the checks, so a null intent or absent extra just leaves pathModel as it
        // was.
        val path = data?.getStringExtra("path_gallery")
        // A cancelled pick or another request code keeps the earlier model photo.
        if (requestCode == 102 && resultCode == RESULT_OK && path != null) {
            pathModel = path
            Glide.with(this).load(pathModel).into(findViewById<ImageView>(R.id.imgModel))
        }
    }

    private fun clothesType(): String {
        // Any other id, including -1 when no button is checked, falls to "upper".
        return when (findViewById<RadioGroup>(R.id.rbClothesType).checkedRadioButtonId) {
            R.id.rbLower -> "lower"
            R.id.rbFull -> "full"
            else -> "upper"
        }
    }

    private fun imagePart(path: String): MultipartBody.Part {
        val file = File(path)
        // The form name is "image" and the file's own name is the filename, for example model.png,
        // which GenerateTest checks. The file must still exist when the request body is written.
        return MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/*".toMediaType()))
    }

    /** The answer's body, or null when the call fails or the server refuses it. */
    private suspend fun <T> body(call: suspend () -> Response<T>): T? = Utils.responseOrNull(call)?.body()

    /**
     * Runs its steps in order, each using the previous answer: model upload, clothes upload, swap,
     * then polling. Any failing step ends in showError, whose retry restarts from the model
     * upload.
     */
    private suspend fun generate() {
        // Read once up front, so the model check and the swap in one run use the same type.
        val type = clothesType()
        // Shown before the first title change; updateTitle only swaps the text of the dialog
        // already on screen.
        dialogLoading.show()
        dialogLoading.updateTitle(getString(R.string.txt_uploading_model))
        val model = body { mApiClient.uploadModel(imagePart(pathModel)) }
        // Gson may leave the list null although its type says otherwise.
        if (model == null || !model.isGood || model.goodClothesTypes?.contains(type) != true) {
            // The model must be judged good and must list the chosen type. For example, types
            // [full] with the default "upper" fail here.
            return showError(R.string.txt_upload_model_error)
        }
        dialogLoading.updateTitle(getString(R.string.txt_uploading_clothes))
        val clothes = body { mApiClient.uploadClothes(imagePart(pathClothes)) }
        // A clothes answer with is_clothes false stops the run before any swap is sent.
        if (clothes == null || !clothes.isClothes) {
            return showError(R.string.txt_upload_clothes_error)
        }
        dialogLoading.updateTitle(getString(R.string.txt_swapping_clothes))
        // A refused swap, an empty body or a null task_id all end the run with the swap error.
        val taskId = body { mApiClient.swapClothes(model.imageId, clothes.imageId, type) }?.taskId
            ?: return showError(R.string.txt_swapping_clothes_error)
        // The loop has no poll limit. It ends only on a result URL, on a failed poll, or when the
        // coroutine is cancelled.
        while (true) {
            // Any failed status call, including a non-2xx answer, ends polling with the same swap
            // error.
            val status = body { mApiClient.checkStatus(taskId) } ?: return showError(R.string.txt_swapping_clothes_error)
            if (status.urlResult != null) {
                // The loading dialog is closed before ResultActivity starts; GenerateTest checks
                // that it is no longer showing.
                dialogLoading.dismiss()
                val intent = Intent(this, ResultActivity::class.java)
                intent.putExtra("url", status.urlResult)
                // url_original carries the local model path, not a server URL.
                intent.putExtra("url_original", pathModel)
                startActivity(intent)
                return
            }
            // Two seconds between polls. If the first status has a null URL and the second has
            // one, the result opens after about 2 s.
            delay(2000)
        }
    }

    /**
     * Loading is closed first so only the alert is on screen.
     */
    private fun showError(contentId: Int) {
        dialogLoading.dismiss()
        dialogAlert.show()
        // Retry reruns generate from scratch and uploads both pictures again. DialogBase has
        // already dismissed the alert before this callback runs.
        dialogAlert.update(getString(R.string.txt_error), getString(contentId), getString(R.string.txt_retry), {
            lifecycleScope.launch { generate() }
        }, {
            // The close control has already dismissed the alert before this runs.
            dialogAlert.dismiss()
        })
    }
}
