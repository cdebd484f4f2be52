/*
 * Shows the panel that appears after a cut. It has a confirmation line with the last cut's name,
 * one large button and two smaller ones, and each button hands a RingtoneManager type constant to
 * onRingtone. Only when the state carries a ringtone hint does it also show that hint and a button
 * that opens the system sound settings. The UiState and the callback come in through the
 * constructor and are only read here.
 */
package com.mob.basikefa

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EditorCardVisibleContent(
    private val state: UiState,
    private val onRingtone: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Sea.abyss.copy(alpha = 0.5f)).border(1.dp, Sea.glassBorder, RoundedCornerShape(20.dp)).padding(14.dp)) {
                    // When lastCutName is null the line shows just the check mark; long names wrap
                    // to two lines and then end in an ellipsis.
                    Text(text = "✓ " + (state.lastCutName ?: ""), fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Sea.aqua, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // The Box gives the main button its accent fill, its fixed 54dp height and its
                    // rounded clip, and the TextButton fills the Box so the whole area is
                    // clickable.
                    Box(modifier = Modifier.fillMaxWidth().height(54.dp).clip(RoundedCornerShape(18.dp)).background(Sea.accent)) {
                                TextButton(onClick = { onRingtone(RingtoneManager.TYPE_RINGTONE) }, colors = ButtonDefaults.textButtonColors(contentColor = Sea.abyss), modifier = Modifier.fillMaxSize()) {
                                    Text("Мелодия", fontWeight = FontWeight.Bold)
                                }
                            }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                // Both buttons take weight 1f, so they split the row width equally
                                // whatever their label lengths.
                                GhostButton(text = "Извещение", icon = Icons.Rounded.NotificationsActive, onClick = { onRingtone(RingtoneManager.TYPE_NOTIFICATION) }, modifier = Modifier.weight(1f))
                                GhostButton(text = "Аларма", icon = Icons.Rounded.Alarm, onClick = { onRingtone(RingtoneManager.TYPE_ALARM) }, modifier = Modifier.weight(1f))
                            }
                    // The hint block is composed only when ringtoneHint is non-null; a null hint
                    // hides both the text and the settings button.
                    state.ringtoneHint?.let { hint ->
                                val context = LocalContext.current
                                Text(text = hint, fontSize = 12.sp, color = Sea.mist)
                                GhostButton(text = "Отвори настройки за звук", icon = Icons.Rounded.Settings, onClick = { openSoundSettings(context) }, modifier = Modifier.fillMaxWidth())
                            }
                }
    }

    // Falls back to the general settings screen when the sound settings cannot be opened.
    private fun openSoundSettings(context: Context) {
        // runCatching catches any exception from the first startActivity, such as
        // ActivityNotFoundException when no activity handles the sound settings action.
        runCatching {
            context.startActivity(Intent(Settings.ACTION_SOUND_SETTINGS))
        }.onFailure {
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
