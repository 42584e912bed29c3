/*
 * Outcome of a script as its history row's success flag records it.
 */
package com.intellij.flyway.core.history

enum class FlywayScriptState {
    SUCCESS,
    ERROR
}
