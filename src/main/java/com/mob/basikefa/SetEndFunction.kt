/*
 * Wraps MainViewModel.setEnd as a (Long) -> Unit callback that forwards its argument.
 */
package com.mob.basikefa

internal class SetEndFunction(
    private val receiver: MainViewModel
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        receiver.setEnd(value)
    }
}
