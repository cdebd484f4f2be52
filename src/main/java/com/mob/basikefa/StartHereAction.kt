/*
 * Wraps the view model's startHere call as a no-argument function object.
 */
package com.mob.basikefa

internal class StartHereAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.startHere()
}
