/*
 * Wraps MainViewModel.nudgeStart as a (Long) -> Unit callback that forwards its argument.
 */
package com.mob.basikefa

internal class NudgeStartFunction(
    private val receiver: MainViewModel
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        receiver.nudgeStart(value)
    }
}
