/*
 * Decorates project view nodes with Flyway details, but only while the "flyway.show.file.icons"
 * registry key is on. A directory node gets a location string naming the data source that
 * FlywayHelper links to it. A SQL file node gets a Flyway icon, overlaid with a done or error mark
 * from FlywayHistoryStateService for that file name and data source. Any null lookup ends
 * decoration quietly and leaves the node's default look.
 */
package com.intellij.flyway.core.history

import com.intellij.database.psi.DbPsiFacade
import com.intellij.flyway.core.FlywayIcons
import com.intellij.flyway.core.msg.FlywayResourceBundle
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ProjectViewNodeDecorator
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.LayeredIcon

class FlywayNodeDecorator : ProjectViewNodeDecorator {

    /**
     * Both layered icons are built once per decorator and reused for every node rather than
     * composed on each decorate call.
     */
    private val successIcon = LayeredIcon.layeredIcon(arrayOf(FlywayIcons.Flyway, AllIcons.Nodes.DoneMark))
    private val errorIcon = LayeredIcon.layeredIcon(arrayOf(FlywayIcons.Flyway, AllIcons.Nodes.ErrorMark))

    override fun decorate(node: ProjectViewNode<*>, data: PresentationData) {
        // The key defaults to false, so without an explicit setting no node is touched.
        if (!Registry.`is`("flyway.show.file.icons", false)) return
        if (node is PsiDirectoryNode) decorateDirectory(node, data) else if (node is PsiFileNode) decorateFile(node, data)
    }

    private fun decorateDirectory(node: PsiDirectoryNode, data: PresentationData) {
        val directory = node.value ?: return
        if (!FlywayHelper.isFlywaySupported(directory.project)) return
        val associatedDataSourceId = FlywayHelper.getAssociatedDataSourceId(directory) ?: return
        val dataSource = DbPsiFacade.getInstance(directory.project).findDataSource(associatedDataSourceId) ?: return
        data.locationString = FlywayResourceBundle.message("flyway.location", dataSource.name)
    }

    private fun decorateFile(node: PsiFileNode, data: PresentationData) {
        val file = node.value.virtualFile ?: return
        val project = node.project ?: return
        // Only non-directory files whose extension is exactly "sql" qualify; the comparison is
        // case-sensitive, so "SQL" is skipped.
        if (!file.isDirectory && file.extension == "sql") {
            if (!FlywayHelper.isFlywaySupported(project)) return
            val associatedDataSourceId = FlywayHelper.getAssociatedDataSourceId(node.value)
            if (associatedDataSourceId != null) {
                // Any result other than SUCCESS or ERROR gets the plain Flyway icon.
                when (FlywayHistoryStateService.getInstance(project).getScriptState(file.name, associatedDataSourceId)) {
                    FlywayScriptState.SUCCESS -> data.setIcon(successIcon)
                    FlywayScriptState.ERROR -> data.setIcon(errorIcon)
                    else -> data.setIcon(FlywayIcons.Flyway)
                }
            } else if (node.value?.containingDirectory?.let { FlywayHelper.getFlywayConfigsForDirectory(it) }?.isNotEmpty() == true) {
                data.setIcon(FlywayIcons.Flyway)
            }
        }
    }
}
