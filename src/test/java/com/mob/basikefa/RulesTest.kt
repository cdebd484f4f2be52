package com.mob.basikefa

import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The rules that the jobs rest on: formats, sizes, times, the MP3 cut and file names. */
class RulesTest {
    private fun info(vararg formats: String) =
        Formats.fromJson(JSONObject("""{"title":"t","duration":60,"formats":[${formats.joinToString(",")}]}"""))

    @Test
    fun fromJson_mp4RowAddsTheAudio_otherCodecsGiveMkvWithItsNote() {
        val i = info(
            """{"ext":"m4a","vcodec":"none","acodec":"mp4a.40.2","abr":128,"filesize":200}""",
            """{"ext":"mp4","vcodec":"avc1.4d401f","acodec":"none","height":720,"width":1280,"tbr":900,"filesize":1000}""",
            """{"ext":"webm","vcodec":"vp9","acodec":"none","height":1080,"width":1920,"tbr":2000,"filesize_approx":3000}""",
        )
        val (mkv, mp4) = i.video
        assertEquals(listOf("mkv_1080", "MKV", "1080p · 1920×1080", 3200L), listOf(mkv.key, mkv.label, mkv.detail, mkv.sizeBytes))
        assertEquals("VP9/AV1 – може да не върви в кола", mkv.note)
        assertEquals(listOf("mp4_720", 720, 1200L), listOf(mp4.key, mp4.height, mp4.sizeBytes))
        assertNull(mp4.note)
        assertEquals(mp4, i.quickMp4)
        assertEquals(200L, i.audio.single { it.key == "m4a" }.sizeBytes)
        assertEquals("mp3_320", i.quickMp3.key)
    }

    @Test
    fun fromJson_sizeFromBitrate_andGenericRowsOnlyWithoutFormats() {
        val i = info("""{"ext":"webm","vcodec":"none","acodec":"opus","abr":100,"tbr":100}""")
        assertEquals(750_000L, i.audio.single { it.key == "opus" }.sizeBytes)
        assertEquals(emptyList<FormatOption>(), i.video)
        assertEquals(Formats.genericVideo(), info().video)
        assertEquals(listOf("MP3", "MP3", "MP3", "M4A", "OPUS", "FLAC", "WAV"), info().audio.map { it.label })
    }

    @Test
    fun sizeText() {
        assertEquals("", Formats.sizeText(null))
        assertEquals("", Formats.sizeText(0))
        assertEquals("~2 MB", Formats.sizeText(2_500_000))
        assertEquals("~999 KB", Formats.sizeText(999_999))
        assertEquals("~%.1f GB".format(1.5), Formats.sizeText(1_500_000_000))
    }

    @Test
    fun parseTimeAndFormats() {
        val parsed = listOf("1:23.5", "1.23", "83,5", "5", "1:02:05", "", "abc", "-1", "1:2:3:4").map(::parseTime)
        assertEquals(listOf(83_500L, 83_000L, 83_500L, 5_000L, 3_725_000L, null, null, null, null), parsed)
        assertEquals("1:23.5", fmt(83_500))
        assertEquals("1:02:05", fmtDuration(3725.0))
        assertEquals("1:05", fmtDuration(65.9))
        assertEquals("1.23", fileTime(83_500))
    }

    // MPEG-1 Layer III, 128 kbps, 44.1 kHz: 417-byte frames of 26.1 ms.
    private fun frame(fill: Int, marker: String = "") =
        (byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0) + marker.toByteArray()).copyOf(417)
            .also { if (marker.isEmpty()) it.fill(fill.toByte(), 4) }

    private val id3 = byteArrayOf(0x49, 0x44, 0x33, 3, 0, 0, 0, 0, 0, 6) + "TAGTAG".toByteArray()
    private val mp3 = File(Files.createTempDirectory("mp3").toFile(), "in.mp3").apply {
        writeBytes(id3 + frame(0, "\u0000\u0000Xing") + (0 until 100).map { frame(it) }.reduce(ByteArray::plus))
    }

    @Test
    fun cut_keepsTheTagSkipsTheInfoFrameAndKeepsOverlappingFrames() {
        val out = File(mp3.parentFile, "out.mp3")
        Mp3Cutter.cut(mp3, out, 30, 100)
        // 30..100 ms overlaps frames 1 to 3 (26.1 to 104.5 ms).
        assertArrayEquals(id3 + frame(1) + frame(2) + frame(3), out.readBytes())
    }

    @Test
    fun cut_failsAndLeavesNoFileWhenNothingIsInRange() {
        val out = File(mp3.parentFile, "out.mp3")
        assertThrows(IllegalStateException::class.java) { Mp3Cutter.cut(mp3, out, 10_000, 20_000) }
        assertFalse(out.exists())
        assertThrows(IllegalArgumentException::class.java) { Mp3Cutter.cut(mp3, out, 500, 500) }
    }

    @Test
    fun safeName() {
        assertEquals("a_b_c_ d_", Storage.safeName(" a/b:c? d\n"))
        assertEquals("BasiKefa", Storage.safeName("  "))
        assertEquals(150, Storage.safeName("x".repeat(200)).length)
    }
}
