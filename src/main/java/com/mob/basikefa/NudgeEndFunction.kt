/*
 * Wraps MainViewModel.nudgeEnd as a (Long) -> Unit callback that forwards its argument.
 */
package com.mob.basikefa

internal class NudgeEndFunction(
    private val receiver: MainViewModel
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        receiver.nudgeEnd(value)
    }
}
