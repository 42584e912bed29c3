// Stand-in for the IDE platform's file name index: the files below the project folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class GlobalSearchScope(val project: Project) {
    val files: List<VirtualFile> by lazy { project.walk().filterNot { it.isDirectory } }
}

object GlobalSearchScopesCore {
    /**
     * Covers every file, tests too, unlike the platform's production scope.
     */
    fun projectProductionScope(project: Project) = GlobalSearchScope(project)
}

object FilenameIndex {
    /** Hands each file name to the processor until it returns false. */
    fun processAllFileNames(processor: (String) -> Boolean, scope: GlobalSearchScope, filter: Any?) {
        scope.files.map { it.name }.distinct().all(processor)
    }

    fun getVirtualFilesByName(name: String, scope: GlobalSearchScope) = scope.files.filter { it.name == name }
}
