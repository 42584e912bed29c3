// Stand-in for the IDE platform's console filters: a filter turns parts of a console line into links.
package com.intellij.execution.filters

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project

interface Filter {
    fun applyFilter(line: String, entireLength: Int): Result?

    class Result(val highlightStartOffset: Int, val highlightEndOffset: Int, val hyperlinkInfo: FileHyperlinkInfo)
}

interface FileHyperlinkInfo {
    fun navigate(project: Project)

    fun getDescriptor(): OpenFileDescriptor?
}

interface ConsoleFilterProvider {
    fun getDefaultFilters(project: Project): Array<Filter>
}
