/*
 * Sets the contract by which plugins supply Flyway support checks, file-to-data-source links and
 * configs per directory, module or data source. Implementers must provide only the support check
 * and the directory configs; the other methods default to null or an empty list.
 */
package com.intellij.flyway.core.util

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem

interface FlywayInfoProviderEP {

    fun isFlywaySupported(project: Project): Boolean

    fun getAssociatedDataSourceId(psiFile: PsiFileSystemItem): String? = null

    fun getFlywayConfigsForDirectory(directory: PsiDirectory): List<FlywayProjectConfigs>

    fun getFlywayConfigsForModule(module: Module): List<FlywayProjectConfigs> = emptyList()

    fun getFlywayConfigsForDataSource(project: Project, dataSourceId: String): FlywayProjectConfigs? = null


    companion object {
        private val EP_NAME: ExtensionPointName<FlywayInfoProviderEP> =
            ExtensionPointName.create("com.intellij.flyway.flywayInfoProvider")

        /**
         * Returns the registered implementations, which FlywayHelper walks in this order.
         */
        fun all(): List<FlywayInfoProviderEP> = EP_NAME.extensionList
    }
}
