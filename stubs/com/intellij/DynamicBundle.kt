// Stand-in for the IDE platform's message bundle: a ResourceBundle with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
    fun getMessage(key: String, vararg params: Any): String =
        MessageFormat.format(ResourceBundle.getBundle(pathToBundle).getString(key), *params)
}
