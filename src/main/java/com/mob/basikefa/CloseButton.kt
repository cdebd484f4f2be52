/*
 * Draws a compact close icon button whose tap calls the view model's closeTrack directly.
 */
package com.mob.basikefa

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CloseButton(vm: MainViewModel) {
    // The 32 dp button frames a 20 dp icon tinted with Ink at 70 percent alpha.
    IconButton(onClick = vm::closeTrack, modifier = Modifier.size(32.dp)) {
        Icon(Icons.Rounded.Close, contentDescription = "Закрыть", tint = Ink.copy(alpha = 0.7f), modifier = Modifier.size(20.dp))
    }
}
