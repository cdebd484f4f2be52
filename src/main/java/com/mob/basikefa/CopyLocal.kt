/*
 * Copies a picked URI into the cache through Storage, off the main thread.
 */
package com.mob.basikefa

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.copyLocal(uri: Uri) = withContext(Dispatchers.IO) {    Storage.copyToCache(app, uri)  }
