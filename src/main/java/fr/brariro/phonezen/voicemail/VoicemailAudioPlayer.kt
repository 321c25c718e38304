/*
 * Shows a bottom-sheet style player for one voicemail message, with a seek slider, ±10 s skips, a
 * play/pause button and the transcription when there is one. A MediaPlayer is built and prepared
 * asynchronously whenever the message URI changes, and is released when the URI changes or the
 * composable leaves composition. Compose state (isPlaying, position, elapsed, isPrepared) is
 * shared between the player callbacks, a polling effect and the button handlers. Every control
 * does nothing until the prepared callback has set isPrepared, and the polling loop runs only
 * while isPlaying is true.
 */
package fr.brariro.phonezen.voicemail

import android.media.MediaPlayer
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.ui.theme.LocalColors
import kotlinx.coroutines.delay

@Composable
fun VoicemailAudioPlayer(
    message: VoicemailMessage,
    onClose: () -> Unit
) {
    val colors = LocalColors.current
    val context = LocalContext.current
    // position is the fraction of playback done, from 0 to 1, matching the Slider's default range;
    // elapsed holds whole seconds.
    var isPlaying by remember { mutableStateOf(false) }
    var position by remember { mutableStateOf(0f) }
    var elapsed by remember { mutableStateOf(0L) }
    // Stays null when setup throws, so every handler reaches the player through ?.let or an early
    // return.
    var mediaPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    var isPrepared by remember { mutableStateOf(false) }

    // Préparer le MediaPlayer
    LaunchedEffect(message.uri) {
        // Resets the UI for the new URI before the new player exists, so stale progress from a
        // previous message never shows.
        isPrepared = false; isPlaying = false; position = 0f; elapsed = 0L
        val player = MediaPlayer()
        try {
            player.apply {
                setDataSource(context, message.uri)
                setOnPreparedListener {
                    // Only this callback sets isPrepared to true, which unlocks seeking and play.
                    isPrepared = true
                }
                setOnCompletionListener {
                    // Setting isPlaying to false here also ends the polling loop below, because
                    // that effect is keyed on isPlaying.
                    isPlaying = false
                    position = 0f
                    elapsed = 0L
                    // Remettre au début pour pouvoir rejouer
                    seekTo(0)
                }
                // prepareAsync returns at once, so the player is stored before it is ready and
                // isPrepared is what tells the controls when they may act.
                prepareAsync()
            }
            // Reached only if setDataSource and the listener setup did not throw.
            mediaPlayer = player
        } catch (e: Exception) {
            // On failure the half-built player is released and mediaPlayer keeps its earlier
            // value.
            player.release()
            Log.e("VoicemailPlayer", "Erreur MediaPlayer", e)
        }
    }

    // Tracking de position — met à jour la barre et le temps écoulé
    LaunchedEffect(isPlaying) {
        // When isPlaying changes, the effect restarts with the new key, so this loop only spins
        // during playback.
        while (isPlaying) {
            mediaPlayer?.let { player ->
                if (player.duration > 0) {
                    // Example: currentPosition 4500 ms with duration 18000 ms gives position 0.25
                    // and elapsed 4, since the integer division drops the 500 ms. The duration > 0
                    // check prevents dividing by zero.
                    position = player.currentPosition.toFloat() / player.duration
                    elapsed = (player.currentPosition / 1000).toLong()
                }
            }
            // Polls about five times a second; the delay is also where the coroutine can be
            // cancelled when the key changes.
            delay(200)
        }
    }

    // Nettoyage — libère le MediaPlayer
    DisposableEffect(message.uri) {
        onDispose {
            // Runs when the composable leaves composition or before the effect is rebuilt for a
            // new URI.
            mediaPlayer?.release()
            // Cleared so later clicks find no player and do nothing.
            mediaPlayer = null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(colors.surface)
            .padding(20.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {

            // En-tête
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = message.number,
                        color = colors.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The header shows the duration stored on the message, not the player's
                    // measured duration.
                    Text(
                        text = formatDuration(message.duration),
                        color = colors.textSecond,
                        fontSize = 13.sp
                    )
                }
                IconButton(onClick = onClose) {
                    Icon(
                        Icons.Default.KeyboardArrowDown,
                        contentDescription = "Fermer",
                        tint = colors.textSecond
                    )
                }
            }

            // Barre de progression avec temps écoulé / total
            Column {
                Slider(
                    value = position,
                    onValueChange = { newPos ->
                        position = newPos
                        mediaPlayer?.let { player ->
                            if (isPrepared) {
                                // Maps the slider fraction to milliseconds. For example, 0.5 on a
                                // 30000 ms track seeks to 15000.
                                val seekTo = (newPos * player.duration).toInt()
                                player.seekTo(seekTo)
                                // elapsed is read back from the player after the seek, not derived
                                // from newPos.
                                elapsed = (player.currentPosition / 1000).toLong()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = SliderDefaults.colors(
                        thumbColor = colors.neonOrange,
                        activeTrackColor = colors.neonOrange,
                        inactiveTrackColor = colors.surfaceVar
                    )
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Left label shows elapsed seconds; the right label repeats the message's own
                    // duration.
                    Text(
                        text = formatDuration(elapsed),
                        color = colors.textSecond,
                        fontSize = 11.sp
                    )
                    Text(
                        text = formatDuration(message.duration),
                        color = colors.textSecond,
                        fontSize = 11.sp
                    )
                }
            }

            // Contrôles
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Reculer 10s
                IconButton(onClick = {
                    mediaPlayer?.let { player ->
                        if (isPrepared) {
                            // Clamped at 0, so at 6000 ms a rewind lands on 0 rather than a
                            // negative offset.
                            val newPos = maxOf(0, player.currentPosition - 10000)
                            player.seekTo(newPos)
                            // Both values come from the target position, so the UI updates at once
                            // even while paused, when no polling runs.
                            elapsed = (newPos / 1000).toLong()
                            position = newPos.toFloat() / player.duration
                        }
                    }
                }) {
                    Icon(
                        Icons.Default.Replay10,
                        contentDescription = "−10s",
                        modifier = Modifier.size(28.dp),
                        tint = colors.textSecond
                    )
                }

                // Play/Pause central
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(colors.neonOrange),
                    contentAlignment = Alignment.Center
                ) {
                    // Clicks are ignored while there is no player or before preparation finishes.
                    IconButton(onClick = {
                        val player = mediaPlayer ?: return@IconButton
                        if (!isPrepared) return@IconButton
                        if (isPlaying) {
                            player.pause()
                            isPlaying = false
                        } else {
                            player.start()
                            // Flipping isPlaying to true relaunches the tracking effect; pausing
                            // stops it, leaving the bar where it was.
                            isPlaying = true
                        }
                    }) {
                        Icon(
                            if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = if (isPlaying) "Pause" else "Lecture",
                            modifier = Modifier.size(32.dp),
                            tint = colors.background
                        )
                    }
                }

                // Avancer 10s
                IconButton(onClick = {
                    mediaPlayer?.let { player ->
                        if (isPrepared) {
                            // Clamped at the track end. For example, 25000 + 10000 on a 30000 ms
                            // track gives 30000, so position becomes 1.
                            val newPos = minOf(
                                player.duration,
                                player.currentPosition + 10000
                            )
                            player.seekTo(newPos)
                            elapsed = (newPos / 1000).toLong()
                            position = newPos.toFloat() / player.duration
                        }
                    }
                }) {
                    Icon(
                        Icons.Default.Forward10,
                        contentDescription = "+10s",
                        modifier = Modifier.size(28.dp),
                        tint = colors.textSecond
                    )
                }
            }

            // Transcription
            if (message.transcription.isNotBlank()) {
                // Divider and text appear only when the transcription has non-whitespace content.
                HorizontalDivider(color = colors.surfaceVar)
                // The transcription is shown wrapped in literal double quotes.
                Text(
                    text = "\"${message.transcription}\"",
                    color = colors.textSecond,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
