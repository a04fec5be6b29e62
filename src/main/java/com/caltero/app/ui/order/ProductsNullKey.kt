package com.caltero.app.ui.order

    // Content type used for product items when none is given
    object ProductsNullKey : (com.caltero.app.models.Product) -> Any? {
        /**
         * Returning null gives every product the same content type.
         */
        override fun invoke(p1: com.caltero.app.models.Product): Any? = null
    }
