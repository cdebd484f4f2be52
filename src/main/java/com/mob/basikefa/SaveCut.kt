/*
 * Cuts the track's range into a fresh cache file and copies it to the chosen folder tree. It
 * returns the saved name and the cache file.
 */
package com.mob.basikefa

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.saveCut(track: Track, state: UiState, tree: Uri, name: String):
        Pair<String, File> = withContext(Dispatchers.IO) {
    val dir = File(app.cacheDir, "cut").apply { deleteRecursively(); mkdirs() }
    val cut = File(dir, "cut.mp3")
    Mp3Cutter.cut(track.file, cut, state.startMs, state.endMs)
    Storage.saveToTree(app, cut, tree, name) to cut
}
