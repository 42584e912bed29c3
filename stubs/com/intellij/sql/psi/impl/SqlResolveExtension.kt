// Stand-in for the IDE platform's SQL resolve extension point.
package com.intellij.sql.psi.impl

import com.intellij.sql.psi.SqlReference
import com.intellij.sql.psi.SqlScopeProcessor

interface SqlResolveExtension {
    /** False when the processor asked to stop. */
    fun process(reference: SqlReference, processor: SqlScopeProcessor): Boolean
}
