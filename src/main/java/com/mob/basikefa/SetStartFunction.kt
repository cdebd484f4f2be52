/*
 * Wraps MainViewModel.setStart as a (Long) -> Unit callback that forwards its argument.
 */
package com.mob.basikefa

internal class SetStartFunction(
    private val receiver: MainViewModel
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        receiver.setStart(value)
    }
}
