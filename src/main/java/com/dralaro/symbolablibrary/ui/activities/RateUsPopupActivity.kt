/*
 * Declares only a companion object that is a Koin component.
 */
package com.dralaro.symbolablibrary.ui.activities

import org.koin.core.component.KoinComponent

class RateUsPopupActivity {

    companion object : KoinComponent
}
