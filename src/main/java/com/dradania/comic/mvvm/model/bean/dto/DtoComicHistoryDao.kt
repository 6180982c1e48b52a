/*
 * Maps DtoComicHistory to the DTO_COMIC_HISTORY table for greenDAO. Properties gives each column's
 * ordinal, Java type and SQL name, and readEntity and bindValues must keep the same order: _id,
 * COMIC_ID, TITLE, TIME. Cursor reads use offset plus ordinal, while statement binds are 1-based,
 * so ordinal 0 binds at index 1. The key is the nullable boxed id, written back after an insert.
 */
package com.dradania.comic.mvvm.model.bean.dto

import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseStatement
import org.greenrobot.greendao.database.StandardDatabaseStatement
import org.greenrobot.greendao.internal.DaoConfig

class DtoComicHistoryDao(config: DaoConfig, daoSession: DaoSession?) : AbstractDao<DtoComicHistory, Long>(config, daoSession) {

    object Properties {
        /**
         * The boxed Long primary key stored in _id. It is nullable so that new rows can take an
         * autoincrement value.
         */
        @JvmField val Id = Property(0, Long::class.javaObjectType, "id", true, "_id")
        @JvmField val ComicId = Property(1, Long::class.javaPrimitiveType, "comicId", false, "COMIC_ID")
        @JvmField val Title = Property(2, String::class.java, "title", false, "TITLE")
        @JvmField val Time = Property(3, Long::class.javaPrimitiveType, "time", false, "TIME")
    }

    override fun readEntity(cursor: Cursor, offset: Int) = DtoComicHistory().also { readEntity(cursor, it, offset) }

    /**
     * An SQL NULL in the key column becomes a null id.
     */
    override fun readKey(cursor: Cursor, offset: Int): Long? = if (cursor.isNull(offset)) null else cursor.getLong(offset)

    override fun readEntity(cursor: Cursor, entity: DtoComicHistory, offset: Int) {
        entity.id = readKey(cursor, offset)
        entity.comicId = cursor.getLong(offset + 1)
        // Only TITLE is null-checked, because COMIC_ID and TIME are NOT NULL columns.
        entity.title = if (cursor.isNull(offset + 2)) null else cursor.getString(offset + 2)
        entity.time = cursor.getLong(offset + 3)
    }

    override fun bindValues(stmt: DatabaseStatement, entity: DtoComicHistory) {
        // Clearing first leaves a skipped null id or title as NULL instead of the previous
        // entity's value. For example, binding an entity with a null title after one titled "A"
        // would otherwise store "A".
        stmt.clearBindings()
        entity.id?.let { stmt.bindLong(1, it) }
        stmt.bindLong(2, entity.comicId)
        entity.title?.let { stmt.bindString(3, it) }
        stmt.bindLong(4, entity.time)
    }

    /**
     * Wraps the raw SQLiteStatement so both bind paths share one body.
     */
    override fun bindValues(stmt: SQLiteStatement, entity: DtoComicHistory) = bindValues(StandardDatabaseStatement(stmt), entity)

    /**
     * Writes the new rowid back into the entity so later updates and deletes can find the row.
     */
    override fun updateKeyAfterInsert(entity: DtoComicHistory, rowId: Long): Long {
        entity.id = rowId
        return rowId
    }

    override fun getKey(entity: DtoComicHistory?): Long? = entity?.id

    override fun hasKey(entity: DtoComicHistory) = entity.id != null

    override fun isEntityUpdateable() = true

    companion object {
        const val TABLENAME = "DTO_COMIC_HISTORY"

        /**
         * Table DDL. AUTOINCREMENT makes SQLite never reuse the key of a deleted row.
         */
        fun createTable(db: Database, ifNotExists: Boolean) {
            val constraint = if (ifNotExists) "IF NOT EXISTS " else ""
            db.execSQL("CREATE TABLE $constraint\"$TABLENAME\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COMIC_ID\" INTEGER NOT NULL ,\"TITLE\" TEXT,\"TIME\" INTEGER NOT NULL );")
        }
    }
}
