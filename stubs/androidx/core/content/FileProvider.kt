// Stand-in for androidx.core's FileProvider (Google's Android AAR is not served here): content://authority/<name>/<path>
// URIs for files under the roots its android.support.FILE_PROVIDER_PATHS xml gives (cache-path and files-path only).
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import org.xmlpull.v1.XmlPullParser
import java.io.File

open class FileProvider : ContentProvider() {
    /**
     * Unlike the library's FileProvider, no attachInfo check is made here: the library throws
     * SecurityException when the provider is exported or does not grant URI permissions, while
     * this one accepts either.
     */
    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(requireContext(), uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileFor(requireContext(), uri)
        val columns = (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
        return MatrixCursor(columns.toTypedArray(), 1).apply {
            addRow(columns.map { if (it == OpenableColumns.DISPLAY_NAME) file.name else file.length() })
        }
    }

    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileFor(requireContext(), uri).extension)
            ?: "application/octet-stream"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("No external inserts")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("No external updates")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (fileFor(requireContext(), uri).delete()) 1 else 0

    companion object {
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            val (name, root) = roots(context, authority).entries
                .filter { path == it.value.path || path.startsWith(it.value.path + "/") }
                .maxByOrNull { it.value.path.length }?.toPair()
                ?: throw IllegalArgumentException("Failed to find configured root that contains $path")
            val relative = path.substring(root.path.length).trimStart('/')
            return Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(name) + '/' + Uri.encode(relative, "/")).build()
        }

        private fun fileFor(context: Context, uri: Uri): File {
            val path = uri.encodedPath ?: throw IllegalArgumentException("No path in $uri")
            val split = path.indexOf('/', 1)
            require(split > 0) { "Unable to find configured root for $uri" }
            val root = roots(context, uri.authority!!)[Uri.decode(path.substring(1, split))]
                ?: throw IllegalArgumentException("Unable to find configured root for $uri")
            val file = File(root, Uri.decode(path.substring(split + 1))).canonicalFile
            if (file.path != root.path && !file.path.startsWith(root.path + "/"))
                throw SecurityException("Resolved path jumped beyond configured root")
            return file
        }

        /** name -> canonical root, read from the provider's paths xml (not cached: the app's dirs can change per run). */
        private fun roots(context: Context, authority: String): Map<String, File> {
            val pm = context.packageManager
            val info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data")
            val roots = LinkedHashMap<String, File>()
            xml.use {
                while (xml.next() != XmlPullParser.END_DOCUMENT) {
                    if (xml.eventType != XmlPullParser.START_TAG) continue
                    val base = when (xml.name) {
                        "cache-path" -> context.cacheDir
                        "files-path" -> context.filesDir
                        else -> null
                    } ?: continue
                    val name = xml.getAttributeValue(null, "name")
                    require(!name.isNullOrEmpty()) { "Name must not be empty" }
                    roots[name] = File(base, xml.getAttributeValue(null, "path") ?: "").canonicalFile
                }
            }
            return roots
        }
    }
}
