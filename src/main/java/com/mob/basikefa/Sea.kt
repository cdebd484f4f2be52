package com.mob.basikefa

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object Sea {
    val Abyss = Color(0xFF05080F)
    val Deep = Color(0xFF0A1424)
    val Night = Color(0xFF0F1E33)
    /**
     * Alpha 0x14 (about 8%) makes a faint white tint; GlassBorder's 0x22 (about 13%) is stronger.
     */
    val Glass = Color(0x14FFFFFF)
    val GlassBorder = Color(0x22FFFFFF)
    val Aqua = Color(0xFF00E5C7)
    val Wave = Color(0xFF2F7BFF)
    val Foam = Color(0xFFE8F4FF)
    val Mist = Color(0xFF8CA3BF)
    val Coral = Color(0xFFFF6B6B)

    val background = Brush.verticalGradient(listOf(Night, Deep, Abyss))
    val accent = Brush.horizontalGradient(listOf(Aqua, Wave))
}
