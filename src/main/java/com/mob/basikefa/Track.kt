/*
 * Holds one audio file with its display title and length in milliseconds.
 */
package com.mob.basikefa

import java.io.File

data class Track(
    val file: File,
    val title: String,
    val durationMs: Long,
)
