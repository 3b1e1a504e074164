/*
 * Calls AuthRepository and ServiceFactory against the local HTTP server that AppTest starts and
 * sets as server_url. It checks how answers and transport failures turn into Result.Success or
 * Result.Error, and what message an Error carries. One test points server_url at a server that
 * always answers 500. onlyCode200CarriesData checks ApiResponse on its own, with no network.
 */
package com.xy.camera.sweetpatty

import app.auth.repository.network.AuthRepository
import app.data.api.ServiceFactory
import com.fenvavik.api.ApiResponse
import com.sun.net.httpserver.HttpServer
import com.zpoprw.ssnmsgs.FeedbackRequest
import com.zpoprw.ssnmsgs.StatusRequest
import com.zpoprw.ssnmsgs.nbmndfse.Result
import common.util.core.PreferenceUtils
import core.net.error.ApiException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.net.InetSocketAddress

class NetworkTest : AppTest() {
    /**
     * Sent with every call. deviceId d1 matches the device used when the token is requested
     * directly below.
     */
    private val headers = mapOf<String, Any>("reqAppSource" to "tpxj", "deviceId" to "d1")

    /**
     * Fails the test with a ClassCastException if the call unexpectedly returned Success.
     */
    private fun message(result: Result<*>) = (result as Result.Error).exception.message

    @Test
    fun smsCodeLogsInOnceAndOnlyWithItsToken() = runBlocking {
        val repository = AuthRepository()
        // A 10-digit number starting with 2 is refused with 手机号码格式错误 as an Error.
        assertEquals("手机号码格式错误", message(repository.getSMS(headers, "2381234567", "login")))
        // printed swaps System.out while the nested runBlocking call runs, so the four-digit code
        // that the server prints can be read back with the regex.
        val console = printed { assertTrue(runBlocking { repository.getSMS(headers, "13812345678", "login") } is Result.Success) }
        val code = Regex("SMS code for 13812345678: (\\d{4})").find(console)!!.groupValues[1]
        // The token is requested for the same app source and device as the headers.
        val token = ServiceFactory(1).service.requestToken(mapOf("appSource" to "tpxj"), "d1").data!!.token!!
        // Without a token in the headers, login is refused with token过期, even with the right code.
        assertEquals("token过期", message(repository.login(headers, "13812345678", code)))
        // A code that differs from the real one: 1111 when the real code is 0000, otherwise 0000.
        val wrong = if (code == "0000") "1111" else "0000"
        assertEquals("验证码错误", message(repository.login(headers + ("token" to token), "13812345678", wrong)))
        val user = repository.login(headers + ("token" to token), "13812345678", code) as Result.Success
        assertEquals(token, user.data!!.token)
        // The wrong attempt did not use up the code, but the successful login did: the same code
        // is now refused with 验证码错误.
        assertEquals("验证码错误", message(repository.login(headers + ("token" to token), "13812345678", code)))
    }

    @Test
    fun feedbackAndStatusAreAnswered() = runBlocking {
        val request = FeedbackRequest().apply {
            setContent("相机很好用")
            setContactInformation("13812345678")
        }
        assertEquals("感谢您的反馈，我们会尽快处理", (AuthRepository().feedback(request) as Result.Success).data)
        // An empty request fails with "Failed to get feedback" followed directly by the server's
        // message.
        assertEquals("Failed to get feedback反馈内容不能为空", message(AuthRepository().feedback(FeedbackRequest())))
        assertNotNull((AuthRepository().getUpdateStatus(StatusRequest()) as Result.Success).data)
    }

    @Test
    fun serverFailuresBecomeErrors() = runBlocking {
        // Port 0 lets the system pick a free port. Every request gets status 500 with no body
        // (length -1).
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        broken.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        broken.start()
        try {
            PreferenceUtils.put("server_url", "http://127.0.0.1:${broken.address.port}/")
            // The Error's message includes the 500 status.
            assertTrue(message(AuthRepository().feedback(FeedbackRequest()))!!.contains("500"))
        } finally {
            broken.stop(0)
        }
        // server_url still points at the stopped port, so this call cannot connect, and that still
        // comes back as an Error rather than an exception.
        assertTrue(AuthRepository().getUpdateStatus(StatusRequest()) is Result.Error)
    }

    @Test
    fun onlyCode200CarriesData() {
        // apiData returns the data for code 200. For any other code it throws an ApiException that
        // carries the response's code and message.
        assertEquals("x", ApiResponse(200, "ok", "x").apiData())
        try {
            ApiResponse(401, "token过期", "x").apiData()
            fail()
        } catch (e: ApiException) {
            assertEquals(401, e.code)
            assertEquals("token过期", e.message)
        }
    }
}
