// Stand-in for the IDE platform's SQL support: table declarations and table names used in a .sql file.
package com.intellij.sql.psi

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.intellij.sql.psi.impl.SqlResolveExtension
import kotlin.io.path.readText

/**
 * Declarations and uses are found by regular expressions, not by the platform's SQL parser.
 */
private val declaration = Regex("""(?i)\bcreate\s+(?:or\s+replace\s+)?(?:table|view)\s+(?:if\s+not\s+exists\s+)?(?:\w+\.)*(\w+)""")
private val use = Regex("""(?i)\b(?:from|join|into|update|table|references)\s+(?:if\s+not\s+exists\s+)?([\w.]+)""")

class SqlFile(project: Project, virtualFile: VirtualFile) : PsiFile(project, virtualFile) {
    private val sql by lazy { virtualFile.path.readText() }
    val declarations get() = declaration.findAll(sql).map { PsiElement(it.groupValues[1], this) }.toList()
    val references get() = use.findAll(sql).map { SqlReference(PsiElement(it.groupValues[1], this)) }.toList()

    /** Hands each declaration to the processor; false once it asks to stop. */
    fun processDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement) =
        declarations.all { processor.execute(it, state) }
}

/** Collects the declaration of a name, compared without case, and then asks to stop. */
class SqlScopeProcessor(private val name: String) {
    var result: PsiElement? = null

    fun execute(element: PsiElement, state: ResolveState): Boolean {
        if (!element.text.equals(name, true)) return true
        result = element
        return false
    }
}

class SqlReference(val element: PsiElement) {
    /** The host's resolve: the file's own declarations first, then every registered SQL resolve extension. */
    fun resolve(): PsiElement? {
        val processor = SqlScopeProcessor(element.text.substringAfterLast('.'))
        val file = element.containingFile as SqlFile
        if (file.processDeclarations(processor, ResolveState.initial(), null, element)) {
            ExtensionPointName.create<SqlResolveExtension>("com.intellij.sql.resolveExtension").extensionList.all { it.process(this, processor) }
        }
        return processor.result
    }
}
