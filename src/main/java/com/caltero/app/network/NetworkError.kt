package com.caltero.app.network

/** Kinds of failure an [ApiResult.Error] carries; [message] gives the text shown for each. */
enum class NetworkError {
    NoInternet, Timeout, BadRequest, Unauthorized, Forbidden, NotFound, Conflict, RateLimited,
    ServerError, MalformedResponse, Unknown,
}
