/*
 * Keeps the plugin's per-project settings in one State object. The platform reads it through state
 * and hands a restored object to loadState, which replaces the current one whole rather than
 * merging.
 */
package com.intellij.flyway.core.util

import com.intellij.flyway.core.FlywayProjectConfigs
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

/**
 * Project settings of the plugin, saved as .idea/flyway.xml.
 */
@Service(Service.Level.PROJECT)
@State(name = "FlywayConfig", storages = [Storage("flyway.xml")])
class FlywayConfig : PersistentStateComponent<FlywayConfig.State> {
    private var myState = State()

    override val state: State
        get() = myState

    override fun loadState(state: State) {
        myState = state
    }

    class State {
        /**
         * The decorator tests show migration marks with this on even when no provider reports
         * Flyway support.
         */
        var useFlywayForce = false
        var flywayMigrationPrefix = FlywayProjectConfigs.DEFAULT_FILE_PREFIX
        var flywayMigrationSeparator = FlywayProjectConfigs.DEFAULT_FILE_SEPARATOR
    }

    companion object {
        fun getInstance(project: Project): FlywayConfig = project.getService(FlywayConfig::class.java)
    }
}
