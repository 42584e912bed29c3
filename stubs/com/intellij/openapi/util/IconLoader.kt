// Stand-in for the IDE platform's icon loader: an icon prints as its name.
package com.intellij.openapi.util

import javax.swing.Icon
import javax.swing.ImageIcon

object IconLoader {
    fun getIcon(path: String, aClass: Class<*>): Icon =
        ImageIcon(aClass.getResource(path) ?: error("missing icon $path"), path.substringAfterLast('/').substringBefore('.'))
}
