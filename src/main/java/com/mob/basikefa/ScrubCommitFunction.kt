/*
 * Wraps MainViewModel.scrubCommit as a no-argument callback, calling it once per invocation.
 */
package com.mob.basikefa

internal class ScrubCommitFunction(
    private val receiver: MainViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.scrubCommit()
    }
}
