// Stand-in for the phone's media decoder: MediaMetadataRetriever and MediaPlayer learn a file's
// real duration, measured with the host's ffmpeg (one byte per millisecond of 1 kHz 8-bit mono).
package com.mob.basikefa.stubs

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

fun measureMs(path: String): Long {
    val p = ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-i", path, "-ac", "1", "-ar", "1000", "-f", "u8", "-")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    return p.inputStream.use { it.readAllBytes().size.toLong() }.also { p.waitFor() }
}

@Implements(MediaMetadataRetriever::class)
class MeasuredRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, measureMs(path).toString())
        super.setDataSource(path)
    }
}

@Implements(MediaPlayer::class)
class MeasuredPlayer : ShadowMediaPlayer() {
    @Implementation
    override fun setDataSource(path: String) {
        addMediaInfo(DataSource.toDataSource(path), MediaInfo(measureMs(path).toInt(), 0))
        super.setDataSource(path)
    }
}
