/*
 * Tests the registered console filter on single lines of Flyway output: info table rows, migrate
 * messages and error messages. Each test checks the highlighted text and the name of the migration
 * file its link opens. Every test writes empty migration files into a temp folder that becomes the
 * project.
 */
package com.intellij.flyway.core.filter

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.flyway.core.util.writeFlywaySettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class FlywayConsoleFilterTest {
    @TempDir
    lateinit var dir: Path

    private fun project(vararg files: String) = Project(dir).also { files.forEach { dir.resolve(it).toFile().writeText("") } }

    /** The linked text and the name of the file the link opens, for a line that follows another. */
    private fun link(project: Project, line: String): Pair<String, String?>? {
        val filter = ExtensionPointName.create<ConsoleFilterProvider>("com.intellij.consoleFilterProvider").extensionList
            .single().getDefaultFilters(project).single()
        // The line follows a first line, so the filter must offset by entireLength minus the
        // line's length. For "Flyway\n" plus a 10-character line and its newline, entireLength is
        // 7 + 11 = 18 and the line starts at 7.
        val text = "Flyway\n$line\n"
        val result = filter.applyFilter("$line\n", text.length) ?: return null
        return text.substring(result.highlightStartOffset, result.highlightEndOffset) to result.hyperlinkInfo.getDescriptor()?.file?.name
    }

    @Test
    fun `an info row links its version to the migration file`() {
        val project = project("V1_2__add_users.sql")
        // Dots of the version map to underscores in the file name: 1.2 finds V1_2__add_users.sql.
        assertEquals("1.2" to "V1_2__add_users.sql", link(project, "| Versioned  | 1.2     | add users    | SQL  | 2026-12-01 10:00:00 | Success |"))
    }

    @Test
    fun `info rows link by their type`() {
        val project = project("R__refresh_view.sql", "V3__Move.java")
        // A repeatable row has no version, so its description is linked and its spaces match
        // underscores.
        assertEquals("refresh view" to "R__refresh_view.sql", link(project, "| Repeatable |  | refresh view | SQL | Success |"))
        assertEquals("3" to "V3__Move.java", link(project, "| Versioned | 3 | Move | JDBC | Success |"))
        // Undo rows get no link.
        assertNull(link(project, "| Undo | 3 | Move | UNDO_SQL | Success |"))
    }

    @Test
    fun `migrate output and errors link their migration`() {
        val project = project("V1_2__add_users.sql", "R__refresh_view.sql")
        val versioned = "1.2" to "V1_2__add_users.sql"
        val repeatable = "refresh view" to "R__refresh_view.sql"
        assertEquals(versioned, link(project, "Migrating schema \"public\" to version \"1.2 - add users\""))
        assertEquals(repeatable, link(project, "Migrating schema \"public\" with repeatable migration \"refresh view\""))
        assertEquals(versioned, link(project, "Detected applied migration not resolved locally for migration version 1.2"))
        assertEquals(versioned, link(project, "Detected failed migration to version 1.2 (add users)"))
        assertEquals(repeatable, link(project, "Detected failed repeatable migration: refresh view. Please remove it"))
        // A version without a file is still highlighted, but there is no file to open.
        assertEquals("9" to null, link(project, "Migrating schema \"public\" to version \"9 - later\""))
        assertNull(link(project, "Successfully applied 1 migration"))
    }

    @Test
    fun `the separator comes from the project settings`() {
        // With the separator --, V1_2--add_users.sql is the file for version 1.2.
        writeFlywaySettings(dir, "flywayMigrationSeparator", "--")
        val project = project("V1_2--add_users.sql")
        assertEquals("1.2" to "V1_2--add_users.sql", link(project, "Detected failed migration to version 1.2 (add users)"))
    }
}
