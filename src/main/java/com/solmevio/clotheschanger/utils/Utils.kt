package com.solmevio.clotheschanger.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.bumptech.glide.Glide
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.solmevio.clotheschanger.data.remote.api.model.ItemData
import com.solmevio.clotheschanger.data.source.local.sharepref.SharedPrefsImpl
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import retrofit2.Response

object Utils {
    private const val KEY_ITEM_DATA = "item_data"

    /** The catalogue saved by the last start, or null when none was saved or it can't be read. */
    fun loadItemData(context: Context): ItemData? {
        val json = SharedPrefsImpl(context).get(KEY_ITEM_DATA) ?: return null
        return try {
            Gson().fromJson(json, ItemData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveItemData(context: Context, data: ItemData) {
        SharedPrefsImpl(context).put(KEY_ITEM_DATA, Gson().toJson(data))
    }

    /** SHA-256 of the app's signing certificate as hex text; empty when the package has none. */
    fun getSignatureSHA256(context: Context): String {
        return try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            info.signatures?.firstOrNull()?.let { sha256(it.toByteArray()) } ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** Signs the package name with the timestamp that is sent beside the token. */
    fun getSignToken(context: Context, timestamp: Long): String {
        return sha256("${getPkg(context)}:$timestamp".toByteArray())
    }

    fun getPkg(context: Context): String = context.packageName

    fun randomString(length: Int): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length).map { chars.random() }.joinToString("")
    }

    /**
     * Downloads the picture at url into a file in the app's cache and hands its path to
     * onSuccess; any failure calls onError. Blocks, so it must run off the main thread.
     */
    fun loadImageAndCreateFile(context: Context, url: String, onSuccess: (String) -> Unit, onError: () -> Unit) {
        val file = try {
            val downloaded = Glide.with(context).asFile().load(url).submit().get()
            downloaded.copyTo(File(context.cacheDir, "clothes_${System.currentTimeMillis()}.png"), overwrite = true)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (file != null) onSuccess(file.absolutePath) else onError()
    }

    /**
     * The server's answer, or null when the call fails, so a dropped connection is handled like a
     * refusal; a cancellation, as when the screen goes away, is passed on.
     */
    suspend fun <T> responseOrNull(call: suspend () -> Response<T>): Response<T>? {
        return try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** Asks for a store rating through the in-app review flow. */
    fun rating(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result)
            }
        }
    }

    private fun sha256(bytes: ByteArray): String {
        return MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
