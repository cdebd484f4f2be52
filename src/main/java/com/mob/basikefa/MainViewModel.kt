/*
 * Holds one UI state flow and drives downloading, previewing and cutting audio around it. Every
 * action changes UiState through _state.update; long work runs in viewModelScope and blocking
 * calls move to Dispatchers.IO. setUrl analyses a link, and download fetches the file into the
 * cache and copies it to the chosen folder. MP3 results and opened local files become the current
 * track, whose range is edited by the setRange family, heard through one lazily created
 * MediaPlayer and cut by saveCut. ensureInit runs before each yt-dlp request. Top-level helpers
 * format and parse the times that are shown and typed.
 */
package com.mob.basikefa

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Truncates to tenths: 83500 gives t = 835, which prints as 1 minute, 23 s, 5 tenths, "1:23.5".
 * Minutes never wrap into hours.
 */
fun fmt(ms: Long): String {
    val t = ms / 100
    return "%d:%02d.%d".format(t / 600, t / 10 % 60, t % 10)
}

/**
 * Drops fractional seconds and adds an hour field only from 3600 s: 3725.9 becomes 3725,
 * "1:02:05", while 125.0 becomes "2:05".
 */
fun fmtDuration(sec: Double): String {
    val s = sec.toLong()
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}
/**
 * Whole minutes and seconds joined by a dot, e.g. 83500 gives "1.23". parseTime reads this form
 * back as 1:23 through its regex.
 */
internal fun fileTime(ms: Long): String {
    val s = ms / 1000
    return "%d.%02d".format(s / 60, s % 60)
}

// Парсва 1:23.5, 1:05, 83.5, 5 → ms. null при невалиден вход.
fun parseTime(text: String): Long? {
    // A comma counts as a decimal point, so "1:23,5" parses like "1:23.5".
    val s0 = text.trim().replace(',', '.')
    if (s0.isEmpty()) return null
    // Without a colon, m.ss or "m ss" with exactly two second digits and an optional tenth becomes
    // m:ss: "1.23.5" becomes "1:23.5". "83.5" has one digit after the dot, so it stays as seconds.
    val s = if (':' in s0) s0 else Regex("""^(\d+)[. ](\d{2})(\.\d)?$""").find(s0)
        ?.let { val (m, se, f) = it.destructured; "$m:$se$f" } ?: s0
    val parts = s.split(':')
    // At most hours, minutes and seconds are accepted.
    if (parts.size > 3) return null
    var sec = 0.0
    // Base-60 accumulation: "1:23.5" gives 1×60 + 23.5 = 83.5 s. An empty, non-numeric or negative
    // part returns null. Fields are not range-checked, so "1:75" gives 135 s.
    for (p in parts) { sec = sec * 60 + (p.toDoubleOrNull()?.takeIf { it >= 0 } ?: return null) }
    // 83.5 s gives 83500 ms; anything below a millisecond is truncated.
    return (sec * 1000).toLong()
}

class MainViewModel(internal val app: Application) : AndroidViewModel(app) {

    /**
     * Keeps the folder URI, the ask-folder choice and the time of the last yt-dlp update.
     */
    private val prefs = app.getSharedPreferences("basikefa", Context.MODE_PRIVATE)

    /**
     * Starts from the saved folder, so a previous choice survives a restart; askFolder defaults to
     * true.
     */
    private val _state = MutableStateFlow(
        UiState(
            folderUri = prefs.getString("folder", null),
            folderName = prefs.getString("folder", null)?.let { Storage.folderName(app, Uri.parse(it)) },
            askFolder = prefs.getBoolean("ask_folder", true),
        )
    )
    val state = _state.asStateFlow()

    /**
     * Serialises ensureInit, so concurrent analysis and download initialise the libraries once and
     * don't run its update check in parallel.
     */
    private val initLock = Mutex()
    /**
     * Set only after initDownloaders returns, so a failed init is tried again on the next call.
     */
    private var initialized = false
    /**
     * The pending or running URL analysis, replaced on every setUrl.
     */
    private var analyzeJob: Job? = null
    /**
     * Raised by cancelDownload so the failing fetch is reported as interrupted instead of as an
     * error, and is not retried.
     */
    private var cancelled = false

