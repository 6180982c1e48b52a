/*
 * Sets up process-wide state at start-up: the global context, activity tracking, the loaded config
 * and the history database session. When the config carries an IP rule, it then starts a
 * background config task.
 */
package com.dradania.comic.app

import android.app.Application
import android.content.Context
import android.util.Log

import app.comic.core.global.AppConfig
import app.comic.reader.data.db.DaoHolder
import com.dradania.comic.mvvm.model.bean.dto.DaoMaster
import com.dradania.comic.mvvm.view.utils.InitConfigRunnable
import com.tencent.tauth.IUiListener
import kit.base.common.util.ActivityStack

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        contextGlobal = this
        registerActivityLifecycleCallbacks(ActivityStack)
        // The config must load first, because the ipRegular check below reads AppConfig.config.
        AppConfig.load(this)
        // Opens or creates comic.db and keeps one writable session for the whole process. Other
        // code reads DaoHolder.daoSession through null-safe calls.
        DaoHolder.daoSession = DaoMaster(DaoMaster.OpenHelper(this, "comic.db").writableDb).newSession()
        if (AppConfig.config.ipRegular != null) {
            Thread(InitConfigRunnable {}).start()
        }
    }

    companion object {
        lateinit var contextGlobal: Context
        /**
         * One shared QQ callback that only logs completion and cancellation.
         */
        val uiListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                Log.i("QQ", "complete $response")
            }

            override fun onCancel() {
                Log.i("QQ", "cancel")
            }
        }
    }
}
