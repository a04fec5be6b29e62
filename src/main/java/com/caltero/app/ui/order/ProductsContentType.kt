package com.caltero.app.ui.order

    class ProductsContentType(
        private val contentType: (com.caltero.app.models.Product) -> Any?,
        private val list: List<com.caltero.app.models.Product>
    ) : ((Int) -> Any?) {
        /**
         * Looks up the content type for the product at this index in list.
         */
        override fun invoke(index: Int): Any? {
            return contentType(list[index])
        }
    }
