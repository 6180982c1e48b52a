// Stand-in for the comic server, which is outside this project: a small HTTP server on 127.0.0.1
// whose state lives in memory, loaded from stubs/comic-server.json. Tests change that state through
// the /test/ paths; a path listed in "fail" answers 500. An order paid through /test/pay for a VIP item
// (type 2) makes the user a VIP, and a VIP user's chapters answer unlocked.
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.Executors

object ComicServer {
    const val PORT = 18090
    private const val JSON = "application/json; charset=utf-8"
    private var state = JsonObject()

    @JvmStatic
    fun main(args: Array<String>) {
        start()
    }

    fun start() {
        reset()
        val server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
        } catch (e: BindException) {
            return
        }
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
    }

    private fun reset() {
        state = JsonParser.parseString(File("stubs/comic-server.json").readText()).asJsonObject
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        val params = params(exchange.requestURI.rawQuery) + params(body)
        val reply = synchronized(this) {
            val replies = state.getAsJsonObject("replies")
            if (state.getAsJsonArray("fail").any { it.asString == path }) Reply(500, "failed")
            else if (replies.has(path)) Reply(200, replies[path].toString(), JSON)
            else route(path, params, body, exchange.remoteAddress.address.hostAddress)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.responseHeaders.add("Connection", "close")
        exchange.sendResponseHeaders(reply.status, reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun route(path: String, params: Map<String, String>, body: String, caller: String): Reply = when {
        path == "user" -> bean(state["user"])
        path == "ads" -> bean(state.getAsJsonObject("ads")[params["type"]] ?: JsonArray())
        path == "payItems" -> bean(state["payItems"])
        path == "checkoutCounters" -> bean(JsonPrimitive(Base64.getEncoder().encodeToString(state["checkoutCounters"].toString().toByteArray())))
        path == "order" -> {
            val orders = state.getAsJsonArray("orders")
            val order = JsonObject()
            order.addProperty("id", orders.size() + 1)
            order.addProperty("payItem", params["id"])
            order.addProperty("orderStatus", 0)
            orders.add(order)
            val payType = params["payType"]?.toIntOrNull() ?: 0
            bean(JsonPrimitive(if (payType in listOf(2, 5, 7)) "http://127.0.0.1:$PORT/pay/${orders.size()}" else "alipays://platformapi/startApp?orderId=${orders.size()}"))
        }
        path == "payResult" -> bean(state.getAsJsonArray("orders").lastOrNull())
        path == "coupons" -> bean(state["coupon"])
        path == "couponState" -> bean(state.getAsJsonObject("coupon").apply { addProperty("status", params["state"]?.toIntOrNull()) })
        path == "jointMember" -> bean(state["jointMember"])
        path == "comics" -> bean(state.getAsJsonObject("comics")[params["type"]] ?: JsonArray())
        path == "collections" -> bean(state["collections"])
        path == "deleteCollections" -> {
            val ids = params["ids"].orEmpty().split(',')
            state.getAsJsonArray("deleted").add(params["ids"])
            state.getAsJsonArray("collections").removeAll { it.asJsonObject["id"].asString in ids }
            bean(JsonNull.INSTANCE)
        }
        path == "chapters" -> bean((state.getAsJsonObject("chapters")[params["comicId"]] ?: JsonArray()).deepCopy().apply {
            if (((state["user"] as? JsonObject)?.get("isvip")?.asInt ?: 0) > 0) asJsonArray.forEach { it.asJsonObject.addProperty("locked", false) }
        })
        path == "buyChapter" -> {
            val user = state.getAsJsonObject("user")
            val chapter = state.getAsJsonObject("chapters")[params["comicId"]]?.asJsonArray
                ?.map { it.asJsonObject }?.firstOrNull { it["id"].asString == params["chapterId"] }
            val price = chapter?.get("price")?.asInt ?: 0
            if (chapter == null || user["score"].asInt < price) bean(JsonNull.INSTANCE, 400, "漫读币不足")
            else {
                user.addProperty("score", user["score"].asInt - price)
                chapter.addProperty("locked", false)
                bean(user)
            }
        }
        path.startsWith("test/get/") -> bean(state[path.removePrefix("test/get/")])
        path == "test/pay" -> {
            val order = state.getAsJsonArray("orders").last().asJsonObject.apply { addProperty("orderStatus", 1) }
            val item = state.getAsJsonArray("payItems").map { it.asJsonObject }.firstOrNull { it["id"] == order["payItem"] }
            if (item?.get("type")?.asInt == 2) state.getAsJsonObject("user").apply {
                addProperty("isvip", 1)
                addProperty("vipetime", LocalDate.now().plusYears(1).toString())
            }
            bean(order)
        }
        path == "ip" -> {
            val region = state.getAsJsonObject("regions")[caller]?.asJsonArray
            val place = region?.let { "${it[0].asString}省${it[1].asString}市" } ?: "未知"
            Reply(200, "<html><body><p>IP：$caller 来自：$place</p></body></html>", "text/html; charset=utf-8")
        }
        path.startsWith("files/") -> {
            val file = File("stubs/files", path.removePrefix("files/").substringAfterLast('/'))
            if (file.isFile) Reply(200, file.readBytes(), "application/octet-stream") else Reply(404, "not found")
        }
        path == "test/reset" -> {
            reset()
            bean(JsonNull.INSTANCE)
        }
        path.startsWith("test/set/") -> {
            state.add(path.removePrefix("test/set/"), JsonParser.parseString(body))
            bean(JsonNull.INSTANCE)
        }
        else -> Reply(404, "not found")
    }

    private fun bean(data: JsonElement?, code: Int = 200, msg: String = "ok") = Reply(200, JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        add("data", data ?: JsonNull.INSTANCE)
    }.toString(), JSON)

    private fun params(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private class Reply(val status: Int, val bytes: ByteArray, val type: String = "text/plain; charset=utf-8") {
        constructor(status: Int, text: String, type: String = "text/plain; charset=utf-8") : this(status, text.toByteArray(), type)
    }
}
