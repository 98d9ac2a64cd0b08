package macrostore

/**
 * The saved macros of the running app, by macro id. load hands out a copy, so a recording that is
 * cancelled leaves the saved macro as it was; save stores it.
 */
object MacroStore {
    val macros = HashMap<String, MacroData>()

    /** The saved macro, or an empty one for an unknown id. */
    @Synchronized
    fun load(id: String): MacroData = macros[id]?.copy() ?: MacroData()

    @Synchronized
    fun save(id: String, data: MacroData) {
        macros[id] = data.copy()
    }

    @Synchronized
    fun remove(id: String) {
        macros.remove(id)
    }
}
