package com.dralaro.symbolablibrary.billing

/**
 * Class with no members here.
 */
class NullBillingManager
