// Stand-in for the IDE platform's database support: a project's data sources and the files attached to them.
package com.intellij.database.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.UUID

class DbDataSource(val name: String, val url: String) {
    val uniqueId = UUID.randomUUID().toString()
}

class DbPsiFacade {
    val dataSources = mutableListOf<DbDataSource>()
    val attachedFiles = HashMap<VirtualFile, DbDataSource>()

    fun findDataSource(dataSourceId: String) = dataSources.find { it.uniqueId == dataSourceId }

    companion object {
        fun getInstance(project: Project): DbPsiFacade = project.getService(DbPsiFacade::class.java)
    }
}
