// Stand-in for the IDE host's part: opens a project folder, loads the plugin through plugin.xml and runs one command.
package com.intellij.ide

import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNodeDecorator
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.sql.psi.SqlFile
import java.nio.file.Path

fun main(args: Array<String>) {
    val project = Project(Path.of(args[0]).toAbsolutePath().normalize())
    when (args.getOrNull(1)) {
        "view" -> view(project, args.getOrNull(2))
        "console" -> console(project)
        "resolve" -> resolve(project, args[2])
        else -> error("usage: <project folder> view [jdbc-url] | console | resolve <file>")
    }
}

private fun view(project: Project, url: String?) {
    val facade = DbPsiFacade.getInstance(project)
    val files = project.walk()
    if (url != null) {
        val dataSource = DbDataSource(url.substringAfterLast(':'), url).also { facade.dataSources += it }
        files.filter { it.extension == "sql" }.forEach { facade.attachedFiles[it] = dataSource }
    }
    val decorators = ExtensionPointName.create<ProjectViewNodeDecorator>("com.intellij.projectViewNodeDecorator").extensionList
    for (file in files) {
        // Only folders and .sql files get nodes and decorators here; the IDE's project view
        // decorates every node.
        val node = when {
            file.isDirectory -> PsiDirectoryNode(project, PsiDirectory(project, file))
            file.extension == "sql" -> PsiFileNode(project, PsiFile.of(project, file))
            else -> continue
        }
        val data = PresentationData()
        decorators.forEach { it.decorate(node, data) }
        println("${project.basePath.relativize(file.path).toString().ifEmpty { "." }}  icon: ${data.getIcon()}  location: ${data.locationString}")
    }
}

private fun console(project: Project) {
    val filters = ExtensionPointName.create<ConsoleFilterProvider>("com.intellij.consoleFilterProvider").extensionList
        .flatMap { it.getDefaultFilters(project).asList() }
    val text = System.`in`.bufferedReader().readText()
    var entireLength = 0
    for (line in text.split(Regex("(?<=\n)")).filter { it.isNotEmpty() }) {
        entireLength += line.length
        for (result in filters.mapNotNull { it.applyFilter(line, entireLength) }) {
            println("link: ${text.substring(result.highlightStartOffset, result.highlightEndOffset)}")
            // Each link is followed at once, whereas the IDE follows a link only when it is
            // clicked.
            result.hyperlinkInfo.navigate(project)
        }
    }
}

private fun resolve(project: Project, path: String) {
    val file = PsiFile.of(project, VirtualFile(project.basePath.resolve(path))) as SqlFile
    for (reference in file.references) {
        println("${reference.element.text} -> ${reference.resolve()?.containingFile?.name ?: "unresolved"}")
    }
}
