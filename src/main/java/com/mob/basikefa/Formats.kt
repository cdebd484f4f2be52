/*
 * Turns a media metadata JSON object into the audio and video download choices a user can pick,
 * and formats byte counts for display. Each choice carries a list of downloader flag pairs built
 * by the private mp3, audio, mp4 and mkv helpers. fromJson reads each format entry into a
 * FormatInfo with a size taken from filesize, then filesize_approx, then tbr times duration. From
 * those entries it picks the best audio-only entries and builds one video row per distinct height.
 * genericAudio and genericVideo give fixed lists when no metadata is available, and the object
 * holds no state between calls.
 */
package com.mob.basikefa

import org.json.JSONArray
import org.json.JSONObject

/**
 * Генерира форматните опции:
 *  - аудио: mp3 320/192/128, m4a, opus, flac, wav
 *  - видео: mp4 1080/720/480/360, mkv "най-високо качество"
 */
object Formats {

    // ---------------- аудио ----------------

    private fun mp3(kbps: Int) = listOf(
        "-f" to "bestaudio/best", "-x" to null,
        "--audio-format" to "mp3", "--audio-quality" to "${kbps}K",
    )

    /**
     * Pairs "-x" with a null value, unlike "-f" and "--audio-format", which carry strings; the
     * selector defaults to the best audio, then the best overall.
     */
    private fun audio(format: String, selector: String = "bestaudio/best") =
        listOf("-f" to selector, "-x" to null, "--audio-format" to format)

    /**
     * The selector tries avc1 video plus m4a audio at or below h, then a single mp4 file, then any
     * video plus audio, then anything up to h, and finally plain best.
     */
    private fun mp4(h: Int) = listOf(
        "-f" to "bestvideo[height<=$h][vcodec^=avc1]+bestaudio[ext=m4a]/" +
            "best[height<=$h][ext=mp4]/bestvideo[height<=$h]+bestaudio/best[height<=$h]/best",
        "--merge-output-format" to "mp4",
    )

    /**
     * A null h drops every height limit, which the static "best quality" row relies on.
     */
    private fun mkv(h: Int?) = listOf(
        "-f" to (if (h != null) "bestvideo[height<=$h]+bestaudio/best[height<=$h]/best"
                 else "bestvideo+bestaudio/best"),
        "--merge-output-format" to "mkv",
    )

    // Оценка на размера от битрейта. При неизвестна продължителност – null.
    private fun est(durSec: Double, kbps: Int): Long? =
        if (durSec > 0) (durSec * kbps * 1000 / 8).toLong() else null

    // Статичен списък аудио опции; за m4a/opus може да се подаде реален размер.
    fun genericAudio(dur: Double = 0.0, m4a: Long? = null, opus: Long? = null): List<FormatOption> = listOf(
        FormatOption("mp3_320", Kind.AUDIO, "MP3", "320 kbps", est(dur, 320), mp3(320)),
        FormatOption("mp3_192", Kind.AUDIO, "MP3", "192 kbps", est(dur, 192), mp3(192)),
        FormatOption("mp3_128", Kind.AUDIO, "MP3", "128 kbps", est(dur, 128), mp3(128)),
        FormatOption("m4a", Kind.AUDIO, "M4A", "AAC · оригинал", m4a ?: est(dur, 130),
            audio("m4a", "bestaudio[ext=m4a]/bestaudio/best")),
        FormatOption("opus", Kind.AUDIO, "OPUS", "най-малък", opus ?: est(dur, 128),
            audio("opus", "bestaudio[acodec^=opus]/bestaudio/best")),
        FormatOption("flac", Kind.AUDIO, "FLAC", "без загуба", est(dur, 900), audio("flac")),
        FormatOption("wav", Kind.AUDIO, "WAV", "некомпресиран", est(dur, 1411), audio("wav")),
    )

    /**
     * first would throw if no key matched, but genericVideo always builds mp4_720 from its fixed
     * height list.
     */
    fun genericMp4(): FormatOption = genericVideo().first { it.key == "mp4_720" }

    fun genericVideo(): List<FormatOption> = listOf(1080, 720, 480, 360).map { h ->
        FormatOption("mp4_$h", Kind.VIDEO, "MP4", "до ${h}p", null, mp4(h), height = h)
    } + FormatOption("mkv_best", Kind.VIDEO, "MKV", "най-високо качество", null,
        mkv(null), note = "VP9/AV1 – може да не върви в кола")

    // ---------------- от метаданни ----------------

    private fun JSONObject.str(k: String): String = if (!isNull(k)) optString(k, "") else ""

    /**
     * A missing key yields 0.0, and a NaN value is also turned into 0.0, so later "> 0" checks
     * treat both as unknown.
     */
    private fun JSONObject.num(k: String): Double {
        val d = optDouble(k, 0.0)
        return if (!d.isNaN()) d else 0.0
    }