    /**
     * message holds at most one pending notice: toast replaces one that is still unread, and
     * consumeMessage clears it.
     */
    fun consumeMessage() = _state.update { it.copy(message = null) }
    private fun toast(m: String) = _state.update { it.copy(message = m) }

    /** Инициализира yt-dlp веднъж и го обновява, ако последното обновяване е по-старо от денонощие. */
    private suspend fun ensureInit(): Unit = initLock.withLock {
        // If init throws, initialized stays false and the exception reaches the caller.
        if (!initialized) {
            initDownloaders()
            initialized = true
        }
        // Without a stored time the age equals the current epoch time, so the first call triggers
        // an update.
        val updAge = System.currentTimeMillis() - prefs.getLong("ytdlp_updated", 0L)
        if (updAge > DAY) {
            val prev = _state.value.status
            _state.update { it.copy(status = "Обновявам yt-dlp…") }
            // A failed update is swallowed and leaves the timestamp unwritten, so the next
            // ensureInit tries again.
            runCatching { doUpdate() }
            // Puts back whatever status was shown before the update message.
            _state.update { it.copy(status = prev) }
        }
    }

    /**
     * Writes the update time only after updateYoutubeDL returns without throwing, and hands its
     * status to updateYtDlp.
     */
    private suspend fun doUpdate(): YoutubeDL.UpdateStatus? = withContext(Dispatchers.IO) {
        val st = YoutubeDL.getInstance().updateYoutubeDL(app, YoutubeDL.UpdateChannel.NIGHTLY)
        prefs.edit().putLong("ytdlp_updated", System.currentTimeMillis()).apply()
        st
    }

    /**
     * Any edit clears the old info and stops the previous analysis, including its yt-dlp process
     * found by INFO_ID.
     */
    fun setUrl(u: String) {
        _state.update { it.copy(url = u, info = null) }
        analyzeJob?.cancel()
        runCatching { YoutubeDL.getInstance().destroyProcessById(INFO_ID) }
        val clean = u.trim()
        // Only text starting with http is analysed.
        if (!clean.startsWith("http")) return
        analyzeJob = viewModelScope.launch {
            // Debounce: typing again within 500 ms cancels this job before any work starts.
            delay(500)
            _state.update { it.copy(analyzing = true) }
            try {
                ensureInit()
                val info = fetchMediaInfo(clean)
                // Drops the result if the field changed meanwhile, so a late answer is not shown
                // for a newer URL.
                if (_state.value.url.trim() == clean) _state.update { it.copy(info = info) }
            } catch (e: CancellationException) {
                // Cancellation must propagate so the job ends; any other failure just leaves info
                // empty.
                throw e
            } catch (_: Exception) {
                // Грешките при анализа се пренебрегват.
            } finally {
                // Clears the analysing flag on success, failure and cancellation alike.
                _state.update { it.copy(analyzing = false) }
            }
        }
    }

    // ---------- Папка ----------
    fun setFolder(uri: Uri) {
        // Stored as a string; the display name is resolved again through Storage.folderName.
        prefs.edit().putString("folder", uri.toString()).apply()
        _state.update { it.copy(folderUri = uri.toString(), folderName = Storage.folderName(app, uri)) }
    }

    /** Запомня дали да се пита за папка. */
    fun setAskFolder(v: Boolean) {
        prefs.edit().putBoolean("ask_folder", v).apply()
        _state.update { it.copy(askFolder = v) }
    }

