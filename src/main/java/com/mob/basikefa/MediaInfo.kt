/*
 * Holds a media item's metadata and format lists, and picks the quick MP3 and MP4 defaults from
 * them.
 */
package com.mob.basikefa

data class MediaInfo(
    val title: String,
    val uploader: String?,
    val durationSec: Double,
    val thumbnail: String?,
    val audio: List<FormatOption>,
    val video: List<FormatOption>
) {
    /**
     * Throws if no audio option has the key mp3_320.
     */
    val quickMp3: FormatOption get() = audio.first { it.key == "mp3_320" }
    val quickMp4: FormatOption
        get() = video.firstOrNull { it.label == "MP4" && it.height in 1..720 }
            ?: video.lastOrNull { it.label == "MP4" }
            ?: Formats.genericMp4()
}
