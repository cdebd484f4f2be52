// The phone's part under Robolectric, for the start and the tests: yt-dlp's native binaries
// (stubs/native), the documents provider over a fresh folder, and the media site. The media
// shadows are switched on in robolectric.properties.
package com.mob.basikefa.stubs

import android.Manifest
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class Phone : ExternalResource() {
    override fun before() {
        // A phone runs one application a process; here each test has its own, and the view model
        // factory would keep the first.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // On a phone the system points nativeLibraryDir at the installed app's extracted
        // libraries; here it is set to the local stubs/native folder, so the native binaries are
        // loaded from disk.
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("stubs/native").absolutePath
        FolderProvider.root = Files.createTempDirectory("phone").toFile()
        File(FolderProvider.root, "Music").mkdirs()
        Robolectric.buildContentProvider(FolderProvider::class.java).create(ProviderInfo().apply {
            authority = FolderProvider.AUTHORITY
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        })
    }

    /** The folder on disk behind a picked path. */
    fun file(path: String) = File(FolderProvider.root, path)

    /** What the folder picker gives for a path. */
    fun tree(path: String): Uri = DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "primary:$path")

    /** What the file picker gives for a path. */
    fun document(path: String): Uri = DocumentsContract.buildDocumentUri(FolderProvider.AUTHORITY, "primary:$path")

    fun url(name: String, slow: Boolean = false) = MediaSite.url(name, slow)
}
