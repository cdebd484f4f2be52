/*
 * Reads a file's duration in milliseconds from its metadata, returning 0 when it is missing or not
 * a number. The retriever is always released.
 */
package com.mob.basikefa

import android.media.MediaMetadataRetriever
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun trackDuration(file: File): Long = withContext(Dispatchers.IO) {
    MediaMetadataRetriever().run {
        try {
            setDataSource(file.absolutePath)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } finally { release() }
    }
}
