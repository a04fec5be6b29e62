package com.caltero.app.ui.auth

// ═══════════════════════════════════════════════════════════════════════════════
// Auth Step State Machine
// ═══════════════════════════════════════════════════════════════════════════════

enum class AuthStep { PhoneInput, OtpVerification, TwoFactor, Registration }
