/*
 * Marks whether a format option is audio or video.
 */
package com.mob.basikefa

enum class Kind { AUDIO, VIDEO }