    fun fromJson(j: JSONObject): MediaInfo {
        val dur = j.num("duration")
        val fmts = j.optJSONArray("formats") ?: JSONArray()
        val flist = mutableListOf<FormatInfo>()
        for (i in 0 until fmts.length()) {
            val f = fmts.optJSONObject(i) ?: continue
            val ext = f.str("ext")
            if (ext == "mhtml") continue
            val tbr = f.num("tbr")
            // Size falls back in order: exact filesize, then filesize_approx, then tbr (kbps) ×
            // 1000 / 8 × duration; for example, 1000 kbps over 60 s gives 7,500,000 bytes.
            var size = f.optLong("filesize", 0).takeIf { it > 0 }
            if (size == null) {
                size = f.optLong("filesize_approx", 0).takeIf { it > 0 }
                if (size == null && tbr > 0 && dur > 0) size = (tbr * 1000 / 8 * dur).toLong()
            }
            flist += FormatInfo(ext, f.str("vcodec"), f.str("acodec"),
                f.optInt("width", 0), f.optInt("height", 0), tbr, f.num("abr"), size)
        }

        // най-доброто аудио (само аудио профили)
        val audioOnly = flist.filter {
            (it.videoCodec == "none" || it.videoCodec.isEmpty()) && it.audioCodec.isNotEmpty() && it.audioCodec != "none"
        }
        // Ranking by the larger of abr and tbr still orders entries that report only one of the
        // two.
        val bestAudio = audioOnly.maxByOrNull { maxOf(it.abr, it.tbr) }
        val bestM4a = audioOnly.filter { it.ext == "m4a" }.maxByOrNull { maxOf(it.abr, it.tbr) }
        val bestOpus = audioOnly.filter { it.audioCodec.startsWith("opus") }.maxByOrNull { maxOf(it.abr, it.tbr) }

        // Профили с видео и известна височина.
        val vh = flist.filter { it.videoCodec.isNotEmpty() && it.videoCodec != "none" && it.height > 0 }

        // Размер на аудиото, добавян към видео без звук: bestM4a, иначе bestAudio.
        val dashA = (bestM4a ?: bestAudio)?.size ?: 0L

        // По един ред на уникална резолюция, от най-високата надолу. Ако няма
        // avc1 профил за тази резолюция, се дава MKV ред.
        val videoOptions = mutableListOf<FormatOption>()
        // Heights are deduplicated and walked from highest to lowest, so the rows come out in
        // descending resolution.
        for (h in vh.map { it.height }.distinct().sortedDescending()) {
            // avc1 профилите на тази резолюция; взема се този с най-висок tbr.
            val mp4c = vh.filter { it.height == h && it.videoCodec.startsWith("avc1") }
            val mp4f = mp4c.maxByOrNull { it.tbr }
            val opt = if (mp4f != null) {
                // Профил без звук: добавя се размерът на аудиото; иначе то вече е включено.
                val addedAudio = if (mp4f.audioCodec == "none" || mp4f.audioCodec.isEmpty()) {
                    // dashA is 0 when no audio-only entry was found or it has no size, so the
                    // estimate then covers video only.
                    dashA
                } else {
                    0L
                }
                // A null video size stays null instead of becoming just the audio size; for
                // example, 50,000,000 + 3,000,000 gives 53,000,000.
                FormatOption(
                    "mp4_$h", Kind.VIDEO, "MP4",
                    "${h}p · ${mp4f.width}×${mp4f.height}",
                    mp4f.size?.plus(addedAudio),
                    mp4(h),
                    height = h,
                )
            } else {
                // Най-добрият профил по tbr на тази резолюция, с каквото и да е кодиране.
                val mkvf = vh.filter { it.height == h }.maxBy { it.tbr }
                // maxBy cannot fail here because h came from vh; the estimate adds bestAudio's
                // size, not dashA.
                FormatOption(
                    "mkv_$h", Kind.VIDEO, "MKV",
                    "${h}p · ${mkvf.width}×${mkvf.height}",
                    mkvf.size?.plus(bestAudio?.size ?: 0L),
                    mkv(h),
                    height = h,
                    note = "VP9/AV1 – може да не върви в кола",
                )
            }
            videoOptions += opt
        }

        // Без видео опции: статичният списък само ако изобщо няма формати.
        val video = videoOptions.ifEmpty { if (flist.isEmpty()) genericVideo() else emptyList() }
        // An empty title falls back to "Без име", while a missing uploader or thumbnail becomes
        // null rather than an empty string.
        return MediaInfo(
            title = j.str("title").ifEmpty { "Без име" },
            uploader = j.str("uploader").takeIf { it.isNotEmpty() },
            durationSec = dur,
            thumbnail = j.str("thumbnail").takeIf { it.isNotEmpty() },
            audio = genericAudio(dur, bestM4a?.size, bestOpus?.size),
            video = video,
        )
    }

    /**
     * Uses decimal units: 7,200,000 gives "~7 MB" and 999,999 gives "~999 KB", while null or
     * non-positive values give an empty string.
     */
    fun sizeText(b: Long?): String =
        if (b != null && b > 0L) {
            when {
                b >= 1_000_000_000L -> "~%.1f GB".format(b / 1E09)
                b >= 1_000_000L -> "~${(b / 1E06).toInt()} MB"
                else -> "~${(b / 1000.0).toInt()} KB"
            }
        } else {
            ""
        }

    /**
     * Codec fields are "" when the key is absent or null and "none" when the source says so, which
     * is why the filters above check both values.
     */
    private class FormatInfo(
        val ext: String, val videoCodec: String, val audioCodec: String,
        val width: Int, val height: Int, val tbr: Double, val abr: Double, val size: Long?,
    )
}
