// Stand-in for the IDE platform's project view: nodes, their presentation and its decorators.
package com.intellij.ide.projectView

import com.intellij.openapi.project.Project
import javax.swing.Icon

open class ProjectViewNode<T : Any>(val project: Project, val value: T)

/**
 * Icon and location only; the platform's holds more.
 */
class PresentationData {
    var locationString: String? = null
    private var icon: Icon? = null

    fun getIcon() = icon

    fun setIcon(icon: Icon?) {
        this.icon = icon
    }
}

interface ProjectViewNodeDecorator {
    fun decorate(node: ProjectViewNode<*>, data: PresentationData)
}
