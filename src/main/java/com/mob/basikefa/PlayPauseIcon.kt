/*
 * Shows a 28 dp play or pause icon chosen by the UiState playing flag.
 */
package com.mob.basikefa

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PlayPauseIcon(s: UiState) {
    // Pause shows while playing; the content description stays the same in both states.
    Icon(
        if (s.playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
        contentDescription = "Слушай",
        modifier = Modifier.size(28.dp),
    )
}
