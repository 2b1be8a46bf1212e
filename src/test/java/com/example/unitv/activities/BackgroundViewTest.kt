/*
 * Checks that MainActivity's background shows a PNG fetched over HTTP and falls back to a cached
 * copy. A local HttpServer serves the picture and answers 304 when If-Modified-Since is not older
 * than lastModified. It records every status it sends. The fields picture, lastModified, status
 * and cut steer its replies between launches, and launch() polls until a bitmap background
 * appears. The server's address goes into a system property when the test class is constructed.
 */
package com.example.unitv.activities

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset.UTC
import java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
import java.time.temporal.ChronoUnit.DAYS
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundViewTest {
    private var picture = png(320, 200)
    /**
     * Truncated to whole days because RFC 1123 dates carry only seconds, so the header round-trips
     * exactly.
     */
    private var lastModified = Instant.now().truncatedTo(DAYS).minus(10, DAYS)
    private var status = 200
    private var cut = false
    private val answered = mutableListOf<Int>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            val since = it.requestHeaders.getFirst("If-Modified-Since")?.let { Instant.from(RFC_1123_DATE_TIME.parse(it)) }
            // A request dated exactly lastModified gets 304, while a status of 404 is sent
            // whatever the header says.
            val code = if (status == 200 && since != null && since >= lastModified) 304 else status
            answered += code
            it.responseHeaders.add("Last-Modified", RFC_1123_DATE_TIME.format(lastModified.atZone(UTC)))
            // Length 0 sends a chunked body, and -1 sends none.
            it.sendResponseHeaders(code, if (code == 200) 0 else -1)
            if (code == 200) it.responseBody.write(picture)
            // Throwing here skips close(), leaving the response unfinished.
            if (cut) error("cut off")
            it.close()
        }
        start()
        System.setProperty("ScKit-10284f51995a9b38157f6720f284beda56c7e0ca0957fedef0a8644741b35498d4317122eb55bf0b999ef7f881329060", "http://127.0.0.1:${address.port}/bg.png")
    }

    @After fun stop() = server.stop(0)

    private fun png(width: Int, height: Int) =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    // The size of the picture that a start shows within 5 s
    private fun launch(): Pair<Int, Int>? {
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // 100 rounds of 50 ms give the 5 s limit, and each round first runs the work posted to the
        // main thread.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            (view.background as BitmapDrawable?)?.bitmap?.let { return it.width to it.height }
            Thread.sleep(50)
        }
        return null
    }

    @Test fun showsServedPictureThenCachedOneOnNotModifiedThenChangedOne() {
        assertEquals(320 to 200, launch())
        assertEquals(320 to 200, launch())
        picture = png(160, 90)
        lastModified = lastModified.plus(5, DAYS) // newer than the cached picture, older than its download
        assertEquals(160 to 90, launch())
        // One request per launch: a download, a 304, then a fresh download.
        assertEquals(listOf(200, 304, 200), answered)
    }

    @Test fun fallsBackToCacheOnErrorsAndShowsNothingWithoutCache() {
        status = 404
        assertEquals(null, launch())
        status = 200
        cut = true
        // An unfinished download shows nothing, since no earlier copy exists.
        assertEquals(null, launch())
        cut = false
        launch()
        status = 500
        // The 500 here and the lost connection after the server stops both fall back to the
        // picture cached by the launch before.
        assertEquals(320 to 200, launch())
        server.stop(0)
        assertEquals(320 to 200, launch())
    }
}
