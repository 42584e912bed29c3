/*
 * Tests that a table name used in a migration resolves to the declaring file only when that file
 * is an earlier migration. It also tests that script numbers follow the V, B and R naming. Each
 * test uses one temp folder, so later calls see the files that earlier calls wrote.
 */
package com.intellij.flyway.core.resolve

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.sql.psi.SqlFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class FlywaySqlResolveExtensionTest {
    @TempDir
    lateinit var dir: Path

    /** The file whose declaration a table name used in the file resolves to, with the files written first. */
    private fun resolve(fileName: String, name: String, vararg files: Pair<String, String>): String? {
        files.forEach { (file, sql) -> dir.resolve(file).toFile().writeText(sql) }
        val file = PsiFile.of(Project(dir), VirtualFile(dir.resolve(fileName))) as SqlFile
        // Fails unless exactly one reference in the file has this text.
        return file.references.single { it.element.text == name }.resolve()?.containingFile?.name
    }

    @Test
    fun `table names resolve to earlier migrations`() {
        val files = arrayOf(
            "V1__users.sql" to "CREATE TABLE users (id INT PRIMARY KEY); SELECT * FROM orders;",
            "V2__orders.sql" to "CREATE TABLE orders (id INT, user_id INT REFERENCES users(id));",
            "V3__report.sql" to "SELECT * FROM users JOIN orders ON orders.user_id = users.id;",
        )
        assertEquals("V1__users.sql", resolve("V3__report.sql", "users", *files))
        assertEquals("V2__orders.sql", resolve("V3__report.sql", "orders"))
        // orders is declared only in V2, later than V1, so it stays unresolved.
        assertNull(resolve("V1__users.sql", "orders"))
    }

    @Test
    fun `baselines, repeatables, other files and long names`() {
        // Only writes the files; its result is not checked.
        resolve("V1__users.sql", "users", "V1__users.sql" to "CREATE TABLE users (id INT);", "V2__orders.sql" to "CREATE TABLE orders (id INT);")
        assertEquals("V1__users.sql", resolve("B2__base.sql", "users", "B2__base.sql" to "SELECT * FROM users JOIN orders;"))
        // orders comes from V2, and 2 is not below the baseline's 2, so only strictly earlier
        // numbers count.
        assertNull(resolve("B2__base.sql", "orders"))
        // A repeatable's number is Double.MAX_VALUE, so every versioned migration comes before it.
        assertEquals("V2__orders.sql", resolve("R__view.sql", "orders", "R__view.sql" to "CREATE VIEW report AS SELECT * FROM orders;"))
        // A file without migration naming resolves nothing.
        assertNull(resolve("notes.sql", "users", "notes.sql" to "SELECT * FROM users;"))
        assertNull(resolve("V3__x.sql", "db.public.users", "V3__x.sql" to "SELECT * FROM db.public.users;"))
    }

    @Test
    fun `script numbers follow the migration naming`() {
        val config = FlywayProjectConfigs.DEFAULT_CONFIG
        // Underscores in the version act as dots: V1_2 gives 1.2.
        assertEquals(1.2, config.getScriptNumber("V1_2__add_users.sql"))
        assertEquals(2.0, config.getScriptNumber("B2__base.sql"))
        // A baseline without a version counts as 1.
        assertEquals(1.0, config.getScriptNumber("B__base.sql"))
        assertEquals(Double.MAX_VALUE, config.getScriptNumber("R__view.sql"))
        assertNull(config.getScriptNumber("X1__other.sql"))
        // A single underscore is not the separator, so there is no number.
        assertNull(config.getScriptNumber("V1_users.sql"))
        assertEquals(3.0, config.copy(filePrefix = "M").getScriptNumber("M3__report.sql"))
        // With the prefix M, a V file is no longer numbered.
        assertNull(config.copy(filePrefix = "M").getScriptNumber("V3__report.sql"))
    }
}
