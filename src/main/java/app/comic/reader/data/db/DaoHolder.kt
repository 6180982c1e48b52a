/*
 * Holds the database session for the process. It stays null until something sets it, so readers
 * must handle null.
 */
package app.comic.reader.data.db

import com.dradania.comic.mvvm.model.bean.dto.DaoSession

object DaoHolder {
    var daoSession: DaoSession? = null
}
