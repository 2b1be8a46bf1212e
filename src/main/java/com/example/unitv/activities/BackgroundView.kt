/*
 * Loads a background image over HTTP into a view, keeping a copy in the app's cache directory and
 * using that copy when the server reports no change, returns another status or the request fails.
 * Construction starts one worker thread that sends a conditional request keyed on the cached
 * file's modification time. It stores any new body in the cache and passes the file to
 * applyBackground, which decodes it and posts it to the UI thread.
 */
package com.example.unitv.activities

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import u640u2bbu2beu2c8u5d9u5d9.u2bcu2bcufe73u2cfu2cbu2071.uff9eu2cau1d54ufe73u2d1uff9e.u1d4eu2c8u2c9u640u2beu2c8.u2ceu2cau2c9u1427u2bfu1d62.u2cau2cau640u5d9u640u674.u2c8u2d1u1427u2bcu2071u2bc;

class BackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageUrl = u2c8u2d1u1427u2bcu2071u2bc.ᵢˉٴᵔᐧﹶⁱˑˑٴˏʻـʼـʽʽʼᴵ("ScKit-10284f51995a9b38157f6720f284beda56c7e0ca0957fedef0a8644741b35498d4317122eb55bf0b999ef7f881329060", "ScKit-6ff84104a2cb20fa")
    private val cacheFileName = u2c8u2d1u1427u2bcu2071u2bc.ᵢˉٴᵔᐧﹶⁱˑˑٴˏʻـʼـʽʽʼᴵ("ScKit-60aab992f74fc5af81733eca2714196e", "ScKit-6ff84104a2cb20fa")

    /**
     * Loading starts as soon as the view is built, so each new instance makes its own request.
     */
    init {
        loadBackground()
    }

    private fun loadBackground() {
        val cacheFile = File(context.cacheDir, cacheFileName)

        // Network and file work run off the UI thread, since Android does not allow network calls
        // on the main thread.
        Thread {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                // Each timeout is 5000 ms, so a silent server fails after about 5 seconds and the
                // cached image is used instead.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000

                // Ask the server only for a newer image than the cached one
                if (cacheFile.exists()) {
                    // The cache file's modification time is the server's Last-Modified for it.
                    connection.ifModifiedSince = cacheFile.lastModified()
                }

                connection.connect()

                when (connection.responseCode) {
                    HttpURLConnection.HTTP_NOT_MODIFIED -> {
                        if (cacheFile.exists()) {
                            applyBackground(cacheFile)
                        }
                    }
                    HttpURLConnection.HTTP_OK -> {
                        val input: InputStream = connection.inputStream
                        // The body goes to a side file first, so the cache file is replaced only
                        // after the copy has finished.
                        val part = File("$cacheFile.part")
                        val output = FileOutputStream(part)
                        input.use { output.use { input.copyTo(output) } }
                        part.renameTo(cacheFile)
                        // Stamping the file with the server time makes the next request's
                        // If-Modified-Since match this copy.
                        cacheFile.setLastModified(connection.lastModified)
                        applyBackground(cacheFile)
                    }
                    else -> {
                        // Any other status, such as 404 or 500, falls back to the cached image
                        // when one exists.
                        if (cacheFile.exists()) {
                            applyBackground(cacheFile)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(u2c8u2d1u1427u2bcu2071u2bc.ᵢˉٴᵔᐧﹶⁱˑˑٴˏʻـʼـʽʽʼᴵ("ScKit-ef2e4c8d416f60778569963f3dff0123", "ScKit-6ff84104a2cb20fa"), u2c8u2d1u1427u2bcu2071u2bc.ᵢˉٴᵔᐧﹶⁱˑˑٴˏʻـʼـʽʽʼᴵ("ScKit-83cbce09e41e58f7e4d37084fdd4febbbc07c6bfefbc43ee34c2d0c0285259682a589af4463fb7b5fb7686f8bd446ca0", "ScKit-6ff84104a2cb20fa"), e)
                // A timeout or I/O failure also falls back to the cache.
                if (cacheFile.exists()) {
                    applyBackground(cacheFile)
                }
            }
        }.start()
    }

    private fun applyBackground(file: File) {
        // Decoding happens on the worker thread, and only the assignment is posted.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        val drawable = BitmapDrawable(resources, bitmap)
        // The view's background is set through post because views may only be changed on the UI
        // thread.
        post { background = drawable }
    }
}
