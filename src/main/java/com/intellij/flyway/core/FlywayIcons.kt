/*
 * Loads the plugin's Flyway icon once, from a class path resource.
 */
package com.intellij.flyway.core

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object FlywayIcons {
    @JvmField
    val Flyway: Icon = IconLoader.getIcon("/icons/flyway.png", FlywayIcons::class.java)
}
