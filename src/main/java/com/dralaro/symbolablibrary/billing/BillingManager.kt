/*
 * Abstract base for IBillingManager implementations that adds a shared default state constant and
 * ProductInfo, the value type of productDetails.
 */
package com.dralaro.symbolablibrary.billing

abstract class BillingManager : IBillingManager
{
    companion object
    {
        val defaultState = 0
    }

    inner class ProductInfo(var id: String, var title: String, var description: String, var price: String, var priceAmountMicros: Long, var priceCurrencyCode: String)
    {
        /**
         * Builds a new ProductInfo from the same six field values.
         */
        fun clone(): ProductInfo {
            return ProductInfo(this.id, this.title, this.description, this.price, this.priceAmountMicros, this.priceCurrencyCode)
        }
    }
}
