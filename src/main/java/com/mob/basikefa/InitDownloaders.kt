/*
 * Initialises the yt-dlp and FFmpeg libraries with the application on the IO dispatcher.
 */
package com.mob.basikefa

import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.initDownloaders() = withContext(Dispatchers.IO) {
    YoutubeDL.getInstance().init(app)
    FFmpeg.getInstance().init(app)
}
