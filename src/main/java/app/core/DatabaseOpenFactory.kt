package app.core

/**
 * A [DatabaseFactory] implementation that is initialized with an [OpenHelper] instance.
 */
class DatabaseOpenFactory(val openHelper: OpenHelper) : DatabaseFactory {

    /**
     * This implementation ignores the passed parameter [fileName] and returns a DatabaseWrapper
     * for a writable opening of the database from the open helper that it has for the app.
     */
    override fun createDatabase(fileName: String): DatabaseWrapper {
        // Every fileName maps to the same writable database, fetched from the helper on each call.
        return DatabaseWrapper(openHelper.writableDatabase)
    }
}
