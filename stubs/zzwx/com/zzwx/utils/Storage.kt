/*
 * Stand-in for the maker's utility library (com.zzwx), which is not published: where the app keeps
 * its audio files.
 */
@file:JvmName("Storage")

package com.zzwx.utils

import android.content.Context

/** The app's audio folder on shared storage, or in its files folder when there is none. */
val Context.externalAudioDir1: String
    get() = (getExternalFilesDir("audio") ?: java.io.File(filesDir, "audio")).absolutePath
