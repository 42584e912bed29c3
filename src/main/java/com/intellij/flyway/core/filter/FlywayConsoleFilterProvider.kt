/*
 * Gives every console of a project a single Flyway filter, built for and bound to that project.
 */
package com.intellij.flyway.core.filter

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

class FlywayConsoleFilterProvider : ConsoleFilterProvider {
    override fun getDefaultFilters(project: Project): Array<Filter> = arrayOf(FlywayConsoleFilter(project))
}
