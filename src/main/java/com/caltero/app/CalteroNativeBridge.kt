package com.caltero.app

import android.graphics.Bitmap
import android.util.Log

import java.security.MessageDigest

/**
 * JNI bridge to the native core (libnazhva_native.so), with pure Kotlin
 * fallbacks when the library cannot be loaded.
 */
object CalteroNativeBridge {

    private const val TAG = "CalteroNativeBridge"
    private var isLoaded = false

    init {
        try {
            System.loadLibrary("caltero_native")
            // Loading the library is not enough: native calls are used only if nativeInit also
            // reports success, otherwise every public function takes its fallback path.
            isLoaded = nativeInit()
            Log.i(TAG, "libnazhva_native.so loaded successfully. Native acceleration active.")
        } catch (e: Throwable) {
            Log.w(TAG, "Native library not available, fallback to pure implementations: ${e.message}")
            isLoaded = false
        }
    }

    // ================= NDK Native external functions =================
    @JvmStatic
    private external fun nativeInit(): Boolean

    @JvmStatic
    private external fun nativeSignRequest(endpoint: String, payload: String, timestamp: Long): String

    @JvmStatic
    private external fun nativeVerifyCert(certSha256: String): Boolean

    @JvmStatic
    private external fun nativeObfuscate(input: String): String

    @JvmStatic
    private external fun nativeDeobfuscate(input: String): String

    @JvmStatic
    private external fun nativeEnhancePattern(bitmap: Bitmap, contrastBoost: Float): Boolean

    @JvmStatic
    private external fun nativeDetectStitchEdges(srcBitmap: Bitmap, dstBitmap: Bitmap, threshold: Int): Boolean

    @JvmStatic
    private external fun nativeCalculatePatternComplexity(bitmap: Bitmap): Float

    // ====================== TAILOR SCORING NDK ======================
    @JvmStatic
    private external fun nativeComputeTailorScore(
        category: String,
        dokhtType: String,
        budgetToman: Int,
        maxDays: Int,
        city: String,
        tailorId: Int,
        tailorUsername: String,
        tailorBusiness: String,
        tailorCity: String,
        tailorRating: Float,
        completedOrders: Int,
        activeQueue: Int,
        specialties: Array<String>
    ): Float

    // ====================== SECRETS & ENV NDK ======================
    @JvmStatic
    private external fun nativeGetSecureBaseUrl(): String

    @JvmStatic
    private external fun nativeGetSecureApiKey(): String

    // ====================== OPTIMIZATION NDK ======================
    @JvmStatic
    private external fun nativeDownsampleBitmap(srcBitmap: Bitmap, dstBitmap: Bitmap): Boolean

    @JvmStatic
    private external fun nativeStampWatermark(bitmap: Bitmap, opacity: Float): Boolean

    // ================= PUBLIC KOTLIN BRIDGE FUNCTIONS =================

    @JvmStatic
    fun signRequest(endpoint: String, payload: String?, timestamp: Long): String {
        return if (isLoaded) {
            try {
                // A null payload is signed as the empty string on both paths, so null and ""
                // produce the same signature.
                nativeSignRequest(endpoint, payload ?: "", timestamp)
            } catch (e: Exception) {
                Log.e(TAG, "Native signRequest error", e)
                // The fallback signs "endpoint|payload|timestamp"; e.g. ("a", null, 5) hashes
                // "a||5". Whether this matches the native signature is not shown here.
                JavaFallback.sha256("${endpoint}|${payload ?: ""}|${timestamp}")
            }
        } else {
            JavaFallback.sha256("${endpoint}|${payload ?: ""}|${timestamp}")
        }
    }

    @JvmStatic
    fun verifyOfficialCertificate(certSha256: String?): Boolean {
        // A null certificate digest skips native verification and reaches the string comparison,
        // which returns false for null.
        return if (isLoaded && certSha256 != null) {
            try {
                nativeVerifyCert(certSha256)
            } catch (e: Exception) {
                Log.e(TAG, "Native verifyCert error", e)
                "a2cf2a65f572e635cb55200870a65736e5f1af971e4de6d79b90faa6e615c6ee".equals(certSha256?.trim(), ignoreCase = true)
            }
        } else {
            "a2cf2a65f572e635cb55200870a65736e5f1af971e4de6d79b90faa6e615c6ee".equals(certSha256?.trim(), ignoreCase = true)
        }
    }

    @JvmStatic
    fun obfuscate(input: String?): String? {
        // Without the native library, or on a native error, the input comes back unchanged, so
        // callers cannot tell whether the value was transformed.
        return if (isLoaded && input != null) {
            try {
                nativeObfuscate(input)
            } catch (e: Exception) {
                Log.e(TAG, "Native obfuscate error", e)
                input
            }
        } else {
            input
        }
    }

    @JvmStatic
    fun deobfuscate(input: String?): String? {
        return if (isLoaded && input != null) {
            try {
                nativeDeobfuscate(input)
            } catch (e: Exception) {
                Log.e(TAG, "Native deobfuscate error", e)
                input
            }
        } else {
            input
        }
    }

