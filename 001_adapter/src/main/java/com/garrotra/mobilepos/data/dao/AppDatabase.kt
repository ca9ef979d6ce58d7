/*
 * Stores site settings, table statuses and order statuses in three SQLite tables and reads them
 * back through three inner DAO classes. The DAOs share two helpers: query maps each cursor row
 * through a lambda into a list, and replace writes one row, overwriting any row with the same
 * primary key. The database is opened lazily through readableDatabase and writableDatabase, so
 * onCreate runs the first time a DAO touches it.
 */
package com.garrotra.mobilepos.data.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.garrotra.mobilepos.data.model.OrderStatuses
import com.garrotra.mobilepos.data.model.TableStatus
import com.garrotra.mobilepos.model.SiteSetting

/** The app's local SQLite database: settings, table statuses and order statuses from the server. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "mobilepos.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE site_settings (key TEXT PRIMARY KEY NOT NULL, value TEXT)")
        db.execSQL("CREATE TABLE table_statuses (id TEXT PRIMARY KEY NOT NULL, status TEXT)")
        db.execSQL("CREATE TABLE order_statuses (status TEXT PRIMARY KEY NOT NULL, top_color TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun siteSettingsDao() = SiteSettingsDao()
    fun tableStatusesDao() = TableStatusesDao()
    fun orderStatuesDao() = OrderStatusesDao()

    /**
     * Steps the cursor with moveToNext until it returns false, building one element per row; use
     * closes the cursor even if the mapper throws, and a query with no rows gives an empty list.
     */
    private fun <T> query(sql: String, args: Array<String>, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList()
        }

    private fun replace(table: String, vararg values: Pair<String, String?>) {
        val content = ContentValues()
        values.forEach { (column, value) -> content.put(column, value) }
        // CONFLICT_REPLACE turns insert into an upsert: inserting TableStatus("2", "Ready") where
        // id "2" already exists deletes the old row and keeps the new one.
        writableDatabase.insertWithOnConflict(table, null, content, SQLiteDatabase.CONFLICT_REPLACE)
    }

    inner class SiteSettingsDao {
        fun find(key: String): SiteSetting? =
            query("SELECT key, value FROM site_settings WHERE key = ?", arrayOf(key)) {
                SiteSetting(it.getString(0), it.getString(1))
            }.firstOrNull()

        fun insert(setting: SiteSetting) = replace("site_settings", "key" to setting.key, "value" to setting.value)
    }

    inner class TableStatusesDao {
        fun findByStatus(status: String): TableStatus? =
            query("SELECT id, status FROM table_statuses WHERE status = ? COLLATE NOCASE", arrayOf(status)) {
                TableStatus(it.getString(0), it.getString(1))
            }.firstOrNull()

        fun insert(tableStatus: TableStatus) = replace("table_statuses", "id" to tableStatus.id, "status" to tableStatus.status)
    }

    inner class OrderStatusesDao {
        fun list(): List<OrderStatuses>? =
            query("SELECT status, top_color FROM order_statuses", emptyArray()) {
                OrderStatuses(it.getString(0), it.getString(1))
            }

        fun insert(orderStatuses: OrderStatuses) =
            replace("order_statuses", "status" to orderStatuses.status, "top_color" to orderStatuses.top_color)
    }
}
