/*
 * Lets references in a migration script resolve to declarations in earlier scripts from the same
 * directory. It numbers files with the first directory config that can number the current file, or
 * the default config otherwise. It then feeds each lower-numbered SQL file's declarations to the
 * processor.
 */
package com.intellij.flyway.core.resolve

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiFile
import com.intellij.psi.ResolveState
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlReference
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.impl.SqlResolveExtension

class FlywaySqlResolveExtension : SqlResolveExtension {
    override fun process(reference: SqlReference, processor: SqlScopeProcessor): Boolean {
        val currentSqlFile = reference.element.containingFile ?: return true
        // References qualified with more than one dot are left to other resolvers
        if (reference.element.text.count { it == '.' } > 1) return true
        val project = currentSqlFile.project
        // While indexes are unavailable in dumb mode, or for non-.sql files, it returns true so
        // that other resolvers carry on.
        if (DumbService.isDumb(project) || !currentSqlFile.originalFile.name.endsWith(".sql")) return true

        val resolveState = ResolveState.initial()
        getFlywayPreviousFiles(currentSqlFile).forEach { file ->
            if (!file.processDeclarations(processor, resolveState, null, file)) return false
        }
        return true
    }

    // SQL files in the same directory whose script number is lower than the current file's
    private fun getFlywayPreviousFiles(currentFile: PsiFile): List<SqlFile> {
        val currentDirectory = currentFile.originalFile.containingDirectory ?: return emptyList()
        val allFiles = currentDirectory.files
        // A directory holding only the current file has nothing earlier to offer.
        if (allFiles.size <= 1) return emptyList()

        val flywayConfig = FlywayHelper.getFlywayConfigsForDirectory(currentDirectory)
            .firstOrNull { it.getScriptNumber(currentFile.name) != null } ?: FlywayProjectConfigs.DEFAULT_CONFIG

        val currentFileNumber = flywayConfig.getScriptNumber(currentFile.name) ?: return emptyList()
        return allFiles.filterIsInstance<SqlFile>().filter {
            val fileNumber = flywayConfig.getScriptNumber(it.name)
            // Example: if the current file is number 3, files numbered 1 and 2 are kept, while 3,
            // 4 and unnumbered files are dropped.
            fileNumber != null && fileNumber < currentFileNumber
        }
    }
}
