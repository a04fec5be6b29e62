package com.caltero.app.network

import com.caltero.app.CalteroNativeBridge
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common client headers, the Bearer access token (except on the
 * anonymous auth endpoints or when a request already carries one) and the
 * native request signature.
 */
class AuthInterceptor(
    private val tokenStorage: TokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "CalteroNativeAndroid/3.8.4")
            .header("X-App-Platform", "Android")

        val accessToken = tokenStorage.getAccessToken()
        val path = original.url.encodedPath
        // Matching with contains lets any path prefix in front of these segments still match.
        // These calls never get the stored token.
        val anonymousAuthPath = path.contains("/auth/otp/send/") ||
            path.contains("/auth/otp/verify/") ||
            path.contains("/auth/otp/register/") ||
            path.contains("/auth/2fa/verify/") ||
            path.contains("/auth/token/refresh/")
        // An Authorization header already on the request is left as is.
        if (!accessToken.isNullOrBlank() && !anonymousAuthPath && original.header("Authorization") == null) {
            builder.header("Authorization", "Bearer $accessToken")
        }

        // The signature takes only the encoded path and the current time in milliseconds. No body
        // is passed.
        val envelope = CalteroNativeBridge.signRequest(
            original.url.encodedPath,
            null,
            System.currentTimeMillis(),
        )
        // A blank envelope means the request goes out without a signature header.
        if (envelope.isNotBlank()) builder.header("X-Caltero-Signature", envelope)
        return chain.proceed(builder.build())
    }
}
