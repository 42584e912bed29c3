// Stand-in for the IDE platform's database consoles: a file attached to a data source has a console.
package com.intellij.database.console

import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JdbcConsole(val dataSource: DbDataSource)

object JdbcConsoleProvider {
    fun getConsole(project: Project, file: VirtualFile) = DbPsiFacade.getInstance(project).attachedFiles[file]?.let(::JdbcConsole)
}
