package com.mob.basikefa

/**
 * A user-facing download format offering.
 *
 * @param key Unique id for the offering.
 * @param kind What the offering yields.
 * @param label Display label.
 * @param detail Secondary detail row.
 * @param sizeBytes Approximate byte size when known, null when unknown.
 * @param args Arguments as (key → value) pairs, in order.
 * @param height Video height in pixels; 0 for non-video.
 * @param note Optional explanatory note.
 */
data class FormatOption(
    val key: String,
    val kind: Kind,
    val label: String,
    val detail: String,
    val sizeBytes: Long?,
    val args: List<Pair<String, String?>>,
    val height: Int = 0,
    val note: String? = null,
)
