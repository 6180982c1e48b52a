/*
 * Gives each session its own DtoComicHistoryDao. The master's shared config is cloned and given a
 * fresh identity scope of the requested type, so cached entities are not shared across sessions,
 * and then the DAO is registered for DtoComicHistory.
 */
package com.dradania.comic.mvvm.model.bean.dto

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.AbstractDaoSession
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.identityscope.IdentityScopeType
import org.greenrobot.greendao.internal.DaoConfig

class DaoSession(
    db: Database,
    type: IdentityScopeType,
    daoConfigMap: Map<Class<out AbstractDao<*, *>>, DaoConfig>
) : AbstractDaoSession(db) {
    val dtoComicHistoryDao: DtoComicHistoryDao

    init {
        // getValue throws if DaoMaster never registered this DAO class.
        val config = daoConfigMap.getValue(DtoComicHistoryDao::class.java).clone()
        config.initIdentityScope(type)
        dtoComicHistoryDao = DtoComicHistoryDao(config, this)
        registerDao(DtoComicHistory::class.java, dtoComicHistoryDao)
    }
}
