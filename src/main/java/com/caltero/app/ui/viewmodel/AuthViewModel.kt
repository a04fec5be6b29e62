package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.User
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.common.optCleanString
import kotlinx.coroutines.launch
import org.json.JSONObject

class AuthViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<AuthState, AuthEvent, AuthEffect>() {

    override fun initialState(): AuthState = AuthState.Idle()

    /**
     * Each request-starting event launches its call and returns an in-progress state right away.
     * The callback later replaces that state through setState.
     */
    override fun reduce(state: AuthState, event: AuthEvent): AuthState = when (event) {
        is AuthEvent.SendOtp -> {
            sendOtp(event.phoneNumber)
            AuthState.SendingOtp(event.phoneNumber)
        }
        is AuthEvent.VerifyOtp -> {
            verifyOtp(event.phoneNumber, event.code)
            AuthState.VerifyingOtp(event.phoneNumber, event.code)
        }
        is AuthEvent.Verify2fa -> {
            verify2fa(event.twofaToken, event.code)
            AuthState.Verifying2fa(event.twofaToken, event.code)
        }
        is AuthEvent.Register -> {
            register(event.registerToken, event.username, event.businessName, event.province, event.city)
            AuthState.Registering(event.registerToken, event.username, event.businessName)
        }
        is AuthEvent.ResendOtp -> {
            // Resend goes through the same path as the first send, so its state and error handling
            // match.
            sendOtp(event.phoneNumber)
            AuthState.SendingOtp(event.phoneNumber)
        }
        is AuthEvent.ClearError -> {
            // ClearError keeps the current state unchanged.
            state
        }
        is AuthEvent.Logout -> {
            // The repository logout runs synchronously inside reduce before the state returns to
            // Idle.
            repository.logout()
            AuthState.Idle()
        }
    }

    private fun sendOtp(phoneNumber: String) {
        viewModelScope.launch {
            repository.api.sendOtp(phoneNumber, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // A successful send leaves the state as SendingOtp; only a light haptic is
                    // emitted.
                    emitEffect(AuthEffect.HapticFeedback(HapticType.Light))
                }
                override fun onError(error: String) {
                    // The retry lambda repeats the same request with the captured phone number, so
                    // the Error state can be retried without the original event.
                    setState(AuthState.Error(error) { sendOtp(phoneNumber) })
                }
            })
        }
    }

    private fun verifyOtp(phoneNumber: String, code: String) {
        viewModelScope.launch {
            repository.api.verifyOtp(phoneNumber, code, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val access = result.optString("access")
                    val refresh = result.optString("refresh")
                    val requires2fa = result.optBoolean("requires_2fa", false)
                    val isNewCustomer = result.optBoolean("is_new", false)
                    
                    // requires_2fa is checked before is_new, so an account flagged with both goes
                    // to 2fa, not registration. Both flags default to false when absent.
                    if (requires2fa) {
                        val twofaToken = result.optString("twofa_token")
                        emitEffect(AuthEffect.NavigateTo2fa(twofaToken))
                    } else if (isNewCustomer) {
                        val registerToken = result.optString("register_token")
                        // The phone number is passed along with the register token so the
                        // registration screen has it without another lookup.
                        emitEffect(AuthEffect.NavigateToRegister(registerToken, phoneNumber))
                    } else {
                        // Existing user: log in with the returned profile
                        val userObj = result.optJSONObject("user")
                        if (userObj != null) {
                            val user = parseUser(userObj)
                            // The state becomes Authenticated before the navigation effect is
                            // emitted.
                            setState(AuthState.Authenticated(user))
                            emitEffect(AuthEffect.NavigateToHome)
                            emitEffect(AuthEffect.HapticFeedback(HapticType.Success))
                        }
                    }
                }
                override fun onError(error: String) {
                    // Retrying repeats the call with the same phone number and code that failed.
                    setState(AuthState.Error(error) { verifyOtp(phoneNumber, code) })
                }
            })
        }
    }

    private fun verify2fa(twofaToken: String, code: String) {
        viewModelScope.launch {
            repository.api.verify2fa(twofaToken, code, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val access = result.optString("access")
                    val refresh = result.optString("refresh")
                    val userObj = result.optJSONObject("user")
                    if (userObj != null) {
                        val user = parseUser(userObj)
                        setState(AuthState.Authenticated(user))
                        emitEffect(AuthEffect.NavigateToHome)
                        emitEffect(AuthEffect.HapticFeedback(HapticType.Success))
                    }
                }
                override fun onError(error: String) {
                    // Retrying reuses the same 2fa token and code.
                    setState(AuthState.Error(error) { verify2fa(twofaToken, code) })
                }
            })
        }
    }

    private fun register(registerToken: String, username: String, businessName: String, province: String, city: String) {
        viewModelScope.launch {
            repository.api.registerWithPhoneOtp(
                registerToken, username, businessName, province, city,
                object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        val access = result.optString("access")
                        val refresh = result.optString("refresh")
                        val userObj = result.optJSONObject("user")
                        if (userObj != null) {
                            val user = parseUser(userObj)
                            setState(AuthState.Authenticated(user))
                            emitEffect(AuthEffect.NavigateToHome)
                            emitEffect(AuthEffect.HapticFeedback(HapticType.Success))
                        }
                    }
                    override fun onError(error: String) {
                        // Retrying resends all five registration fields exactly as first
                        // submitted.
                        setState(AuthState.Error(error) { register(registerToken, username, businessName, province, city) })
                    }
                }
            )
        }
    }

    /**
     * Builds a User from a profile object, falling back to a default for every missing field
     * except id and username. email and fullName are always empty strings here, whatever the
     * response holds.
     */
    private fun parseUser(obj: JSONObject): User {
        return User(
            id = obj.optInt("id"),
            username = obj.optCleanString("username"),
            phone = obj.optCleanString("phone", ""),
            email = "",
            fullName = "",
            avatarUrl = obj.optCleanString("avatar", ""),
            bio = obj.optCleanString("bio", ""),
            isVerified = obj.optBoolean("is_verified", false),
            isTailorVerified = obj.optBoolean("is_tailor_verified", false),
            isSellerVerified = obj.optBoolean("is_seller_verified", false),
            isPremium = obj.optBoolean("is_premium", false),
            isPrivate = obj.optBoolean("is_private", false),
            accountType = obj.optCleanString("account_type", "customer"),
            businessName = obj.optCleanString("business_name", ""),
            walletBalance = obj.optInt("wallet_balance", 0),
            rating = obj.optDouble("rating", 0.0).toFloat(),
            ratingsCount = obj.optInt("ratings_count", 0),
            successfulOrdersCount = obj.optInt("successful_orders_count", 0),
            followersCount = obj.optInt("followers_count", 0),
            followingCount = obj.optInt("following_count", 0),
            totalPosts = obj.optInt("total_posts", 0),
            city = obj.optCleanString("city", ""),
            province = obj.optCleanString("province", ""),
            isFollowing = obj.optBoolean("is_following", false),
            isOnline = obj.optBoolean("is_online", false),
            dateJoined = obj.optCleanString("date_joined", "")
        )
    }

    /**
     * Auth effects need no handling inside the view model.
     */
    override fun handleEffect(effect: AuthEffect) {
    }
}
