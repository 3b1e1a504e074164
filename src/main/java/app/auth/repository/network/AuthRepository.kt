/*
 * Wraps four remote calls (update status, login, feedback and SMS) so that each public suspend
 * method runs its worker inside safeCall. Each worker builds a new service from ServiceFactory(1),
 * calls one endpoint, and maps the response to a Result. A code of 200 yields Success with the
 * response data, and any other code yields Error holding an IOException built from the response
 * message. No state is kept between calls.
 */
package app.auth.repository.network

import com.zpoprw.ssnmsgs.FeedbackRequest
import com.zpoprw.ssnmsgs.StatusRequest
import com.zpoprw.ssnmsgs.UpdateStatus
import com.zpoprw.ssnmsgs.UserInfo
import com.zpoprw.ssnmsgs.nbmndfse.Result
import app.data.api.ServiceFactory
import app.core.network.safeCall
import java.io.IOException

class AuthRepository {
	suspend fun getUpdateStatus(body: StatusRequest): Result<UpdateStatus> {
		return safeCall {
			updateStatus(body)
		}
	}

	private suspend fun updateStatus(body: StatusRequest): Result<UpdateStatus> {
		val client = ServiceFactory(1).createService()
		val response = client.getUpdateStatus(body)

		// Only exactly 200 counts as success, so for example 201 or 204 becomes an Error.
		return if (response.code == 200) {
			Result.Success(response.data)
		} else {
			Result.Error(IOException("Failed to ad" + response.message))
		}
	}

	suspend fun login(map: Map<String, Any>, phone: String, code: String): Result<UserInfo> {
		return safeCall {
			requestLogin(map, phone, code)
		}
	}

	private suspend fun requestLogin(headers: Map<String, Any>, phone: String, code: String): Result<UserInfo> {
		val client = ServiceFactory(1).createService()
		val response = client.loginApi(phone, code, headers)

		return if (response.code == 200) {
			Result.Success(response.data)
		} else {
			// If message is null, toString() gives the text "null" instead of throwing.
			Result.Error(IOException(response.message.toString()))
		}
	}

	suspend fun feedback(request: FeedbackRequest):Result<String> {
		return safeCall {
			requestFeedback(request)
		}
	}

	private suspend fun requestFeedback(body: FeedbackRequest): Result<String> {
		val client = ServiceFactory(1).createService()

		val response = client.feedback(body)

		return if (response.code == 200) {
			Result.Success(response.data)
		} else {
			Result.Error(IOException("Failed to get feedback" + response.message))
		}
	}

	suspend fun getSMS(headers: Map<String, Any>,phone:String,from:String): Result<Any> {
		return safeCall { requestSMS(headers,phone,from) }
	}

	/**
	 * Unlike the other workers this one is public, so it can be called without the safeCall
	 * wrapper.
	 */
	suspend fun requestSMS(header: Map<String, Any>,phone:String,from:String) :Result<Any>{
		val client = ServiceFactory(1).createService()

		val response = client.getSMS(header,phone,from)

		return if (response.code == 200) {
			Result.Success(response.data)
		} else {
			Result.Error(IOException(response.message.toString()))
		}

	}

}
