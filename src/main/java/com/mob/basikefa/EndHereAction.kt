/*
 * Wraps the view model's endHere call as a no-argument function object.
 */
package com.mob.basikefa

internal class EndHereAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.endHere()
}
