package com.mob.basikefa

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.ViewModelProvider
import com.mob.basikefa.stubs.Phone
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Each job of the app, driven through MainActivity's screen with the phone's stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class JobsTest {
    @get:Rule(order = 0) val phone = Phone()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]
    private val s get() = vm.state.value

    /** Lets the main looper's clock run, and real threads work, until the condition holds. */
    private fun until(seconds: Int = 90, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out; state: $s" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        rule.waitForIdle()
    }

    /** Answers the picker that the screen opened, as the system would. */
    private fun pick(uri: Uri) {
        val a = shadowOf(rule.activity)
        a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(field: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(field)).run { performTextReplacement(text); performImeAction() }

    private fun analyse(url: String) {
        rule.onNode(hasSetTextAction() and hasText("Линк")).performTextReplacement(url)
        until { s.info != null }
    }

    private fun loadLocal(): File {
        val f = phone.file("in/song.mp3").apply { parentFile!!.mkdirs() }
        URL(phone.url("song.mp3")).openStream().use { i -> f.outputStream().use { i.copyTo(it) } }
        tap("Отвори MP3")
        pick(phone.document("in/song.mp3"))
        until { s.track != null }
        return s.track!!.file
    }

    private fun seek(ms: Long) = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(ms.toFloat()) }

    @Test
    fun start_showsTheScreenInTheAppsThemeAndIcon() {
        rule.onNodeWithText("BasiKefa").assertExists()
        val info = rule.activity.packageManager.getActivityInfo(rule.activity.componentName, 0)
        assertEquals(R.style.Theme_BasiKefa, info.themeResource)
        assertEquals(R.mipmap.ic_launcher, rule.activity.applicationInfo.icon)
        assertEquals("BasiKefa", rule.activity.getString(R.string.app_name))
    }

    @Test
    fun folder_pickedFolderIsNamedAndKept() {
        phone.file("Music/Tones").mkdirs()
        tap("Избери папка")
        pick(phone.tree("Music/Tones"))
        rule.onNodeWithText("Tones").assertExists()
        rule.onNode(isToggleable()).performClick()
        assertFalse(s.askFolder)
        val again = MainViewModel(rule.activity.application).state.value
        assertEquals("Tones", again.folderName)
        assertFalse(again.askFolder)
    }

    @Test
    fun link_isAnalysedIntoRows_butPlainTextStartsNothing() {
        rule.onNode(hasSetTextAction() and hasText("Линк")).performTextReplacement("not a link")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(s.analyzing)
        assertNull(s.info)
        analyse(phone.url("song.mp3"))
        rule.onNodeWithText("song").assertExists()
        for (detail in listOf("320 kbps", "192 kbps", "128 kbps", "AAC · оригинал", "най-малък", "без загуба", "некомпресиран"))
            rule.onNodeWithText(detail).assertExists()
    }

    @Test
    fun download_landsInThePickedFolder_mp3BecomesTheTrack() {
        analyse(phone.url("song.mp3"))
        tap("⬇ MP3")
        pick(phone.tree("Music"))
        until { !s.busy && s.track != null }
        assertTrue(phone.file("Music/song.mp3").length() > 0)
        assertTrue(s.track!!.durationMs in 9_900..10_100)
        assertEquals("Запазено: Music/song.mp3", ShadowToast.getTextOfLatestToast())
        assertNull(s.message)

        analyse(phone.url("clip.mp4"))
        tap("⬇ MP4")
        pick(phone.tree("Music"))
        until { !s.busy }
        assertEquals("Запазено: Music/clip.mp4", s.status)
        assertTrue(phone.file("Music/clip.mp4").length() > 0)
    }

    @Test
    fun cancel_stopsTheRunningDownload() {
        analyse(phone.url("song.mp3", slow = true))
        tap("⬇ MP3")
        pick(phone.tree("Music"))
        until { s.status == "Свалям…" }
        tap("Прекъсни")
        until { !s.busy }
        assertEquals("Прекъснато", s.status)
    }

    @Test
    fun update_endsInItsOwnErrorStatus() {
        tap("Обнови yt-dlp")
        until { !s.busy }
        assertTrue(s.status, s.status.startsWith("Грешка при обновяване"))
    }

    @Test
    fun openLocal_loadsThePickedMp3AsTheTrack() {
        val f = loadLocal()
        assertEquals(File(rule.activity.cacheDir, "local/song.mp3"), f)
        assertTrue(s.track!!.durationMs in 9_900..10_100)
        rule.onNodeWithText("song").assertExists()
    }

    @Test
    fun preview_playsPausesSeeksAndStopsAtTheRangeEnd() {
        loadLocal()
        rule.onNodeWithContentDescription("Слушай").performClick()
        assertTrue(s.playing)
        rule.onNodeWithContentDescription("Слушай").performClick()
        assertFalse(s.playing)
        seek(6000)
        assertTrue(s.playing)
        until(5) { s.positionMs in 6000..6300 }
        // A changed end plays live from 3 s before it, up to it.
        type("Край", "8")
        until { !s.playing }
        assertTrue(s.positionMs in 8000..8100)
    }

    @Test
    fun range_typedNudgedAndSetFromThePlayhead() {
        loadLocal()
        val end = s.endMs
        type("Начало", "1.5")
        assertEquals(1500, s.startMs)
        type("Начало", "abc")
        assertEquals(1500, s.startMs)
        rule.onAllNodesWithText("+0.1")[0].performClick()
        assertEquals(1600, s.startMs)
        rule.onAllNodesWithText("−0.1")[1].performClick()
        assertEquals(end - 100, s.endMs)
        seek(3000)
        tap("Начало тук")
        assertTrue(s.startMs in 3000..3100)
        seek(5000)
        tap("Край тук")
        assertTrue(s.endMs in 5000..5100)
    }

    @Test
    fun cut_savesTheRangeAndSetsItAsEachSoundType() {
        val source = loadLocal()
        type("Начало", "1")
        type("Край", "3")
        tap("Отрежи и запази")
        pick(phone.tree("Music"))
        until { s.lastCut != null }
        val cut = phone.file("Music/song [0.01-0.03].mp3")
        assertTrue(cut.length() in 1 until source.length())
        rule.onNodeWithText("✓ song [0.01-0.03].mp3").assertExists()

        val app = rule.activity.application
        for ((button, type) in listOf("Мелодия" to RingtoneManager.TYPE_RINGTONE,
                "Извещение" to RingtoneManager.TYPE_NOTIFICATION, "Аларма" to RingtoneManager.TYPE_ALARM)) {
            tap(button)
            until { RingtoneManager.getActualDefaultRingtoneUri(app, type) != null }
        }
        until { s.ringtoneHint != null }
        tap("Отвори настройки за звук")
        assertEquals("android.settings.SOUND_SETTINGS", shadowOf(app).nextStartedActivity.action)

        // Without the right to write settings, the tap opens its grant screen instead.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        tap("Мелодия")
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun close_dropsTheTrackAndItsFile() {
        val f = loadLocal()
        rule.onNodeWithContentDescription("Закрыть").performClick()
        assertNull(s.track)
        assertFalse(f.exists())
        rule.onNodeWithText("song").assertDoesNotExist()
    }
}
