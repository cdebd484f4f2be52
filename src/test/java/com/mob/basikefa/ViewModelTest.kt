package com.mob.basikefa

import android.net.Uri
import android.os.Looper
import com.mob.basikefa.stubs.MediaSite
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The view model's refusals that the download and range jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vm = MainViewModel(app)

    @Test
    fun download_asksForALinkThenForAFolder() {
        vm.download(Formats.genericMp4())
        assertEquals("Постави линк първо", vm.state.value.message)
        vm.setUrl("no link")
        vm.download(Formats.genericMp4())
        assertEquals("Избери папка", vm.state.value.message)
    }

    @Test
    fun setRange_clampsToTheTrackAndRefusesUnderHalfASecond() {
        val f = File(app.filesDir, "song.mp3")
        URL(MediaSite.url("song.mp3")).openStream().use { i -> f.outputStream().use { i.copyTo(it) } }
        vm.openLocal(Uri.fromFile(f))
        while (vm.state.value.track == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val dur = vm.state.value.track!!.durationMs
        vm.setRange(-500, dur + 5000)
        assertEquals(0L to dur, vm.state.value.run { startMs to endMs })
        vm.setRange(1000, 1400)
        vm.setRange(5000, 1000)
        assertEquals(0L to dur, vm.state.value.run { startMs to endMs })
    }
}