    @JvmStatic
    fun enhanceNeedleworkPattern(bitmap: Bitmap?, contrastBoost: Float): Boolean {
        // Pixel operations report false when they could not run; the bitmap is then left as it was
        // on the Kotlin side.
        if (!isLoaded || bitmap == null || bitmap.isRecycled) return false
        return try {
            nativeEnhancePattern(bitmap, contrastBoost)
        } catch (e: Exception) {
            Log.e(TAG, "Native enhanceNeedleworkPattern error", e)
            false
        }
    }

    @JvmStatic
    fun detectStitchEdges(src: Bitmap?, dst: Bitmap?, threshold: Int): Boolean {
        if (!isLoaded || src == null || dst == null || src.isRecycled || dst.isRecycled) return false
        return try {
            nativeDetectStitchEdges(src, dst, threshold)
        } catch (e: Exception) {
            Log.e(TAG, "Native detectStitchEdges error", e)
            false
        }
    }

    @JvmStatic
    fun calculatePatternComplexity(bitmap: Bitmap?): Float {
        return if (isLoaded && bitmap != null && !bitmap.isRecycled) {
            try {
                nativeCalculatePatternComplexity(bitmap)
            } catch (e: Exception) {
                Log.e(TAG, "Native calculatePatternComplexity error", e)
                // 50 is the neutral complexity returned whenever native analysis is unavailable or
                // fails.
                50.0f
            }
        } else {
            50.0f
        }
    }

    @JvmStatic
    fun computeTailorScore(
        category: String?,
        dokhtType: String?,
        budget: Int,
        maxDays: Int,
        city: String?,
        tailorId: Int,
        username: String?,
        business: String?,
        tailorCity: String?,
        rating: Float,
        completedOrders: Int,
        activeQueue: Int,
        specialties: Array<String>?
    ): Float {
        // A native failure is logged and falls through to the fallback score below rather than
        // propagating.
        if (isLoaded) {
            try {
                return nativeComputeTailorScore(
                    category ?: "",
                    dokhtType ?: "",
                    budget,
                    maxDays,
                    city ?: "",
                    tailorId,
                    username ?: "",
                    business ?: "",
                    tailorCity ?: "",
                    rating,
                    completedOrders,
                    activeQueue,
                    specialties ?: emptyArray()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Native computeTailorScore error", e)
            }
        }
        // Simple fallback score from rating and completed orders only
        return minOf(100f, rating / 5f * 40f + minOf(30f, completedOrders * 2.0f))
    }

    @JvmStatic
    fun getSecureBaseUrl(): String {
        // The returned value on failure is a fixed placeholder, so requests built on it go to that
        // address rather than failing here.
        return if (isLoaded) {
            try {
                nativeGetSecureBaseUrl()
            } catch (e: Exception) {
                Log.e(TAG, "Native getSecureBaseUrl error", e)
                "https://backend.example/api/"
            }
        } else {
            "https://backend.example/api/"
        }
    }

    @JvmStatic
    fun getSecureApiKey(): String {
        return if (isLoaded) {
            try {
                nativeGetSecureApiKey()
            } catch (e: Exception) {
                Log.e(TAG, "Native getSecureApiKey error", e)
                "YOUR_API_KEY"
            }
        } else {
            "YOUR_API_KEY"
        }
    }

    @JvmStatic
    fun downsampleBitmap(src: Bitmap?, dst: Bitmap?): Boolean {
        // Both bitmaps must be live; sizes and configs are not checked before the native call.
        if (!isLoaded || src == null || dst == null || src.isRecycled || dst.isRecycled) return false
        return try {
            nativeDownsampleBitmap(src, dst)
        } catch (e: Exception) {
            Log.e(TAG, "Native downsampleBitmap error", e)
            false
        }
    }

    @JvmStatic
    fun stampWatermark(bitmap: Bitmap?, opacity: Float = 0.65f): Boolean {
        if (!isLoaded || bitmap == null || bitmap.isRecycled) return false
        return try {
            nativeStampWatermark(bitmap, opacity)
        } catch (e: Exception) {
            Log.e(TAG, "Native stampWatermark error", e)
            false
        }
    }

    @JvmStatic
    fun isNativeLoaded(): Boolean = isLoaded

    // ================= FALLBACK HELPER FOR SHA-256 =================
    private object JavaFallback {
        /**
         * Hex-encodes the SHA-256 of the UTF-8 bytes, always 64 lowercase characters; if the
         * digest cannot be created the result is the empty string, so callers must not treat an
         * empty signature as valid.
         */
        fun sha256(base: String): String {
            return try {
                val digest = MessageDigest.getInstance("SHA-256")
                val hash = digest.digest(base.toByteArray(Charsets.UTF_8))
                val hexString = StringBuilder()
                for (b in hash) {
                    // Masking with 0xff turns a negative byte like -1 into 255 instead of the
                    // sign-extended "ffffffff".
                    val hex = Integer.toHexString(0xff and b.toInt())
                    // Integer.toHexString drops leading zeros, so a byte such as 0x0a gives "a"
                    // and needs the '0' prepended to keep two characters per byte.
                    if (hex.length == 1) hexString.append('0')
                    hexString.append(hex)
                }
                hexString.toString()
            } catch (e: Exception) {
                ""
            }
        }
    }
}
