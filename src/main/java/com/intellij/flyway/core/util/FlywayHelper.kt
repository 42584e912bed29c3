/*
 * Merges the answers of every registered FlywayInfoProviderEP. Support is true if it is forced in
 * the project's FlywayConfig state or if any provider reports it. Single-value lookups take the
 * first non-null answer in registration order, and directory configs are all providers' lists
 * joined together.
 */
package com.intellij.flyway.core.util

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem

object FlywayHelper {

    fun isFlywaySupported(project: Project): Boolean {
        if (FlywayConfig.getInstance(project).state.useFlywayForce) return true
        return FlywayInfoProviderEP.all().any {it.isFlywaySupported(project)}
    }

    fun getAssociatedDataSourceId(psiFile: PsiFileSystemItem): String? {
        return FlywayInfoProviderEP.all().firstNotNullOfOrNull {it.getAssociatedDataSourceId(psiFile)}
    }

    fun getFlywayConfigsForDirectory(directory: PsiDirectory): List<FlywayProjectConfigs> {
        return FlywayInfoProviderEP.all().flatMap { it.getFlywayConfigsForDirectory(directory) }
    }

    fun getFlywayConfigsForDataSource(project: Project, dataSourceId: String): FlywayProjectConfigs? {
        return FlywayInfoProviderEP.all().firstNotNullOfOrNull { it.getFlywayConfigsForDataSource(project, dataSourceId) }
    }
}
