package com.caltero.app.ui.order

/**
 * Tabs of the workbench; key is the stable identifier, title is the displayed label.
 */
enum class WorkbenchTab(val key: String, val title: String) {
    REQUISITIONS("requisitions", "سفارشات دریافتی دوخت"),
    ACTIVE("active", "کارگاه و دوخت جاری"),
    STORE_PRODUCTS("store_products", "محصولات فروشگاه"),
    STORE_ORDERS("store_orders", "فروش\u200cهای فروشگاه"),
    CUSTOMER_ORDERS("customer_orders", "خریدهای من"),
    REVENUE("revenue", "تراز مالی و تسویه"),
    KYC("kyc", "احراز هویت و تیک طلایی")
}
