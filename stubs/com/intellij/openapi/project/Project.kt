// Stand-in for the IDE platform's project: a project over a folder on disk, with its services.
package com.intellij.openapi.project

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.extensions.elements
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.exists

class Project(val basePath: Path) {
    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.getOrPut(serviceClass) {
        val constructor = serviceClass.constructors.single()
        val service = if (constructor.parameterCount == 1) constructor.newInstance(this) else constructor.newInstance()
        if (service is PersistentStateComponent<*>) loadState(service)
        service
    })

    /** Every file and folder below the project folder, hidden ones (such as .idea) left out. */
    fun walk(): List<VirtualFile> = Files.walk(basePath).use { paths ->
        paths.filter { path -> basePath.relativize(path).none { it.toString().startsWith(".") } }.sorted().map(::VirtualFile).toList()
    }

    private fun <S> loadState(component: PersistentStateComponent<S>) {
        val storage = component.javaClass.getAnnotation(State::class.java) ?: return
        val file = basePath.resolve(".idea").resolve(storage.storages.first().value)
        val state = component.state ?: return
        if (!file.exists()) return
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
        document.getElementsByTagName("component").elements().filter { it.getAttribute("name") == storage.name }
            .flatMap { it.getElementsByTagName("option").elements() }.forEach { option ->
                val setter = state.javaClass.methods.first { it.name == "set" + option.getAttribute("name").replaceFirstChar(Char::uppercase) }
                val value = option.getAttribute("value")
                // Values are set as Boolean or String only; the platform's serializer also
                // converts other types, such as numbers.
                setter.invoke(state, if (setter.parameterTypes[0] == Boolean::class.java) value.toBoolean() else value)
            }
        component.loadState(state)
    }
}

object DumbService {
    /** The stand-in never indexes, so it is never dumb. */
    fun isDumb(project: Project) = false
}
