// Stand-in for the IDE platform's virtual file: a file on disk.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

data class VirtualFile(val path: Path) {
    val name: String get() = path.fileName.toString()
    val isDirectory: Boolean get() = Files.isDirectory(path)
    val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }

    override fun toString() = path.toString()
}
