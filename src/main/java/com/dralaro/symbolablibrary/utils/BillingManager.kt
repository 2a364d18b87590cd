/*
 * Holds no state or methods, only an empty companion object.
 */
package com.dralaro.symbolablibrary.utils

class BillingManager {
    companion object
}
