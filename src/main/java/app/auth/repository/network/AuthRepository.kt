package app.auth.repository.network

import com.zpoprw.ssnmsgs.FeedbackRequest
import com.zpoprw.ssnmsgs.StatusRequest
import com.zpoprw.ssnmsgs.UpdateStatus
import com.zpoprw.ssnmsgs.UserInfo
import com.zpoprw.ssnmsgs.nbmndfse.Result
import app.data.api.ServiceFactory
import app.core.network.safeCall
import java.io.IOException

/**
 * Each public call wraps a private request in safeCall, and each request builds its own client
 * from ServiceFactory(1). Only a body code of 200 counts as success; any other code becomes
 * Result.Error carrying the server message.
 */
class AuthRepository {
	suspend fun getUpdateStatus(body: StatusRequest): Result<UpdateStatus> {
		return safeCall {
			updateStatus(body)
		}
	}

	private suspend fun updateStatus(body: StatusRequest): Result<UpdateStatus> {
		val client = ServiceFactory(1).createService()
		val t = client.getUpdateStatus(body)

		// The check reads the code field of the parsed response body, so data is returned only
		// when that code is 200.
		return if (t.code == 200) {
			Result.Success(t.data)
		} else {
			// The message is joined with no separator, so a message "x" reads "Failed to adx".
			Result.Error(IOException("Failed to ad" + t.message))
		}
	}

	suspend fun login(map: Map<String, Any>, phone: String, code: String): Result<UserInfo> {
		return safeCall {
			requestLogin(map, phone, code)
		}
	}

	private suspend fun requestLogin(headers: Map<String, Any>, phone: String, code: String): Result<UserInfo> {
		val client = ServiceFactory(1).createService()
		val t = client.loginApi(phone, code, headers)

		return if (t.code == 200) {
			Result.Success(t.data)
		} else {
			Result.Error(IOException(t.message.toString()))
		}
	}

	suspend fun feedback(request: FeedbackRequest):Result<String> {
		return safeCall {
			requestFeedback(request)
		}
	}

	private suspend fun requestFeedback(body: FeedbackRequest): Result<String> {
		val client = ServiceFactory(1).createService()

		val t = client.feedback(body)

		return if (t.code == 200) {
			Result.Success(t.data)
		} else {
			Result.Error(IOException("Failed to get feedback" + t.message))
		}
	}

	suspend fun getSMS(headers: Map<String, Any>,phone:String,from:String): Result<Any> {
		return safeCall { requestSMS(headers,phone,from) }
	}

	/**
	 * Public, so calling it directly bypasses the safeCall wrapper used by getSMS.
	 */
	suspend fun requestSMS(header: Map<String, Any>,phone:String,from:String) :Result<Any>{
		val client = ServiceFactory(1).createService()

		val t = client.getSMS(header,phone,from)

		return if (t.code == 200) {
			Result.Success(t.data)
		} else {
			Result.Error(IOException(t.message.toString()))
		}

	}

}
