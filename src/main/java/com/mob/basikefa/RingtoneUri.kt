/*
 * Adds the cut to the system ringtones through Storage on the IO dispatcher and returns its URI.
 */
package com.mob.basikefa

import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.ringtoneUri(f: File, name: String, type: Int): Uri =
    withContext(Dispatchers.IO) { Storage.addRingtone(app, f, name, type) }
