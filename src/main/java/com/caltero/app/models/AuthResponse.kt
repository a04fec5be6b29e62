package com.caltero.app.models

import com.google.gson.annotations.SerializedName

// --- Auth API responses ---

data class AuthResponse(
    // Present when login is complete
    @SerializedName("access")  val access: String? = null,
    @SerializedName("refresh") val refresh: String? = null,
    @SerializedName("user")    val user: User? = null,
    @SerializedName("is_new")  val isNew: Boolean = false,
    // Present when the user still has to register
    @SerializedName("register_token") val registerToken: String? = null,
    // Present when 2FA is required
    @SerializedName("requires_2fa")   val requires2Fa: Boolean = false,
    @SerializedName("twofa_token")    val twoFaToken: String? = null,
    // Generic message
    @SerializedName("detail") val detail: String? = null
)
