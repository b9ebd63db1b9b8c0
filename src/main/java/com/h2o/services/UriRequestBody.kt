/*
 * Streams the contents of an Android content URI as an OkHttp request body, reading through the
 * application context's ContentResolver. contentLength reports the asset descriptor's length when
 * one opens and -1 otherwise, and writeTo copies the stream into the sink in buffer-sized chunks,
 * opening a new stream on each call.
 */
package com.h2o.services

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

internal class UriRequestBody(
    context: Context,
    private val uri: Uri,
    private val mediaType: MediaType?
) : RequestBody() {
    /**
     * Only the resolver is kept, so the context passed in is not held by this object.
     */
    private val contentResolver = context.applicationContext.contentResolver

    override fun contentType(): MediaType? = mediaType

    // -1 signals an unknown length to OkHttp.
    override fun contentLength(): Long {
        return try {
            val descriptor = contentResolver.openAssetFileDescriptor(uri, "r")
            // `use` closes the descriptor once its length is read; a null descriptor also yields
            // -1.
            descriptor?.use { it.length } ?: -1L
        } catch (_: Exception) {
            -1L
        }
    }

    override fun writeTo(sink: BufferedSink) {
        // A URI that cannot be opened fails the write with an IOException instead of sending an
        // empty body.
        val input = contentResolver.openInputStream(uri)
            ?: throw IOException("Unable to open URI for upload: $uri")
        input.use { stream ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                // Only the `read` bytes from this pass are written, so a short final read does not
                // send stale buffer contents.
                sink.write(buffer, 0, read)
            }
        }
    }
}
