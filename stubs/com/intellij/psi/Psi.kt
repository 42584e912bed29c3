// Stand-in for the IDE platform's PSI: elements over files and folders on disk.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.psi.SqlFile
import java.nio.file.Files

open class PsiElement(val text: String, private val file: PsiFile? = null) {
    open val containingFile: PsiFile? get() = file
}

/**
 * Text here is the name, whereas the platform's PsiFile text is the file's content.
 */
abstract class PsiFileSystemItem(val project: Project, val virtualFile: VirtualFile) : PsiElement(virtualFile.name) {
    val name: String get() = virtualFile.name
}

open class PsiFile(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
    override val containingFile: PsiFile get() = this
    val originalFile: PsiFile get() = this
    val containingDirectory: PsiDirectory? get() = virtualFile.path.parent?.let { PsiDirectory(project, VirtualFile(it)) }

    companion object {
        /** A .sql file is a SqlFile. */
        fun of(project: Project, file: VirtualFile) = if (file.extension == "sql") SqlFile(project, file) else PsiFile(project, file)
    }
}

class PsiDirectory(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
    val files: Array<PsiFile>
        get() = Files.list(virtualFile.path).use { paths ->
            paths.filter(Files::isRegularFile).sorted().map { PsiFile.of(project, VirtualFile(it)) }.toList()
        }.toTypedArray()
}

object ResolveState {
    fun initial() = this
}
