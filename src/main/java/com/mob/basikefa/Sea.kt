package com.mob.basikefa

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Sea {
    val abyss = Color(0xFF05080F)
    val deep = Color(0xFF0A1424)
    val night = Color(0xFF0F1E33)
    /**
     * Alpha 0x14 (about 8%) makes a faint white tint; glassBorder's 0x22 (about 13%) is stronger.
     */
    val glass = Color(0x14FFFFFF)
    val glassBorder = Color(0x22FFFFFF)
    val aqua = Color(0xFF00E5C7)
    val wave = Color(0xFF2F7BFF)
    val foam = Color(0xFFE8F4FF)
    val mist = Color(0xFF8CA3BF)
    val coral = Color(0xFFFF6B6B)

    val background = Brush.verticalGradient(listOf(night, deep, abyss))
    val accent = Brush.horizontalGradient(listOf(aqua, wave))
}

/** Text and icon colour on the dark sea. */
val Ink = Sea.foam
