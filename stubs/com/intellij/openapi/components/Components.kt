// Stand-in for the IDE platform's component API: services and persisted state.
package com.intellij.openapi.components

annotation class Service(vararg val value: Level) {
    enum class Level { APP, PROJECT }
}

annotation class State(val name: String, val storages: Array<Storage>)

annotation class Storage(val value: String)

interface PersistentStateComponent<T> {
    val state: T?

    fun loadState(state: T)
}
