/*
 * Wraps togglePreview on the view model as a no-argument function object.
 */
package com.mob.basikefa

internal class TogglePreviewAction(private val vm: MainViewModel) : () -> Unit {
    override fun invoke() = vm.togglePreview()
}
