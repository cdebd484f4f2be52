/*
 * Moves audio files between the app cache, a folder tree granted through the storage access
 * framework, and the system media store. copyToCache pulls an incoming URI into the cache,
 * saveToTree writes a file into the chosen tree and labels the result with folderName, and
 * addRingtone registers an MP3 as a ringtone, notification or alarm sound. Every name passes
 * through safeName before it becomes a file or document name.
 */
package com.mob.basikefa

import android.content.Context
import android.content.ContentValues
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

/** Файлови операции (SAF + MediaStore). */
object Storage {

    /**
     * Each of \ / : * ? " < > | and line breaks becomes an underscore, then the result is trimmed,
     * capped at 150 characters and, if empty, replaced by "BasiKefa"; "a/b:c" gives "a_b_c".
     */
    fun safeName(name: String): String =
        name.replace(Regex("[\\\\/:*?\"<>|\\n\\r]"), "_").trim().take(150).ifEmpty { "BasiKefa" }

    /**
     * Turns a tree URI into the document URI of the tree's root folder, the parent that both
     * createDocument and the display-name query expect.
     */
    private fun folderDoc(tree: Uri): Uri =
        DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))

    /** Четимо име на избраната папка. */
    fun folderName(ctx: Context, tree: Uri): String {
        val n = runCatching {
            ctx.contentResolver.query(
                folderDoc(tree), arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null,
            )?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        }.getOrNull()
        // Without a queried name, falls back to the last path segment after its last colon, so
        // "primary:Music/Songs" gives "Music/Songs", then to a fixed label.
        return n ?: tree.lastPathSegment?.substringAfterLast(':')?.takeIf { it.isNotEmpty() } ?: "Избрана папка"
    }

    /** Записва src в избраното дърво; връща "папка/име" на записания файл. */
    fun saveToTree(ctx: Context, src: File, tree: Uri, fileName: String = src.name): String {
        // Only text after the last dot counts as the extension, lowercased, and safeName touches
        // the base alone, so "My:Song.MP3" is saved as "My_Song.mp3".
        val ext = fileName.substringAfterLast('.', "").lowercase()
        val base = safeName(fileName.substringBeforeLast('.'))
        val name = if (ext.isEmpty()) base else "$base.$ext"
        val mime = when (ext) {
            "mp3" -> "audio/mpeg"; "mp4" -> "video/mp4"; else -> "application/octet-stream"
        }
        val doc = DocumentsContract.createDocument(ctx.contentResolver, folderDoc(tree), mime, name)
            ?: throw IllegalStateException("Не може да се създаде файл в папката")
        ctx.contentResolver.openOutputStream(doc)!!.use { out ->
            src.inputStream().use { it.copyTo(out, 65536) }
        }
        return "${folderName(ctx, tree)}/$name"
    }

    /** Копира входящ файл в кеша. */
    fun copyToCache(ctx: Context, uri: Uri): File {
        var fname = "song.mp3"
        ctx.contentResolver.query(
            uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null,
        )?.use { c -> if (c.moveToFirst()) c.getString(0)?.let { fname = it } }
        // The folder is wiped on every call, so only the latest copy survives and any File
        // returned earlier is gone.
        val out = File(ctx.cacheDir, "local").apply { deleteRecursively(); mkdirs() }
        val f = File(out, safeName(fname))
        ctx.contentResolver.openInputStream(uri)!!.use { input -> f.outputStream().use { input.copyTo(it) } }
        return f
    }

    /** Добавя MP3 като мелодия на системата; връща URI-то за рингтона. */
    fun addRingtone(ctx: Context, src: File, fileName: String, type: Int): Uri {
        val res = ctx.contentResolver
        // Yields a single ".mp3" suffix for both "tune.mp3" and "tune", each becoming "tune.mp3".
        val dn = safeName(fileName.removeSuffix(".mp3")) + ".mp3"
        val subdir = when (type) {
            RingtoneManager.TYPE_NOTIFICATION -> Environment.DIRECTORY_NOTIFICATIONS
            RingtoneManager.TYPE_ALARM -> Environment.DIRECTORY_ALARMS
            else -> Environment.DIRECTORY_RINGTONES
        }
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, dn)
            put(MediaStore.MediaColumns.TITLE, dn.removeSuffix(".mp3"))
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE)
            put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION)
            put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM)
            put(MediaStore.Audio.Media.IS_MUSIC, false)
        }
        // From Android 10 the entry is placed by relative path and written while IS_PENDING is 1,
        // and is published only after the copy by setting it back to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, "$subdir/BasiKefa")
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1)
            val uri = res.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), cv)
                ?: throw IllegalStateException("Не може да се създаде мелодията")
            res.openOutputStream(uri)!!.use { out -> src.inputStream().use { it.copyTo(out) } }
            cv.clear(); cv.put(MediaStore.MediaColumns.IS_PENDING, 0)
            res.update(uri, cv, null, null)
            return uri
        }
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStoragePublicDirectory(subdir), "BasiKefa")
        dir.mkdirs()
        val f = File(dir, dn)
        src.copyTo(f, overwrite = true)
        cv.put(MediaStore.MediaColumns.DATA, f.absolutePath)
        val coll = MediaStore.Audio.Media.getContentUriForPath(f.absolutePath)
            ?: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // Deleting any existing row for the same path before inserting stops repeated saves under
        // one name from piling up duplicate media entries.
        res.delete(coll, "${MediaStore.MediaColumns.DATA}=?", arrayOf(f.absolutePath))
        return res.insert(coll, cv) ?: throw IllegalStateException("Не може да се създаде мелодията")
    }
}
