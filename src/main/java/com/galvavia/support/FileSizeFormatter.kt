package com.galvavia.support

import java.io.File
import java.util.Locale

/**
 * Sizes of files and folders, in bytes and as short text (e.g. "512B", "1.5KB", "2.0MB").
 */
object FileSizeFormatter {

    /** The bytes a file holds; a folder counts all the files in it. */
    @JvmStatic
    fun getAvailableBytes(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { getAvailableBytes(it) } ?: 0L else file.length()

    @JvmStatic
    fun formatSize(file: File): String = format(getAvailableBytes(file))

    @JvmStatic
    fun formatSize(files: List<File>): String = format(files.sumOf { getAvailableBytes(it) })

    /**
     * For example, 1536 bytes gives "1.5KB" and 1048576 gives "1.0MB". A folder that cannot be
     * listed counts as 0.
     */
    private fun format(bytes: Long): String = when {
        bytes < 1024 -> "${bytes}B"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1fMB", bytes / 1024.0 / 1024)
        else -> String.format(Locale.US, "%.1fGB", bytes / 1024.0 / 1024 / 1024)
    }
}
