package com.jaltarel.ai

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not one of the tests: starts the app in its host, Robolectric,
 * against the backend stand-in, waits for the chat screen to load from it, prints the texts on
 * screen and saves a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        waitFor("عام 10/10", substring = true)
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        for (node in ui.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()) {
            node.config[SemanticsProperties.Text].forEach { println("screen: ${it.text}") }
        }
        val view = ui.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: saved target/start-screen.png")
    }
}
