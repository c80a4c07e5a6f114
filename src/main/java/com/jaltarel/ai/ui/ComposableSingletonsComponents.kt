/*
 * Holds three icon lambdas, each built once when the object is first accessed and reused on every
 * read. Each one draws a Material icon at 18dp with a fixed content description, so screen readers
 * announce it.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsComponents {
  
  /**
   * The 18dp size overrides Icon's 24dp default. The other two icons here use the same size, so
   * the three match when shown together.
   */
  internal val copyIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.ContentCopy,
        contentDescription = "\u0646\u0633\u062e \u0627\u0644\u0631\u062f",
        modifier = Modifier.size(18.dp)
      );
  }
  
  internal val speakIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.VolumeUp,
        contentDescription = "\u0642\u0631\u0627\u0621\u0629 \u0635\u0648\u062a\u064a\u0629",
        modifier = Modifier.size(18.dp)
      );
  }
  
  internal val regenerateIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u0648\u0644\u064a\u062f",
        modifier = Modifier.size(18.dp)
      );
  }
}
