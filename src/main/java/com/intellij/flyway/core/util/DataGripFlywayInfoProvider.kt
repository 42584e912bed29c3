/*
 * Never reports Flyway support or directory configs. It links a file to a data source only when
 * the file is a JDBC console, using that console's data source id.
 */
package com.intellij.flyway.core.util

import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

open class DataGripFlywayInfoProvider : FlywayInfoProviderEP {
    override fun isFlywaySupported(project: Project): Boolean {
        return false
    }

    override fun getAssociatedDataSourceId(psiFile: PsiFileSystemItem): String? {
        // Non-PsiFile items, files without a virtual file and files with no console all give null.
        val console = (psiFile as? PsiFile)?.virtualFile?.let { JdbcConsoleProvider.getConsole(psiFile.project, it) }
            ?: return null
        return console.dataSource.uniqueId
    }

    override fun getFlywayConfigsForDirectory(directory: PsiDirectory): List<FlywayProjectConfigs> {
        return emptyList()
    }
}
