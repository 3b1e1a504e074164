/**
 * Stand-in for the app's own server (agreement pages, SMS login, tokens, feedback, version config, account keys and
 * style transfer), which cannot be reached from here. It does that work for real, in memory, on this machine:
 * started in-process by JUnit tests, or from the command line by `mvn -q compile exec:java` (see README).
 * Plain JVM only (JDK + Gson); it is compiled with the app but never runs on Android.
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.roundToInt

class StandInServer(port: Int = 0, private val versionFile: File = File("stubs/version.json")) {
    private class Reply(val status: Int, val type: String, val body: ByteArray)
    private class Page(val type: Int, val name: String, val title: String, val text: String)
    private class Keys(val appKey: String, val ak: String, val sk: String)

    private val requestedPort = port
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val tokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val accounts = ConcurrentHashMap<String, Keys>()
    private val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    @Volatile private var server: HttpServer? = null
    @Volatile private var executor: ExecutorService? = null

    /** The bound port (valid after [start]). */
    val port: Int get() = server?.address?.port ?: requestedPort

    fun start(): StandInServer {
        val pool = Executors.newFixedThreadPool(4)
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        http.executor = pool
        http.createContext("/") { handle(it) }
        http.start()
        executor = pool
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    fun baseUrl(): String = "http://127.0.0.1:$port/"

    private fun handle(ex: HttpExchange) {
        try {
            val reply = try {
                route(ex)
            } catch (e: Exception) {
                envelope(500, e.message ?: e.javaClass.name, null, 500)
            }
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.use { it.write(reply.body) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        val q = query(ex.requestURI.rawQuery)
        val h: Headers = ex.requestHeaders
        val host = h.getFirst("Host") ?: "127.0.0.1:$port"
        return when ("${ex.requestMethod} $path") {
            "GET /agreement/list" -> ok(PAGES.map {
                mapOf("protocolType" to it.type, "protocolUrl" to "http://$host/pages/${it.name}.html")
            })
            "POST /sms/send" -> sendSms(q["phone"])
            "POST /user/token" -> hex(32).let { tokens.add(it); ok(mapOf("token" to it)) }
            "POST /user/login" -> login(h.getFirst("token"), q["phone"], q["code"])
            "POST /feedback" -> feedback(json(ex))
            "POST /config/version" -> config(json(ex))
            "POST /status" -> json(ex).let { ok(emptyMap<String, Any>()) }
            "GET /key/account" -> accountKeys(q["appSource"], q["secret"])
            "POST /style/transfer" -> transfer(json(ex))
            else -> PAGES.find { ex.requestMethod == "GET" && path == "/pages/${it.name}.html" }?.let(::html)
                ?: envelope(404, "not found", null, 404)
        }
    }

    private fun sendSms(phone: String?): Reply {
        if (phone == null || !PHONE.matches(phone)) return envelope(400, "手机号码格式错误")
        val code = "%04d".format(random.nextInt(10000))
        smsCodes[phone] = code
        // The code is only printed here and is never texted to the phone, so a login run has to
        // read it from this output.
        println("[stand-in] SMS code for $phone: $code")
        return envelope(200, "发送成功")
    }

    private fun login(token: String?, phone: String?, code: String?): Reply = when {
        token == null || token !in tokens -> envelope(401, "token过期")
        phone == null || code == null || !smsCodes.remove(phone, code) -> envelope(400, "验证码错误")
        else -> envelope(200, "登录成功", mapOf("token" to token))
    }

    private fun feedback(body: JsonObject): Reply {
        val content = body.str("content")
        if (content.isNullOrBlank()) return envelope(400, "反馈内容不能为空")
        val n = synchronized(feedbacks) { feedbacks.add(body); feedbacks.size }
        println("[stand-in] feedback #$n (type ${body.str("feedbackType")}) from ${body.str("contactInformation")}: $content")
        return envelope(200, "ok", "感谢您的反馈，我们会尽快处理")
    }

    private fun config(body: JsonObject): Reply =
        if (body.str("configKey") == "version_message_info") {
            ok(mapOf("status" to 1, "configValue" to versionFile.readText(Charsets.UTF_8)))
        } else {
            ok(mapOf("status" to 0, "configValue" to null))
        }

    private fun accountKeys(appSource: String?, secret: String?): Reply {
        if (appSource.isNullOrEmpty() || secret.isNullOrEmpty()) return envelope(400, "参数错误")
        val k = accounts.computeIfAbsent(appSource) { Keys(hex(16), hex(24), hex(32)) }
        return ok(mapOf("appKey" to k.appKey, "ak" to k.ak, "sk" to k.sk))
    }

    private fun transfer(body: JsonObject): Reply {
        val ak = body.str("ak")
        val sk = body.str("sk")
        if (ak == null || accounts.values.none { it.ak == ak && it.sk == sk }) return envelope(403, "密钥无效")
        val style = body.str("style")
        val fn = STYLES[style] ?: return envelope(400, "不支持的风格")
        val src = runCatching {
            // MIME decoder: tolerates the line breaks Android's Base64.DEFAULT inserts; a data-URL prefix is dropped
            val bytes = Base64.getMimeDecoder().decode(body.str("image")!!.substringAfter("base64,"))
            ImageIO.read(ByteArrayInputStream(bytes))
        }.getOrNull() ?: return envelope(400, "图片无法识别")
        val w = src.width
        val h = src.height
        val px = src.getRGB(0, 0, w, h, null, 0, w)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) {
            val i = y * w + x
            out.setRGB(x, y, fn(px[i], px[if (x + 1 < w) i + 1 else i], px[if (y + 1 < h) i + w else i]))
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
        println("[stand-in] style $style on ${w}x$h image")
        return envelope(200, "ok", "data:image/png;base64," + Base64.getEncoder().encodeToString(png))
    }

    private fun html(p: Page): Reply {
        val page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${p.title}</title></head>\n" +
            "<body><h1>${p.title}</h1>\n<p>${p.text}</p></body></html>\n"
        return Reply(200, "text/html; charset=utf-8", page.toByteArray(Charsets.UTF_8))
    }

    private fun ok(data: Any?) = envelope(200, "ok", data)

    private fun envelope(code: Int, message: String, data: Any? = null, status: Int = 200): Reply {
        val body = gson.toJson(mapOf("code" to code, "message" to message, "data" to data))
        return Reply(status, "application/json; charset=utf-8", body.toByteArray(Charsets.UTF_8))
    }

    private fun json(ex: HttpExchange): JsonObject =
        JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun hex(chars: Int): String =
        ByteArray(chars / 2).also(random::nextBytes).joinToString("") { "%02x".format(it.toInt() and 0xff) }

    private companion object {
        val PHONE = Regex("1\\d{10}")
        val PAGES = listOf(
            Page(1, "privacy_agreement", "隐私政策", "我们仅在提供服务所必需的范围内收集和使用您的个人信息，并采取措施保护其安全。"),
            Page(2, "user_agreement", "用户协议", "使用本应用即表示您同意遵守本协议的各项条款，并合法、合理地使用本应用提供的服务。"),
            Page(7, "sdk_list_agreement", "第三方SDK列表", "本应用接入的第三方SDK及其收集个人信息的目的、方式和范围列示如下。"),
            Page(8, "detailed_list_agreement", "收集个人信息明示清单", "本清单列明本应用收集的个人信息类型、使用目的及使用场景。"),
        )

        fun ch(p: Int, shift: Int) = (p shr shift and 0xff).toDouble()
        fun lum(p: Int) = 0.299 * ch(p, 16) + 0.587 * ch(p, 8) + 0.114 * ch(p, 0)
        fun clamp(v: Double) = v.roundToInt().coerceIn(0, 255)
        fun rgb(r: Double, g: Double, b: Double) = (clamp(r) shl 16) or (clamp(g) shl 8) or clamp(b)
        fun poster(c: Double, levels: Int) = (c.toInt() * levels / 256) * 255.0 / (levels - 1)

        /** Applies f(channel, luminance) to each of r, g, b. */
        fun perChannel(p: Int, f: (Double, Double) -> Double): Int {
            val l = lum(p)
            return rgb(f(ch(p, 16), l), f(ch(p, 8), l), f(ch(p, 0), l))
        }

        /** style -> (pixel, right neighbour, lower neighbour) -> new pixel (at edges a neighbour is the pixel). */
        val STYLES: Map<String, (Int, Int, Int) -> Int> = mapOf(
            "pixar" to { p, _, _ -> perChannel(p) { c, l -> (l + (c - l) * 1.5) * 1.15 + 12 } },
            "3d_cartoon" to { p, _, _ -> perChannel(p) { c, _ -> poster(c, 4) } },
            "angel" to { p, _, _ -> perChannel(p) { c, _ -> (c + 255) / 2 } },
            "demon" to { p, _, _ -> rgb(ch(p, 16) * 0.6 + 80, ch(p, 8) * 0.3, ch(p, 0) * 0.3) },
            "amcartoon" to { p, right, down ->
                val l = lum(p)
                if (abs(l - lum(right)) + abs(l - lum(down)) > 48) 0x1e1e1e else perChannel(p) { c, _ -> poster(c, 3) }
            },
            "bopu_cartoon" to { p, _, _ -> perChannel(p) { c, _ -> if (c > 127) 255.0 else 0.0 } },
            "ukiyoe_cartoon" to { p, _, _ ->
                val r = ch(p, 16)
                val g = ch(p, 8)
                val b = ch(p, 0)
                rgb(0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b,
                    0.272 * r + 0.534 * g + 0.131 * b)
            },
        )
    }
}

fun main(args: Array<String>) {
    val server = StandInServer(args.getOrNull(0)?.toInt() ?: 8866).start()
    println("Stand-in server on ${server.baseUrl()} (Ctrl+C stops it)")
}
