/*
 * Extends the platform SQLiteOpenHelper with the config's file name and version, so the platform
 * calls onCreate for a new file and onUpgrade when the stored version is lower.
 */
package sdk.core.impl.modules.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Creates the tables that the config describes; an upgrade rebuilds them empty.
 */
class SqliteOpenHelper(context: Context, private val config: DatabaseConfig) :
    SQLiteOpenHelper(context, config.name, null, config.version) {

    override fun onCreate(db: SQLiteDatabase) {
        config.tables.forEach { table ->
            val columns = table.columns.joinToString(", ") {
                // A column named _id becomes the autoincrement key; every other column is written
                // as "name TYPE".
                if (it.name == "_id") "_id INTEGER PRIMARY KEY AUTOINCREMENT" else "${it.name} ${it.type.sqlType}"
            }
            db.execSQL("CREATE TABLE ${table.name} ($columns)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        config.tables.forEach { db.execSQL("DROP TABLE IF EXISTS ${it.name}") }
        onCreate(db)
    }
}
