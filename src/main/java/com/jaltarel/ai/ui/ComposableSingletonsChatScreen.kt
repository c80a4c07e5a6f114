/*
 * Holds fixed composable lambdas that each emit a single Text or Icon with constant content and no
 * parameters. Each val is built once, when the object is first accessed, so every read returns the
 * same lambda instance. The object holds no mutable state and needs no call order. Some vals take
 * a RowScope receiver so they can be passed straight to slots whose content is typed that way.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Named apart from ComposableSingletons$ChatScreenKt, the class that the Compose compiler makes
// for ChatScreen.kt's own lambdas.
internal object ComposableSingletonsChatScreen {
  
  /**
   * Sets no style or modifier, so the text takes whatever ambient text style the slot it is placed
   * in provides.
   */
  internal val `lambda$-387042491`: @Composable () -> Unit = {
      Text(
        text = "\u0639\u0627\u0645"
      );
  }
  
  internal val `lambda$466399918`: @Composable () -> Unit = {
      Text(
        text = "\u0645\u062f\u0631\u0633 \u0630\u0643\u064a"
      );
  }
  
  /**
   * A null contentDescription makes accessibility services skip this icon, and the 16dp size
   * shrinks it from Icon's 24dp default.
   */
  internal val schoolIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.School,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
      );
  }
  
  /**
   * Without a size modifier the icon keeps Icon's default 24dp size, and its description is what
   * screen readers announce.
   */
  internal val addIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "\u0645\u062d\u0627\u062f\u062b\u0629 \u062c\u062f\u064a\u062f\u0629"
      );
  }
  
  /**
   * The RowScope receiver is unused in the body, but it lets this lambda fill content slots typed
   * RowScope.() -> Unit, such as a Material3 Button's content.
   */
  internal val `lambda$495441191`: @Composable RowScope.() -> Unit = {
      Text(
        text = "\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0635\u0641"
      );
  }
  
  /**
   * This is the only entry with padding and an explicit style. It applies 12dp on every side, and
   * bodySmall is read from MaterialTheme during composition, so it follows theme changes.
   */
  internal val `lambda$-47606545`: @Composable () -> Unit = {
      Text(
        text = "\u062e\u062f\u0645\u0629 \u0627\u0644\u0630\u0643\u0627\u0621 \u0627\u0644\u0627\u0635\u0637\u0646\u0627\u0639\u064a \u063a\u064a\u0631 \u0645\u0647\u064a\u0623\u0629 \u062d\u0627\u0644\u064a\u064b\u0627 \u0645\u0646 \u0627\u0644\u0625\u062f\u0627\u0631\u0629\u060c \u0644\u0630\u0644\u0643 \u0644\u0627 \u064a\u0645\u0643\u0646 \u062a\u0648\u0644\u064a\u062f \u0631\u062f\u0648\u062f \u0627\u0644\u0622\u0646.",
        modifier = Modifier.padding(12.dp),
        style = MaterialTheme.typography.bodySmall
      );
  }
  
  /**
   * Typed with a RowScope receiver, like the other label lambdas meant for row-based button
   * content.
   */
  internal val `lambda$1715130787`: @Composable RowScope.() -> Unit = {
      Text(
        text = "\u062d\u0633\u0646\u064b\u0627"
      );
  }
  
  internal val volumeOffIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeOff,
        contentDescription = "\u0625\u064a\u0642\u0627\u0641 \u0627\u0644\u0635\u0648\u062a"
      );
  }
  
  internal val stopIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = "\u0625\u064a\u0642\u0627\u0641 \u0627\u0644\u062a\u0648\u0644\u064a\u062f"
      );
  }
  
  /**
   * Because the AutoMirrored variant is used, the arrow flips horizontally in right-to-left
   * layouts.
   */
  internal val sendIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.Send,
        contentDescription = "\u0625\u0631\u0633\u0627\u0644"
      );
  }
  
  /**
   * Uses a RowScope receiver, so it fits the same button-content slots as the other row-scoped
   * labels.
   */
  internal val `lambda$1864901550`: @Composable RowScope.() -> Unit = {
      Text(
        text = "\u0625\u0644\u063a\u0627\u0621"
      );
  }
}
