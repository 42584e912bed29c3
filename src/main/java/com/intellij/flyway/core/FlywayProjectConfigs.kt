/*
 * Holds one project's Flyway settings and turns a migration file name into a sort number:
 * versioned and baseline files yield their version, repeatable files sort after all others, and
 * any other name yields null.
 */
package com.intellij.flyway.core

data class FlywayProjectConfigs(
    val isEnabled: Boolean,
    val url: String,
    val locations: String,
    val table: String,
    val schema: String?,
    val filePrefix: String,
    val fileSeparator: String
) {
    /**
     * With prefix "V" and separator "__": "V1_2__init.sql" becomes "V1.2", giving 1.2; "B__x.sql"
     * gives 1.0 because an empty number falls back; "R__view.sql" gives Double.MAX_VALUE. The
     * baseline check runs before the configured prefix.
     */
    fun getScriptNumber(fileName: String): Double? {
        var numberString = fileName.substringBefore(fileSeparator)
        // substringBefore returns the whole name when the separator is absent, so a name without a
        // separator gets no number.
        if (numberString == fileName) return null
        numberString = numberString.replace("_", ".")
        return when {
            numberString.startsWith(DEFAULT_BASELINE_FILE_PREFIX) -> {
                numberString.removePrefix(DEFAULT_BASELINE_FILE_PREFIX).toDoubleOrNull() ?: 1.0
            }
            numberString.startsWith(filePrefix) -> {
                numberString.removePrefix(filePrefix).toDoubleOrNull()
            }
            numberString.startsWith(DEFAULT_REPEATABLE_FILE_PREFIX) -> Double.MAX_VALUE
            else -> null
        }
    }

    companion object {
        const val DEFAULT_LOCATION = "classpath:db/migration"
        const val DEFAULT_TABLE = "flyway_schema_history"

        const val DEFAULT_FILE_PREFIX = "V"
        const val DEFAULT_BASELINE_FILE_PREFIX = "B"
        const val DEFAULT_REPEATABLE_FILE_PREFIX = "R"
        const val DEFAULT_FILE_SEPARATOR = "__"

        val DEFAULT_CONFIG = FlywayProjectConfigs(
            isEnabled = true,
            url = "",
            locations = DEFAULT_LOCATION,
            table = DEFAULT_TABLE,
            schema = null,
            filePrefix = DEFAULT_FILE_PREFIX,
            fileSeparator = DEFAULT_FILE_SEPARATOR
        )
    }
}
