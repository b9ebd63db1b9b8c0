// Stands in for Android's MediaStore provider (authority "media"), which Robolectric lacks. It keeps
// the Downloads entries the app inserts as plain files in a folder, so a CSV or log written through
// the ContentResolver can be read back. Only the calls the app makes are served.
package com.h2o.stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException

/**
 * Register it for [AUTHORITY] (Robolectric.setupContentProvider). Files land in
 * `<root>/<RELATIVE_PATH>/<DISPLAY_NAME>`, root being the folder named by the system property
 * [ROOT_PROPERTY], else the external storage directory. Entries live as long as the provider.
 */
class MediaStoreProvider : ContentProvider() {

    private class Entry(
        val file: File,
        val mimeType: String?,
        val relativePath: String,
        var isPending: Boolean
    )

    private val entries = LinkedHashMap<Long, Entry>()
    private var nextId = 1L
    private lateinit var root: File

    override fun onCreate(): Boolean {
        root = System.getProperty(ROOT_PROPERTY)?.let(::File) ?: Environment.getExternalStorageDirectory()
        return true
    }

    /**
     * Like MediaStore, a name already taken in the folder gets " (1)", " (2)"… before its
     * extension, so two files never share a path.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val displayName = values?.getAsString(MediaColumns.DISPLAY_NAME) ?: return null
        val relativePath = values.getAsString(MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_DOWNLOADS
        val folder = File(root, relativePath).apply { mkdirs() }
        synchronized(entries) {
            val base = displayName.substringBeforeLast('.')
            var file = File(folder, displayName)
            var copy = 0
            while (!file.createNewFile()) file = File(folder, "$base (${++copy})${displayName.removePrefix(base)}")
            val id = nextId++
            entries[id] = Entry(
                file = file,
                mimeType = values.getAsString(MediaColumns.MIME_TYPE),
                relativePath = relativePath,
                isPending = values.getAsInteger(MediaColumns.IS_PENDING) == 1
            )
            return ContentUris.withAppendedId(uri, id)
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val entry = entry(uri) ?: return 0
        values?.getAsInteger(MediaColumns.IS_PENDING)?.let { entry.isPending = it == 1 }
        return 1
    }

    /**
     * Answers an item URI, or a collection with no selection or a `column=?` selection. Pending
     * entries are left out, as MediaStore leaves them out by default.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val columns = projection ?: arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE,
            MediaColumns.RELATIVE_PATH, MediaColumns.SIZE)
        val cursor = MatrixCursor(columns)
        val itemId = itemId(uri)
        synchronized(entries) {
            entries.filter { (id, entry) ->
                !entry.isPending && (itemId == null || id == itemId) &&
                    (selection == null ||
                        value(id, entry, selection.substringBefore("=?").trim())?.toString() == selectionArgs?.firstOrNull())
            }.forEach { (id, entry) ->
                cursor.addRow(columns.map { value(id, entry, it) })
            }
        }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val itemId = itemId(uri) ?: return 0
        val entry = synchronized(entries) { entries.remove(itemId) } ?: return 0
        entry.file.delete()
        return 1
    }

    override fun getType(uri: Uri): String? = entry(uri)?.mimeType

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val entry = entry(uri) ?: throw FileNotFoundException("No media entry for $uri")
        return ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun itemId(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun entry(uri: Uri): Entry? = itemId(uri)?.let { synchronized(entries) { entries[it] } }

    private fun value(id: Long, entry: Entry, column: String): Any? = when (column) {
        MediaColumns._ID -> id
        MediaColumns.DISPLAY_NAME -> entry.file.name
        MediaColumns.MIME_TYPE -> entry.mimeType
        MediaColumns.RELATIVE_PATH -> entry.relativePath
        MediaColumns.SIZE -> entry.file.length()
        else -> null
    }

    companion object {
        const val AUTHORITY = "media"
        const val ROOT_PROPERTY = "h2o.media.root"
    }
}
