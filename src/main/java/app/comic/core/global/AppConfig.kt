/*
 * Process-wide mutable store for the signed-in user, the remote config, pay items, service URLs
 * and the user's age and location. load fills config and the URLs from a raw JSON resource; until
 * it runs, the URLs are empty strings.
 */
package app.comic.core.global

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dradania.comic.R
import com.dradania.comic.mvvm.model.bean.Config
import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.UserInfo
import com.google.gson.Gson
import com.melvitix.tools.bean.Bean
import org.json.JSONObject

object AppConfig {
    var userInfo: UserInfo? = null
    /**
     * Observers receive whole Bean responses, kept apart from the plain userInfo field.
     */
    val userInfoData = MutableLiveData<Bean<UserInfo>>()
    var config = Config()
    var payItems: List<PayItem>? = null
    var baseUrl = ""
    var webUrl = ""
    var downloadUrl = ""
    var age = 0
    var province: String? = null
    var city: String? = null
    private val gson = Gson()

    fun load(context: Context) {
        val json = context.resources.openRawResource(R.raw.settings).bufferedReader().use { it.readText() }
        // The same JSON is parsed twice: once into Config, which falls back to a default Config
        // when Gson fails, and once as a JSONObject to read the URL keys.
        config = fromJson(json, Config::class.java) ?: Config()
        val settings = JSONObject(json)
        // getString throws when baseUrl is absent. The optString calls fall back to an empty
        // string.
        baseUrl = settings.getString("baseUrl")
        webUrl = settings.optString("webUrl")
        downloadUrl = settings.optString("downloadUrl")
    }

    /**
     * Any parse exception turns into null, so callers must handle a null result.
     */
    fun <T> fromJson(json: String?, cls: Class<T>): T? = try {
        gson.fromJson(json, cls)
    } catch (e: Exception) {
        null
    }
}
