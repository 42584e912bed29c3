// Stand-in for the IDE platform's editor: opening a file prints its path.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val project: Project, val file: VirtualFile) {
    fun navigate(requestFocus: Boolean) = println("editor opens ${project.basePath.relativize(file.path)}")
}
