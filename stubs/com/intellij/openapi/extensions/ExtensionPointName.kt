// Stand-in for the IDE platform's extension points: extensions that META-INF/plugin.xml files register.
package com.intellij.openapi.extensions

import org.w3c.dom.Element
import org.w3c.dom.NodeList
import javax.xml.parsers.DocumentBuilderFactory

fun NodeList.elements(): List<Element> = (0 until length).map { item(it) }.filterIsInstance<Element>()

/** Extension point name to implementation class, from every plugin.xml on the class path. */
private val registrations: List<Pair<String, String>> by lazy {
    ExtensionPointName::class.java.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
        val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        document.getElementsByTagName("extensions").elements().flatMap { extensions ->
            extensions.childNodes.elements().map {
                // Only the implementation attribute is read, so order and the other attributes the
                // platform honors are ignored.
                extensions.getAttribute("defaultExtensionNs") + "." + it.tagName to it.getAttribute("implementation")
            }
        }
    }
}

private val instances = HashMap<String, Any>()

class ExtensionPointName<T : Any>(private val name: String) {
    @Suppress("UNCHECKED_CAST")
    val extensionList: List<T>
        get() = registrations.filter { it.first == name }
            .map { (_, className) -> instances.getOrPut(className) { Class.forName(className).getConstructor().newInstance() } as T }

    companion object {
        fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
    }
}
