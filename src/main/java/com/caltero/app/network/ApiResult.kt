package com.caltero.app.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * Error is an ApiResult<Nothing>, so through the covariant T it can be returned from a call of any
 * result type.
 */
sealed interface ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>
    data class Error(
        val error: NetworkError,
        val httpCode: Int? = null,
        val serverMessage: String? = null,
    ) : ApiResult<Nothing>
}

fun NetworkError.message(): String = when (this) {
    NetworkError.NoInternet -> "اتصال اینترنت برقرار نیست"
    NetworkError.Timeout -> "پاسخ سرور طول کشید؛ دوباره تلاش کنید"
    NetworkError.BadRequest -> "درخواست نامعتبر است"
    NetworkError.Unauthorized -> "نشست شما منقضی شده؛ دوباره وارد شوید"
    NetworkError.Forbidden -> "اجازه این عملیات را ندارید"
    NetworkError.NotFound -> "مورد درخواستی یافت نشد"
    NetworkError.Conflict -> "این عملیات قبلاً انجام شده است"
    NetworkError.RateLimited -> "تعداد تلاش\u200cها زیاد است؛ کمی بعد تلاش کنید"
    NetworkError.ServerError -> "خطای سرور نژوا؛ کمی بعد تلاش کنید"
    NetworkError.MalformedResponse -> "پاسخ سرور قابل خواندن نبود"
    NetworkError.Unknown -> "خطای ناشناخته؛ دوباره تلاش کنید"
}

/**
 * For example, 503 maps to ServerError and 418 to Unknown.
 */
fun Int.toNetworkError(): NetworkError = when (this) {
    400 -> NetworkError.BadRequest
    401 -> NetworkError.Unauthorized
    403 -> NetworkError.Forbidden
    404 -> NetworkError.NotFound
    409 -> NetworkError.Conflict
    429 -> NetworkError.RateLimited
    in 500..599 -> NetworkError.ServerError
    else -> NetworkError.Unknown
}

/** Pull the "detail" message out of an error body without throwing. */
fun extractServerMessage(errorBody: String?): String? {
    if (errorBody.isNullOrBlank()) return null
    return try {
        // optString gives "" for a missing key, and a blank detail becomes null. A body that is
        // not JSON throws here and is caught below.
        JSONObject(errorBody).optString("detail", "").takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }
}

/** Runs a Retrofit call and maps the response or any thrown exception to an [ApiResult]. */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): ApiResult<T> {
    return try {
        val response = call()
        val body = response.body()
        // Both conditions are needed. A 2xx with no body, such as 204, is mapped by its code and
        // ends up as Unknown.
        if (response.isSuccessful && body != null) {
            return ApiResult.Success(body)
        }
        val error = response.code().toNetworkError()
        val httpCode = response.code()
        // Reading the error body can throw. That is swallowed so the HTTP code is still reported.
        val serverMessage = try {
            extractServerMessage(response.errorBody()?.string())
        } catch (_: Exception) { null }
        ApiResult.Error(error, httpCode, serverMessage)
    } catch (e: Exception) {
        // UnknownHostException, ConnectException and SocketTimeoutException are all IOExceptions,
        // so they must be checked before the IOException branch. Thrown errors carry no httpCode.
        ApiResult.Error(
            when (e) {
                is UnknownHostException, is ConnectException -> NetworkError.NoInternet
                is SocketTimeoutException -> NetworkError.Timeout
                is IOException -> NetworkError.NoInternet
                is HttpException -> e.code().toNetworkError()
                else -> NetworkError.Unknown
            }
        )
    }
}
