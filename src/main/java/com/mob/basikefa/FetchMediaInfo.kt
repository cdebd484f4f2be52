/*
 * Asks yt-dlp for the JSON of one URL, ignoring playlists, and builds MediaInfo from it. The
 * process runs under INFO_ID so that setUrl can destroy it. Output before the first brace is
 * skipped.
 */
package com.mob.basikefa

import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun fetchMediaInfo(url: String): MediaInfo =
    withContext(Dispatchers.IO) {
        val r = YoutubeDLRequest(url).apply {
            addOption("--no-playlist")
            addOption("--dump-single-json")
            addOption("--no-warnings")
        }
        val raw = YoutubeDL.getInstance().execute(r, MainViewModel.INFO_ID).out
        Formats.fromJson(JSONObject(raw.substring(raw.indexOf('{'))))
    }
