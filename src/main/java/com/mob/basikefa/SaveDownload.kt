/*
 * Copies a downloaded cache file into the chosen folder tree, off the main thread.
 */
package com.mob.basikefa

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.saveDownload(file: File, tree: Uri) =
    withContext(Dispatchers.IO) { Storage.saveToTree(app, file, tree) }
