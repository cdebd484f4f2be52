/*
 * Icon button for the link field. With an empty URL it shows a paste icon and runs onPaste;
 * otherwise it clears the URL through onUrl(""). It is disabled while busy.
 */
package com.mob.basikefa

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun LinkCardButton(s: UiState, onPaste: () -> Unit, onUrl: (String) -> Unit) = IconButton(
    onClick = if (s.url.isEmpty()) onPaste else ({ onUrl("") }), enabled = !s.busy,
    content = { Icon(if (s.url.isEmpty()) Icons.Rounded.ContentPaste else Icons.Rounded.Close, "Постави", tint = Sea.aqua) })
