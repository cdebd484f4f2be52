package com.mob.basikefa

/**
 * Truncates to tenths: 83500 ms gives 1:23.5.
 */
fun fmt(ms: Long): String {
    val t = ms / 100
    return "%d:%02d.%d".format(t / 600, t / 10 % 60, t % 10)
}

/**
 * 3725 s gives 1:02:05.
 */
fun fmtDuration(sec: Double): String {
    val s = sec.toLong()
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}
/**
 * 83500 ms gives 1.23.
 */
internal fun fileTime(ms: Long): String {
    val s = ms / 1000
    return "%d.%02d".format(s / 60, s % 60)
}

// Парсва 1:23.5, 1:05, 83.5, 5 → ms. null при невалиден вход.
fun parseTime(text: String): Long? {
    val s0 = text.trim().replace(',', '.')
    if (s0.isEmpty()) return null
    // Without a colon, '1.23' becomes 1:23, but '83.5' stays seconds.
    val s = if (':' in s0) s0 else Regex("""^(\d+)[. ](\d{2})(\.\d)?$""").find(s0)
        ?.let { val (m, se, f) = it.destructured; "$m:$se$f" } ?: s0
    val parts = s.split(':')
    if (parts.size > 3) return null
    var sec = 0.0
    for (p in parts) { sec = sec * 60 + (p.toDoubleOrNull()?.takeIf { it >= 0 } ?: return null) }
    return (sec * 1000).toLong()
}
