package com.caltero.app.ui.order

    class ProductsKey(
        private val key: (com.caltero.app.models.Product) -> Any,
        private val list: List<com.caltero.app.models.Product>
    ) : ((Int) -> Any) {
        /**
         * Maps a list index to the caller's key for that product; index must be in range.
         */
        override fun invoke(index: Int): Any {
            return key(list[index])
        }
    }