    // ---------- Сваляне ----------
    fun download(opt: FormatOption) {
        // Both a URL and a folder are required before any state is reset.
        val url = _state.value.url.trim()
        if (url.isEmpty()) { toast("Постави линк първо"); return }
        val folder = _state.value.folderUri?.let(Uri::parse)
        if (folder == null) { toast("Избери папка"); return }
        stopPreview() // спри прослушването преди сваляне
        // Cleared for each download so that an earlier cancel does not mark this one as
        // interrupted.
        cancelled = false
        val label = opt.label + " · " + opt.detail
        viewModelScope.launch {
            // progress -1 and etaSec -1 mean unknown. part restarts at 1, and the previous track
            // and cut are dropped.
            _state.update {
                it.copy(
                    busy = true,
                    downloading = label,
                    progress = -1f,
                    speed = null,
                    etaSec = -1L,
                    part = 1,
                    status = "Подготовка…",
                    track = null,
                    lastCut = null,
                    lastCutName = null,
                    ringtoneHint = null,
                )
            }
            try {
                ensureInit()
                // One retry: a 403 triggers a yt-dlp update and a second fetch, whose failure
                // propagates. Cancellations skip the retry.
                val cached: File = try {
                    fetch(url, opt)
                } catch (e: Exception) {
                    if (cancelled || e is CancellationException) throw e
                    val msg = e.message ?: ""
                    // Detection rests only on the text 403 appearing in the exception message.
                    if ("403" in msg) {
                        _state.update { it.copy(status = "YouTube отказа (403) – обновявам yt-dlp и опитвам пак…") }
                        doUpdate()
                        fetch(url, opt)
                    } else throw e
                }
                // Progress goes back to unknown while the file is copied into the folder.
                _state.update { it.copy(progress = -1f, speed = null, etaSec = -1L, status = "Записвам в папката…") }
                val name = saveDownload(cached, folder)
                // MP3 results stay in the cache as the current track for cutting; other files are
                // deleted once copied.
                if (cached.extension.equals("mp3", true)) {
                    loadTrack(cached)
                    _state.update { it.copy(status = "Запазено: $name\nМожеш да го отрежеш отделно.") }
                } else {
                    cached.delete()
                    _state.update { it.copy(status = "Запазено: $name") }
                }
                toast("Запазено: $name")
            } catch (e: CancellationException) {
                // Rethrown so the coroutine ends on cancellation; finally still clears busy.
                throw e
            } catch (e: Exception) {
                // Keeps the last non-blank line of the message, cut to 300 characters.
                val msg = e.message?.lines()?.lastOrNull { it.isNotBlank() } ?: e.toString()
                // A cancel makes the process fail, so cancelled decides between "interrupted" and
                // an error text.
                _state.update { it.copy(status = if (cancelled) "Прекъснато" else "Грешка: ${msg.take(300)}") }
            } finally {
                // Resets busy, the label and progress on every outcome.
                _state.update { it.copy(busy = false, downloading = null, progress = -1f) }
            }
        }
    }

    /**
     * Runs one blocking yt-dlp download into a fresh cache folder and returns the largest finished
     * file. Fixed options give single videos, current file times and embedded metadata; opt.args
     * adds the format-specific ones.
     */
    private suspend fun fetch(url: String, opt: FormatOption): File = withContext(Dispatchers.IO) {
        // Emptied on each call, so files left by an earlier download never compete in the final
        // pick.
        val dir = File(app.cacheDir, "dl").apply { deleteRecursively(); mkdirs() }
        val req = YoutubeDLRequest(url).apply {
            addOption("--no-playlist")
            addOption("--no-mtime")
            addOption("--embed-metadata")
            // Кратки имена на файловете.
            addOption("--trim-filenames", "120")
            // Output template: title plus extension inside the cache folder.
            addOption("-o", "${dir.absolutePath}/%(title)s.%(ext)s")
            // A null value adds a bare flag; otherwise option and value are passed together.
            for ((option, value) in opt.args) {
                if (value == null) addOption(option) else addOption(option, value)
            }
        }
        // Captures speeds such as "at 1.5MiB/s" or "at ~ 800KiB/s" from a progress line.
        val speedRe = Regex("""at\s+~?\s*([\d.]+\s*[KMG]i?B/s)""")
        // Blocks until the process ends; DL_ID lets cancelDownload destroy it. For the part
        // counter, 99.8 followed by 1.2 moves part from 1 to 2.
        YoutubeDL.getInstance().execute(req, DL_ID) { progress, eta, line ->
            _state.update { s ->
                // Нова част: прогресът започва отначало след почти завършена предишна.
                val part = if (progress in 0f..20f && s.progress >= 95f && s.progress < 100.1f) s.part + 1 else s.part
                // Keeps the last known speed when a line has none; "MiB/s" is shown as "MB/s".
                val spd = speedRe.find(line)?.groupValues?.get(1)?.replace("iB", "B") ?: s.speed
                // 100 % means the post-processing step, converting audio or assembling the video.
                // A negative progress keeps the current status.
                val st = when {
                    progress >= 100f -> if (opt.kind == Kind.AUDIO) "Превръщам в ${opt.label}…" else "Сглобявам видеото…"
                    progress >= 0f -> "Свалям…"
                    else -> s.status
                }
                s.copy(
                    progress = progress,
                    speed = spd,
                    etaSec = eta,
                    part = part,
                    status = st,
                )
            }
        }
        // Взима най-големия готов файл.
        dir.listFiles()
            ?.filter { it.isFile && !it.name.endsWith(".part") && !it.name.endsWith(".ytdl") }
            ?.maxByOrNull { it.length() }
            ?: error("Не се получи файл")
    }

