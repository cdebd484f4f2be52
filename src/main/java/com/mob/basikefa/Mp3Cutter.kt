/*
 * Cuts an MP3 by time without re-encoding. cut loads the whole file and copies any leading ID3v2
 * tag unchanged. It then walks the frames with parseFrame, adds each frame's duration to a running
 * clock, and copies the frames that overlap the requested window. The first parsed frame is
 * dropped when isInfoFrame finds a Xing or Info marker in it. Bytes that do not start a valid
 * Layer III header are skipped one at a time.
 */
package com.mob.basikefa

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

// Прерязва MP3 БЕЗ прекодиране, директно по MPEG audio frames.
// Вади кадрите, чиято времева позиция попада в [startMs, endMs].
// Пропуска първия кадър, ако е "Xing/Info" кадър.
object Mp3Cutter {

    private val BITRATES_V1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0)
    private val BITRATES_V2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0)
    private val RATES_V1 = intArrayOf(44100, 48000, 32000)
    private val RATES_V2 = intArrayOf(22050, 24000, 16000)
    private val RATES_V25 = intArrayOf(11025, 12000, 8000)

    private class Frame(val length: Int, val durationMs: Double)

    // Пробва да разпознае MPEG audio frame на позиция p.
    private fun parseFrame(d: ByteArray, p: Int): Frame? {
        if (p + 4 > d.size) return null
        val b0 = d[p].toInt() and 0xFF
        val b1 = d[p + 1].toInt() and 0xFF
        val b2 = d[p + 2].toInt() and 0xFF
        // Requires the 11-bit frame sync: 0xFF, then the top three bits of the next byte set.
        if (b0 != 0xFF || (b1 and 0xE0) != 0xE0) return null
        val version = (b1 shr 3) and 0x3
        val layer = (b1 shr 1) and 0x3
        if (version == 0x1 || layer != 0x1) return null // само Layer III, без резервираната версия
        val bitrateIdx = (b2 shr 4) and 0xF
        val sampleIdx = (b2 shr 2) and 0x3
        if (bitrateIdx == 0 || bitrateIdx == 15 || sampleIdx == 0x3) return null
        val padding = (b2 shr 1) and 0x1
        val isV1 = version == 0x3
        val bitrate = (if (isV1) BITRATES_V1 else BITRATES_V2)[bitrateIdx] * 1000
        val sampleRate = when (version) {
            0x3 -> RATES_V1[sampleIdx]
            0x2 -> RATES_V2[sampleIdx]
            else -> RATES_V25[sampleIdx]
        }
        val samples = if (isV1) 1152 else 576
        val coeff = if (isV1) 144 else 72
        // Integer division truncates: MPEG1 at 128 kbps and 44100 Hz gives 144*128000/44100 = 417
        // bytes plus padding, and the frame lasts 1152*1000/44100 ≈ 26.12 ms.
        val length = coeff * bitrate / sampleRate + padding
        if (length < 4) return null
        return Frame(length, samples * 1000.0 / sampleRate)
    }

    // Търси маркер "Xing" или "Info" в тялото на кадъра.
    private fun isInfoFrame(d: ByteArray, p: Int, len: Int): Boolean {
        // The upper bound keeps k+3 inside both the frame and the array; an empty range just
        // returns false.
        for (k in (p + 4)..(minOf(p + len, d.size) - 4)) {
            if ((d[k].toInt() == 0x58 && d[k + 1].toInt() == 0x69 && d[k + 2].toInt() == 0x6E && d[k + 3].toInt() == 0x67) ||
                (d[k].toInt() == 0x49 && d[k + 1].toInt() == 0x6E && d[k + 2].toInt() == 0x66 && d[k + 3].toInt() == 0x6F)
            ) return true
        }
        return false
    }

    fun cut(input: File, output: File, startMs: Long, endMs: Long) {
        require(endMs > startMs) { "Краят трябва да е след началото" }
        val d = input.readBytes()
        var pos = 0

        // Прескочи ID3v2 таг, ако го има.
        if (d.size > 10 && d[0].toInt() == 0x49 && d[1].toInt() == 0x44 && d[2].toInt() == 0x33) {
            // The tag size is synchsafe, with seven bits per byte, and excludes the 10-byte
            // header; a set footer flag adds 10 more, and the result is clamped to the file
            // length.
            val size = ((d[6].toInt() and 0x7F) shl 21) or ((d[7].toInt() and 0x7F) shl 14) or
                    ((d[8].toInt() and 0x7F) shl 7) or (d[9].toInt() and 0x7F)
            val footer = if ((d[5].toInt() and 0x10) != 0) 10 else 0
            pos = minOf(10 + size + footer, d.size)
        }

        var t = 0.0
        var firstAudio = true
        var written = 0

        BufferedOutputStream(FileOutputStream(output), DEFAULT_BUFFER_SIZE).use { out ->
            if (pos > 0) out.write(d, 0, pos) // запази ID3 тага

            while (pos < d.size) {
                val fr = parseFrame(d, pos)
                if (fr == null) {
                    pos++            // не е кадър на тази позиция — търси нататък байт по байт
                    continue
                }
                // A truncated last frame ends the scan instead of being written partially.
                if (pos + fr.length > d.size) break

                // Xing/Info кадърът не е аудио — не го броим нито пишем.
                if (firstAudio) {
                    firstAudio = false
                    if (isInfoFrame(d, pos, fr.length)) {
                        pos += fr.length
                        continue
                    }
                }

                val tStart = t
                val tEnd = t + fr.durationMs
                // Keeps any frame that overlaps the window. With 26.12 ms frames and startMs 100,
                // the frame spanning 78.4 to 104.5 ms is included, so the cut may start slightly
                // early.
                if (tEnd > startMs && tStart < endMs) {
                    out.write(d, pos, fr.length)
                    written++
                }
                t = tEnd
                pos += fr.length
                if (t >= endMs) break
            }
        }

        // If no frame was copied, the partly written file, possibly holding only the ID3 tag, is
        // deleted before throwing IllegalStateException.
        if (written == 0) {
            output.delete()
            error("Не открих MP3 аудио в избрания участък")
        }
    }
}
