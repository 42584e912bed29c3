/*
 * Turns Flyway mentions in console output into links to the migration files. These mentions are
 * info-table rows, migrate progress messages and error messages. applyFilter tries three patterns
 * in a fixed order, and the first pattern that matches decides the result. Each builder turns
 * offsets within the line into offsets within the whole console text and builds a file name from
 * prefix, version, separator and description. The file is only looked up when the link is used, by
 * scanning the file name index of the project's production scope. The prefix is read from the
 * FlywayConfig state once, while the separator is read from that state on every use.
 */
package com.intellij.flyway.core.filter

import com.intellij.execution.filters.FileHyperlinkInfo
import com.intellij.execution.filters.Filter
import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.flyway.core.util.FlywayConfig
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScopesCore

import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher
import java.util.regex.Pattern

class FlywayConsoleFilter(val project: Project) : Filter {
    private val state = FlywayConfig.getInstance(project).state
    private val defaultPrefix = state.flywayMigrationPrefix
    private val repeatablePrefix = FlywayProjectConfigs.DEFAULT_REPEATABLE_FILE_PREFIX
    /**
     * Groups: 1 is the first letter of the type cell, 2 is the version, which may be empty, and 3
     * is the description. For "| Versioned | 1.2 | create users |" they are "V", "1.2" and "create
     * users".
     */
    private val flywayInfoPattern = Pattern.compile("\\|\\s+?([VUR])\\w*?\\s+?\\|\\s+?([0-9.]*?)\\s+?\\|\\s+?([^\\n\\r]+?)\\s+?\\|")
    /**
     * Group 2 holds the version of a versioned migrate message, and group 4 holds the name of a
     * repeatable one. Only one alternative matches, so the other group is null.
     */
    private val flywayMigratePattern = Pattern.compile("(\" to version \"([0-9.]+?)[\"\\s])|(repeatable migration \"([^\\n\\r]+?)\")")
    /**
     * Group 2 is a version at the end of the line, group 4 is a version from a failed migration,
     * and group 6 is a repeatable description ending before ". Please".
     */
    private val flywayErrorPattern = Pattern.compile("(for migration version ([0-9.]+?)$)|(failed migration to version ([0-9.]+?)\\s+?)|(failed repeatable migration: ([^\\n\\r]+?)\\. Please)")

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        // Any exception while matching or building the result is swallowed, so the line is shown
        // without a link instead of failing.
        return try {
            var result = processFilterPattern(flywayInfoPattern, line) {
                getInfoFilter(it, entireLength, line)
            }
            result = result ?: processFilterPattern(flywayMigratePattern, line) {
                getMigrateFilter(it, entireLength, line)
            }
            result = result ?: processFilterPattern(flywayErrorPattern, line) {
                getErrorFilter(it, entireLength, line)
            }
            result
        } catch (e: Throwable) {
            null
        }
    }

    private fun processFilterPattern(pattern: Pattern, line: String, action: (Matcher) -> Filter.Result?): Filter.Result? {
        val matcher = pattern.matcher(line)
        return if (matcher.find()) {
            action(matcher)
        } else {
            null
        }
    }

    private fun getInfoFilter(matcher: Matcher, entireLength: Int, line: String): Filter.Result? {
        val prefix = matcher.group(1) ?: return null
        val version = matcher.group(2) ?: ""
        val description = matcher.group(3)?.trim() ?: ""
        // A repeatable row without a description, or a versioned row without a version, cannot
        // name a file. A letter that is neither the configured prefix nor R, such as U, gets no
        // link.
        if ((description.isEmpty() && prefix == repeatablePrefix) || (version.isEmpty() && prefix == defaultPrefix)) {
            return null
        }
        // entireLength is the end offset of this line in the whole text, and matcher offsets are
        // relative to the line. With entireLength 500 and a line of 80 characters, the line starts
        // at 420, so a group at 10..13 is highlighted at 430..433.
        val startLineIdx = entireLength - line.length
        val highlightStartOffset = if (prefix == defaultPrefix) {
            startLineIdx + matcher.start(2)
        } else if(prefix == repeatablePrefix) {
            startLineIdx + matcher.start(3)
        } else {
            return null
        }
        val highlightEndOffset = if (prefix == defaultPrefix) {
            startLineIdx + matcher.end(2)
        } else if (prefix == repeatablePrefix) {
            startLineIdx + matcher.end(3)
        } else {
            return null
        }
        return Filter.Result(
            highlightStartOffset,
            highlightEndOffset,
            VirtualFileHyperlinkInfo(getCorrectFileName(prefix, version, description))
        )
    }

    private fun getMigrateFilter(matcher: Matcher, entireLength: Int, line: String): Filter.Result? {
        val version = matcher.group(2) ?: ""
        val description = matcher.group(4) ?: ""
        // An empty version means the repeatable alternative matched, so the description group is
        // highlighted instead.
        val prefix = if (version.isEmpty()) repeatablePrefix else defaultPrefix
        val startLineIdx = entireLength - line.length
        val highlightStartOffset = if (prefix == defaultPrefix) {
            startLineIdx + matcher.start(2)
        } else if (prefix == repeatablePrefix) {
            startLineIdx + matcher.start(4)
        } else {
            return null
        }
        val highlightEndOffset = if (prefix == defaultPrefix) {
            startLineIdx + matcher.end(2)
        } else if (prefix == repeatablePrefix) {
            startLineIdx + matcher.end(4)
        } else {
            return null
        }
        return Filter.Result(
            highlightStartOffset,
            highlightEndOffset,
            VirtualFileHyperlinkInfo(getCorrectFileName(prefix, version, description))
        )
    }

    private fun getErrorFilter(matcher: Matcher, entireLength: Int, line: String): Filter.Result? {
        val startLineIdx = entireLength - line.length
        val highlightStartOffset: Int
        val highlightEndOffset: Int
        val fileName: String
        val version1 = matcher.group(2)
        val version2 = matcher.group(4)
        val description = matcher.group(6)
        // Errors about versions carry no description, so the name ends in the separator, for
        // example "V1.2__". isMatchFlywayFileName accepts that name as a prefix of the real file
        // name.
        when {
            version1 != null -> {
                highlightStartOffset = startLineIdx + matcher.start(2)
                highlightEndOffset = startLineIdx + matcher.end(2)
                fileName = getCorrectFileName(defaultPrefix, version1, "")
            }
            version2 != null -> {
                highlightStartOffset = startLineIdx + matcher.start(4)
                highlightEndOffset = startLineIdx + matcher.end(4)
                fileName = getCorrectFileName(defaultPrefix, version2, "")
            }
            description != null -> {
                highlightStartOffset = startLineIdx + matcher.start(6)
                highlightEndOffset = startLineIdx + matcher.end(6)
                fileName = getCorrectFileName(repeatablePrefix, "", description)
            }
            else -> {
                return null
            }
        }
        return Filter.Result(
            highlightStartOffset,
            highlightEndOffset,
            VirtualFileHyperlinkInfo(fileName)
        )
    }

    /**
     * The first index name that matches and has a file in scope wins, so when several files match,
     * the index iteration order decides which one opens. Returns null if no file matches.
     */
    private fun getVirtualMigrationFile(fileName: String): VirtualFile? {
        val searchScope = GlobalSearchScopesCore.projectProductionScope(project)
        val foundNavigateFile: AtomicReference<VirtualFile> = AtomicReference(null)
        // Returning false stops the file name iteration once a matching file is found
        FilenameIndex.processAllFileNames({ name ->
            if (isMatchFlywayFileName(name, fileName)) {
                val file = FilenameIndex.getVirtualFilesByName(name, searchScope).firstOrNull()
                if (file != null) {
                    foundNavigateFile.set(file)
                    false
                } else {
                    true
                }
            } else {
                true
            }
        }, searchScope, null)
        return foundNavigateFile.get()
    }

    private fun isMatchFlywayFileName(name: String, fileName: String): Boolean {
        // Names built by getCorrectFileName start with the prefix letter, which is taken back
        // here.
        val prefix = fileName[0].toString()
        if (prefix != defaultPrefix && prefix != repeatablePrefix) {
            return false
        }
        if (!name.endsWith(".sql", true)
            && !name.endsWith(".java", true)) {
            return false
        }
        // For "V1.2__" with separator "__", the version is "1.2". The check then accepts a
        // case-insensitive "V1.2__" or an exact "V1_2__", so "V1_2__init.sql" matches. For
        // "R__view" the version is empty, so only the case-insensitive prefix check applies.
        val currVersion = fileName
            .substringAfter(prefix, "")
            .substringBefore(state.flywayMigrationSeparator, "")
        return if (currVersion.isNotEmpty()) {
            name.startsWith(fileName, true) || name.startsWith("$prefix${currVersion.replace('.', '_')}${state.flywayMigrationSeparator}", false)
        } else {
            name.startsWith(fileName, true)
        }
    }

    /**
     * Prefix "V", version "1.2" and description "create users" give "V1.2__create_users".
     */
    private fun getCorrectFileName(prefix: String, version: String, description: String) =
        prefix + version + state.flywayMigrationSeparator + description.replace(" ", "_")

    /**
     * The link holds only the built name and searches for the file every time it is used, so a
     * missing file makes getDescriptor return null and navigate do nothing.
     */
    private inner class VirtualFileHyperlinkInfo(val fileName: String) : FileHyperlinkInfo {
        override fun navigate(project: Project) {
            val descriptor = getDescriptor()
            descriptor?.navigate(true)
        }

        override fun getDescriptor(): OpenFileDescriptor? {
            val file = getVirtualMigrationFile(fileName) ?: return null
            // The descriptor uses the filter's own project, not the project passed to navigate.
            return OpenFileDescriptor(this@FlywayConsoleFilter.project, file)
        }
    }
}