    /**
     * The flag is set before the process is destroyed, so download's catch already sees it when
     * fetch fails.
     */
    fun cancelDownload() {
        cancelled = true
        runCatching { YoutubeDL.getInstance().destroyProcessById(DL_ID) }
    }

    /**
     * Forces an update whatever its age. Any status other than DONE, including null, is reported
     * as already current.
     */
    fun updateYtDlp() {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, status = "Обновявам yt-dlp…") }
            try {
                ensureInit()
                val st = doUpdate()
                val msg = if (st == YoutubeDL.UpdateStatus.DONE) "yt-dlp е обновен" else "yt-dlp е последна версия"
                _state.update { it.copy(status = msg) }
            } catch (e: Exception) {
                _state.update { it.copy(status = "Грешка при обновяване: ${e.message?.take(200)}") }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    // ---------- Ръчно отваряне ----------
    fun openLocal(uri: Uri) {
        // Stops playback, copies the picked file into the cache and makes it the current track;
        // any failure only shows a notice.
        stopPreview()
        viewModelScope.launch {
            try {
                val f = copyLocal(uri)
                loadTrack(f)
                _state.update { it.copy(status = "Зареден: ${f.name}") }
            } catch (e: Exception) {
                toast("Не може да се отвори файлът")
            }
        }
    }

    /**
     * Releases the player first because it is bound to the previous file; the new range spans 0 to
     * the full duration. A duration of 0 leaves a range that setRange cannot change, since every
     * span would be under 500 ms.
     */
    private suspend fun loadTrack(f: File) {
        releasePlayer()
        _state.update { it.copy(lastCut = null, lastCutName = null, ringtoneHint = null) }
        val dur = trackDuration(f)
        _state.update {
            it.copy(
                track = Track(f, f.nameWithoutExtension, dur),
                startMs = 0L,
                endMs = dur,
                positionMs = 0L,
            )
        }
    }

    // ---------- Отрязък ----------
    fun setRange(start: Long, end: Long, live: Boolean = false) {
        // Without a track nothing changes.
        val tr = _state.value.track ?: return
        val dur = tr.durationMs
        // Both ends are clamped to the track, and reversed or sub-500 ms ranges are ignored:
        // duration 10000, start -200, end 400 gives 0..400, which is rejected.
        val s = start.coerceIn(0, dur)
        val e = end.coerceIn(0, dur)
        if (e - s < 500) return // минимум половин секунда
        val oldS = _state.value.startMs
        val oldE = _state.value.endMs
        _state.update { it.copy(startMs = s, endMs = e) }
        // При live – прослушване от променената граница.
        if (live) {
            // Plays from the edge that moved. A moved end starts 3 s earlier but not before the
            // start: start 1000, end 2500 plays from 1000.
            val target = when {
                s != oldS -> s                    // местиш лявата скоба
                e != oldE -> (e - 3_000).coerceAtLeast(s) // местиш дясната – върви от 3с преди края
                else -> return
            }
            scrub(target)
        }
    }

    /**
     * The nudge and set variants preview live; startHere and endHere take the playhead and only
     * change the range.
     */
    fun nudgeStart(deltaMs: Long) { val st = _state.value; setRange(st.startMs + deltaMs, st.endMs, true) }
    fun nudgeEnd(deltaMs: Long) { val st = _state.value; setRange(st.startMs, st.endMs + deltaMs, true) }
    fun setStart(ms: Long) = setRange(ms, _state.value.endMs, true)
    fun setEnd(ms: Long) = setRange(_state.value.startMs, ms, true)
    fun startHere() { val st = _state.value; setRange(st.positionMs, st.endMs) }
    fun endHere() { val st = _state.value; setRange(st.startMs, st.positionMs) }

    // ---------- Плейър ----------
    private var player: MediaPlayer? = null
    /**
     * The single position watcher started by scrub; when it is null or finished, none is running.
     */
    private var playJob: Job? = null

    /**
     * Creates and prepares a player for the current track on first use and caches it. A failed
     * prepare stores and returns null, so the next call tries again.
     */
    private fun ensurePlayer(): MediaPlayer? {
        val tr = _state.value.track ?: return null
        player?.let { return it }
        return runCatching {
            val mp = MediaPlayer()
            mp.setDataSource(tr.file.absolutePath)
            mp.prepare()
            mp
        }.getOrNull().also { player = it }
    }

    /** Скочи до позиция и пусни. При бързо местене (под 90 мс, докато свири) търсенето
     *  се отлага, а позицията се запомня. */
    fun scrub(posMs: Long, force: Boolean = false) {
        // Without a playable track only a notice is shown.
        val mp = ensurePlayer() ?: run { toast("Не може да се пусне файлът"); return }
        val now = SystemClock.uptimeMillis()
        // The newest target is remembered first, so a throttled call can later be applied by
        // scrubCommit.
        pendingSeek = posMs
        // While playing, seeks within 90 ms of the last applied one are deferred: a seek at 1000
        // followed by one at 1050 only stores the second.
        if (!force && now - lastSeekAt < 90 && _state.value.playing) return
        lastSeekAt = now
        // -1 marks that no deferred seek is waiting once the target is applied.
        pendingSeek = -1
        // SEEK_CLOSEST aims at the exact position instead of a sync frame; failures are ignored.
        runCatching { mp.seekTo(posMs, MediaPlayer.SEEK_CLOSEST) }
        runCatching { if (!mp.isPlaying) mp.start() }
        _state.update { it.copy(playing = true, positionMs = posMs) }
        // Един наблюдател на позицията – спира при края на отрязъка или когато плейърът спре.
        if (playJob == null || playJob?.isActive != true) {
            playJob = viewModelScope.launch {
                while (isActive) {
                    // A read failure counts as position 0. The loop keeps the player it started
                    // with; releasePlayer cancels it through stopPreview before releasing.
                    val pos = runCatching { mp.currentPosition.toLong() }.getOrDefault(0L)
                    _state.update { it.copy(positionMs = pos) }
                    if (pos >= _state.value.endMs) break
                    if (!mp.isPlaying) break
                    delay(60)
                }
                runCatching { if (mp.isPlaying) mp.pause() }
                _state.update { it.copy(playing = false) }
            }
        }
    }

    /**
     * Uptime of the last applied seek, used by the 90 ms throttle.
     */
    private var lastSeekAt = 0L
    private var pendingSeek = -1L

    /** Изпълнява отложеното търсене, ако има такова. */
    fun scrubCommit() {
        // force skips the throttle so the deferred target is applied at once.
        if (pendingSeek >= 0) scrub(pendingSeek, force = true)
    }

    fun togglePreview() {
        // Starting playback always begins at the range start, not at the last position.
        if (_state.value.playing) stopPreview() else scrub(_state.value.startMs, force = true)
    }

    fun stopPreview() {
        // The player stays prepared for reuse; only releasePlayer frees it.
        playJob?.cancel(); playJob = null
        runCatching { player?.let { if (it.isPlaying) it.pause() } }
        _state.update { it.copy(playing = false) }
    }

    /**
     * Stops the watcher before releasing so it no longer touches the player; the next ensurePlayer
     * builds a new one.
     */
    private fun releasePlayer() {
        stopPreview()
        player?.release(); player = null
    }

    fun closeTrack() {
        // The file is captured before the state reset, then the cached track file is deleted while
        // range and cut are cleared.
        val f = _state.value.track?.file
        releasePlayer()
        runCatching { f?.delete() }
        _state.update {
            it.copy(
                status = "",
                track = null,
                startMs = 0L,
                endMs = 0L,
                positionMs = 0L,
                lastCut = null,
                lastCutName = null,
                ringtoneHint = null,
            )
        }
    }

    // ---------- Рязане ----------
    fun saveCut() {
        // Snapshots the state before launching, so range changes after the tap do not alter this
        // cut.
        val st = _state.value
        val tr = st.track ?: return
        val folder = st.folderUri?.let(Uri::parse)
        if (folder == null) { toast("Избери папка"); return }
        stopPreview()
        viewModelScope.launch {
            _state.update { it.copy(busy = true, status = "Режа…") }
            try {
                // Name from the title and both ends via fileTime: title Song with 83500 to 95000
                // ms gives "Song [1.23-1.35].mp3".
                val base = tr.title + " [" + fileTime(st.startMs) + "-" + fileTime(st.endMs) + "].mp3"
                // Calls the four-argument extension saveCut, which returns the stored name and the
                // cache file.
                val (name, cached) = withContext(Dispatchers.IO) {
                    saveCut(tr, st, folder, base)
                }
                // The cache file is kept as lastCut for setAsRingtone; status shows the stored
                // name, while lastCutName keeps the requested one.
                _state.update {
                    it.copy(
                        lastCut = cached,
                        lastCutName = base,
                        ringtoneHint = null,
                        status = "Отрязано и запазено: $name",
                    )
                }
                toast("Запазено: $name")
            } catch (e: Exception) {
                _state.update { it.copy(status = "Грешка: ${e.message?.take(200)}") }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    // ---------- Рингтон ----------
    fun setAsRingtone(type: Int) {
        // Needs a finished cut; the display name falls back to the cache file name.
        val lastCut = _state.value.lastCut ?: return
        val name = _state.value.lastCutName ?: lastCut.name
        // Any type other than notification or alarm is described as the call ringtone.
        val what = when (type) {
            RingtoneManager.TYPE_NOTIFICATION -> "звук за известия"
            RingtoneManager.TYPE_ALARM -> "аларма"
            else -> "мелодия за звънене"
        }
        viewModelScope.launch {
            try {
                // Registers the cut through ringtoneUri and receives the URI that becomes the
                // default.
                val uri = withContext(Dispatchers.IO) {
                    ringtoneUri(lastCut, name, type)
                }
                val cr = app.contentResolver
                RingtoneManager.setActualDefaultRingtoneUri(app, type, uri)
                // Допълнителни ключове, в които някои телефони пазят мелодията за втора SIM.
                if (type == RingtoneManager.TYPE_RINGTONE) {
                    // Each extra key is written in its own runCatching, so one refusal does not
                    // stop the rest.
                    for (key in listOf(
                        "ringtone_sound_slot_1", "ringtone_sound_slot_2",
                        "ringtone2", "ringtone_2",
                    )) runCatching { android.provider.Settings.System.putString(cr, key, uri.toString()) }
                }
                // Reads the default back to check whether the system kept the new URI; the hint
                // wording depends on the result.
                val set = RingtoneManager.getActualDefaultRingtoneUri(app, type)?.toString() == uri.toString()
                val brand = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
                val hint = if (set)
                    "Зададено като $what. Ако $brand пак звъни със старата (при 2 SIM карти телефонът има отделна мелодия за всяка SIM), отвори настройките и избери „${name.removeSuffix(".mp3")}“ – вече е в списъка."
                else
                    "$brand не позволи автоматична смяна. Отвори настройките за звук и избери „${name.removeSuffix(".mp3")}“ – вече е добавена в списъка с мелодии."
                _state.update { it.copy(status = hint, ringtoneHint = hint) }
                toast(if (set) "Зададено като $what – провери в настройките" else "Избери я ръчно от настройките")
            } catch (e: Exception) {
                _state.update { it.copy(status = "Грешка при задаване на мелодия: ${e.message?.take(200)}") }
            }
        }
    }

    /**
     * Frees the MediaPlayer when the view model is cleared.
     */
    override fun onCleared() {
        releasePlayer()
        super.onCleared()
    }

    internal companion object {
        /**
         * Separate process ids let a cancel or a new analysis destroy only its own yt-dlp run.
         */
        const val DL_ID = "basikefa"
        const val INFO_ID = "basikefa_info"
        /**
         * 86,400,000 ms, the minimum age before ensureInit updates yt-dlp.
         */
        const val DAY = 24L * 60 * 60 * 1000
    }
}
