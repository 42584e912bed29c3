/*
 * Looks up one migration script's row in the Flyway schema history table of a data source and
 * reports whether that row records success. Each call finds the data source by id and takes the
 * Flyway config for it, or the default one, for the table's schema and name. It then queries over
 * a connection that it opens and closes itself.
 */
package com.intellij.flyway.core.history

import com.intellij.database.psi.DbPsiFacade
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.util.FlywayHelper
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.sql.DriverManager
import java.sql.SQLException

/**
 * States of migration scripts, read from the Flyway schema history table of a data source.
 */
@Service(Service.Level.PROJECT)
class FlywayHistoryStateService(private val project: Project) {

    /**
     * Null when the script has no row, or the data source or its history table can't be read.
     */
    fun getScriptState(scriptName: String, dataSourceId: String): FlywayScriptState? {
        val dataSource = DbPsiFacade.getInstance(project).findDataSource(dataSourceId) ?: return null
        // The config gives the schema and table name; the default config is used when none is
        // found for this data source.
        val config = FlywayHelper.getFlywayConfigsForDataSource(project, dataSourceId) ?: FlywayProjectConfigs.DEFAULT_CONFIG
        return try {
            DriverManager.getConnection(dataSource.url).use { connection ->
                val quote = connection.metaData.identifierQuoteString
                // Quotes each present part and joins them with a dot: schema public and table
                // flyway_schema_history with quote " give "public"."flyway_schema_history"; a null
                // schema leaves only the quoted table.
                val table = listOfNotNull(config.schema, config.table).joinToString(".") { quote + it + quote }
                val sql = "SELECT ${quote}success$quote FROM $table WHERE ${quote}script$quote = ?"
                connection.prepareStatement(sql).use { statement ->
                    statement.setString(1, scriptName)
                    statement.executeQuery().use { rows ->
                        when {
                            // Only the first matching row counts; no row gives null.
                            !rows.next() -> null
                            rows.getBoolean(1) -> FlywayScriptState.SUCCESS
                            else -> FlywayScriptState.ERROR
                        }
                    }
                }
            }
        } catch (e: SQLException) {
            // Only SQL errors become null, such as a missing table; other exceptions propagate.
            null
        }
    }

    companion object {
        fun getInstance(project: Project): FlywayHistoryStateService = project.getService(FlywayHistoryStateService::class.java)
    }
}
