// The start: MainActivity under Robolectric, the app's host here, with the phone's part (Phone).
// Prints the texts on its screen and saves a PNG of it as target/screen.png. Run on demand only
// (README), not with the tests.
package com.mob.basikefa.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.mob.basikefa.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Unlike a real device, Robolectric only draws real pixels in native graphics mode; in its legacy
 * mode the saved PNG would not show the real rendering.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @get:Rule(order = 0) val phone = Phone()
    @get:Rule(order = 1) val screen = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        screen.waitForIdle()
        texts(screen.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = screen.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: target/screen.png")
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }) +
            node.children.flatMap(::texts)
}
