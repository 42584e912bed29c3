// Stand-in for the IDE platform's registry: a key is the -D system property of that name.
package com.intellij.openapi.util.registry

object Registry {
    fun `is`(key: String, defaultValue: Boolean) = System.getProperty(key)?.toBoolean() ?: defaultValue
}
