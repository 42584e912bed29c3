/*
 * Formats messages from the FlywayBundle resource, filling placeholders with the given parameters.
 */
package com.intellij.flyway.core.msg

import com.intellij.DynamicBundle

object FlywayResourceBundle : DynamicBundle("messages.FlywayBundle") {
    fun message(key: String, vararg params: Any) = getMessage(key, *params)
}
