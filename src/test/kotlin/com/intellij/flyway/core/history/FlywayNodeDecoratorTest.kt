/*
 * Tests the registered project view decorators. A migration file's icon gains a done or error mark
 * from its row in an H2 schema history table, and a folder shows a location naming a provider's
 * data source. Each test sets settings, data sources, attached files and the static provider
 * answers, and those answers are reset after it.
 */
package com.intellij.flyway.core.history

import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.util.TestFlywayInfoProvider
import com.intellij.flyway.core.util.writeFlywaySettings
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ProjectViewNodeDecorator
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.sql.DriverManager

class FlywayNodeDecoratorTest {
    @TempDir
    lateinit var dir: Path

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so the
     * rows written here are still there when the service connects.
     */
    private val url = "jdbc:h2:mem:history;DB_CLOSE_DELAY=-1"

    /**
     * Runs for every test instance. MERGE keyed on script keeps the two rows from being added
     * twice, and setting the property again undoes the clearing one test does.
     */
    init {
        System.setProperty("flyway.show.file.icons", "true")
        DriverManager.getConnection(url).use {
            it.createStatement().execute(
                """CREATE TABLE IF NOT EXISTS "flyway_schema_history" ("script" VARCHAR(1000), "success" BOOLEAN);
                MERGE INTO "flyway_schema_history" KEY ("script") VALUES ('V1__init.sql', TRUE), ('V2__add_users.sql', FALSE)"""
            )
        }
    }

    @AfterEach
    fun tearDown() {
        TestFlywayInfoProvider.supported = false
        TestFlywayInfoProvider.directoryDataSourceId = null
        TestFlywayInfoProvider.directoryConfigs = emptyList()
    }

    private fun project(force: Boolean) = writeFlywaySettings(dir, "useFlywayForce", force).let { Project(dir) }

    private fun dataSource(project: Project, url: String = this.url) =
        DbDataSource("history", url).also { DbPsiFacade.getInstance(project).dataSources += it }

    /** The node of a migration file, attached to the data source unless it is null. */
    private fun node(project: Project, name: String, dataSource: DbDataSource? = dataSource(project)): PsiFileNode {
        val file = VirtualFile(dir.resolve(name).also { it.toFile().writeText("SELECT 1;") })
        // Without a data source the file stays unattached.
        if (dataSource != null) DbPsiFacade.getInstance(project).attachedFiles[file] = dataSource
        return PsiFileNode(project, PsiFile.of(project, file))
    }

    private fun decorate(node: ProjectViewNode<*>) = PresentationData().also { data ->
        ExtensionPointName.create<ProjectViewNodeDecorator>("com.intellij.projectViewNodeDecorator").extensionList.forEach { it.decorate(node, data) }
    }

    /**
     * Compared as text: the loaded Flyway icon's text is flyway, taken from its file name.
     */
    private fun icon(node: ProjectViewNode<*>) = decorate(node).getIcon()?.toString()

    @Test
    fun `migration files show their state in the schema history`() {
        val project = project(force = true)
        val icons = listOf("V1__init.sql", "V2__add_users.sql", "V3__later.sql").map { icon(node(project, it)) }
        // V1 succeeded and V2 failed in the history table; V3 has no row, so it keeps the plain
        // icon.
        assertEquals(listOf("flyway+DoneMark", "flyway+ErrorMark", "flyway"), icons)
        // A database without the history table makes the query fail, which also leaves the icon
        // plain.
        assertEquals("flyway", icon(node(project, "V1__init.sql", dataSource(project, "jdbc:h2:mem:empty"))))
    }

    @Test
    fun `nothing is marked without the registry key or Flyway support`() {
        val node = node(project(force = false), "V1__init.sql")
        // With force off and no provider support, nothing is decorated.
        assertEquals(null, icon(node))
        TestFlywayInfoProvider.supported = true
        assertEquals("flyway+DoneMark", icon(node))
        // Clearing the flyway.show.file.icons property turns decoration off even with support.
        System.clearProperty("flyway.show.file.icons")
        assertEquals(null, icon(node))
    }

    @Test
    fun `a provider's data source and configs mark directories and unattached files`() {
        val project = project(force = true)
        val unattached = node(project, "V1__init.sql", null)
        // An unattached file gets nothing until the provider gives its folder a data source and
        // configs.
        assertEquals(null, icon(unattached))
        TestFlywayInfoProvider.directoryDataSourceId = dataSource(project).uniqueId
        TestFlywayInfoProvider.directoryConfigs = listOf(FlywayProjectConfigs.DEFAULT_CONFIG)
        assertEquals("flyway", icon(unattached))
        // The folder's location names the provider's data source, history.
        assertEquals("Flyway: history", decorate(PsiDirectoryNode(project, PsiDirectory(project, VirtualFile(dir)))).locationString)
    }
}
