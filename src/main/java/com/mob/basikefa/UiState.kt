/*
 * Holds one screen's state as a single immutable value: URL analysis, a download or cut job's
 * progress, the save folder, the player's cut start and end times, and the result of the last cut.
 */
package com.mob.basikefa

import java.io.File

/**
 * As a data class, a change is made with copy() naming only the changed fields, and two states are
 * equal only when every field matches.
 */
data class UiState(
    // ---- URL + analysis ----
    val url: String = "",
    val analyzing: Boolean = false,
    val info: MediaInfo? = null,

    // ---- download / cut job ----
    val busy: Boolean = false,
    val downloading: String? = null,
    val progress: Float = -1f,
    val speed: String? = null,
    val etaSec: Long = -1L,
    val part: Int = 1,

    val status: String = "",

    // ---- save destination ----
    val folderUri: String? = null,
    val folderName: String? = null,
    val askFolder: Boolean = true,

    // ---- player + cutting ----
    val track: Track? = null,
    val startMs: Long = 0L,
    val endMs: Long = 0L,
    val playing: Boolean = false,
    val positionMs: Long = 0L,

    // ---- done ----
    val message: String? = null,
    val lastCut: File? = null,
    val lastCutName: String? = null,
    val ringtoneHint: String? = null
)
