/*
 * Test helpers. One writes a settings file the project loads, and the other answers as a Flyway
 * info provider with values that tests set in shared companion fields.
 */
package com.intellij.flyway.core.util

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files
import java.nio.file.Path

/** Writes one option of the plugin's settings into the project folder's .idea/flyway.xml. */
fun writeFlywaySettings(dir: Path, name: String, value: Any) = Files.createDirectories(dir.resolve(".idea")).resolve("flyway.xml").toFile()
    .writeText("""<project><component name="FlywayConfig"><option name="$name" value="$value"/></component></project>""")

/**
 * A provider as another plugin registers it (src/test/resources/META-INF/plugin.xml); tests set its answers.
 */
class TestFlywayInfoProvider : FlywayInfoProviderEP {
    override fun isFlywaySupported(project: Project) = supported

    // Only folders get a data source id; files always get null.
    override fun getAssociatedDataSourceId(psiFile: PsiFileSystemItem) = if (psiFile is PsiDirectory) directoryDataSourceId else null

    override fun getFlywayConfigsForDirectory(directory: PsiDirectory) = directoryConfigs

    companion object {
        /**
         * Shared by all tests, so any test that changes them must reset them, as
         * FlywayNodeDecoratorTest does after each test.
         */
        var supported = false
        var directoryDataSourceId: String? = null
        var directoryConfigs = emptyList<FlywayProjectConfigs>()
    }
}
