/*
 * Builds the greenDAO schema for the single history table. The master registers its DAO config and
 * hands out sessions with a chosen identity scope. Its OpenHelper creates the table when the
 * database file is first made.
 */
package com.dradania.comic.mvvm.model.bean.dto

import android.content.Context
import org.greenrobot.greendao.AbstractDaoMaster
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper
import org.greenrobot.greendao.identityscope.IdentityScopeType

class DaoMaster(db: Database) : AbstractDaoMaster(db, SCHEMA_VERSION) {

    init {
        registerDaoClass(DtoComicHistoryDao::class.java)
    }

    override fun newSession() = DaoSession(db, IdentityScopeType.Session, daoConfigMap)

    override fun newSession(type: IdentityScopeType) = DaoSession(db, type, daoConfigMap)

    class OpenHelper(context: Context, name: String) : DatabaseOpenHelper(context, name, SCHEMA_VERSION) {
        // ifNotExists is false because onCreate runs only when the database file is new.
        override fun onCreate(db: Database) = DtoComicHistoryDao.createTable(db, false)
    }

    companion object {
        const val SCHEMA_VERSION = 1
    }
}
