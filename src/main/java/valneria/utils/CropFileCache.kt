/*
 * Copies the content behind a Uri into the app's private cropped-images directory under a name
 * built from its SHA-1 digest, and offers small helpers for reading crop results. The bytes first
 * stream into one fixed temp file while being hashed, and that temp file is then copied into the
 * hash-named file, so identical content always gets the same file name.
 */
package valneria.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.core.net.toFile

import com.canhub.cropper.CropImageView

import java.io.File

import okio.HashingSink
import okio.buffer
import okio.sink
import okio.source

object CropFileCache {

    @JvmField
    val TEMP_FILE_NAME = "rec_temp_file"

    // Copies the content into a file named after its SHA-1 hash.
    @JvmStatic
    fun copyUriToCacheFile(context: Context, contentUri: Uri): File {
        val croppedImagesDir = context.getCroppedImagesDir()
        if (!croppedImagesDir.exists()) {
            croppedImagesDir.mkdir()
        }

        val fileExtension = getFileExtension(context, contentUri)
        val buffer = requireNotNull(context.contentResolver.openInputStream(contentUri)?.source()?.buffer()) {
            "InputStream is null"
        }

        // Every call reuses this same temp name, so each copy overwrites whatever the previous
        // call left there.
        val tempFile = File(croppedImagesDir, TEMP_FILE_NAME)
        val hashingSink = HashingSink.sha1(tempFile.sink().buffer())

        hashingSink.buffer().use { sinkBuffer ->
            buffer.use { sinkBuffer.writeAll(it) }
        }
        // The hex form of the 20-byte SHA-1 digest is a 40-character name; with a "jpg" extension
        // the final file becomes those 40 characters followed by ".jpg".
        var fileName = hashingSink.hash.hex()
        hashingSink.close()

        if (fileExtension != null) {
            fileName = "$fileName.$fileExtension"
        }

        val outputFile = File(croppedImagesDir, fileName)
        outputFile.outputStream().sink().buffer().use { outputStream ->
            tempFile.source().use { outputStream.writeAll(it) }
        }
        return outputFile
    }

    fun Context.getCroppedImagesDir(): File {
        return getDir("rec_cropped_images", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getCroppedUri(result: CropImageView.CropResult): Uri? = result.uriContent

    @JvmStatic
    fun getCropError(result: CropImageView.CropResult): Exception? = result.error

    /**
     * Content Uris get their extension from the MIME type the resolver reports, while toFile
     * succeeds only for file Uris, so any other scheme falls through to null.
     */
    fun getFileExtension(context: Context, uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            val file = runCatching { uri.toFile() }.getOrNull() ?: return null
            val fileUri = Uri.fromFile(file)
            return MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
        }
    }
}
