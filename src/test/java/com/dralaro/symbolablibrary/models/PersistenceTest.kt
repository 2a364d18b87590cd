/*
 * Checks the app's Persistence preferences. Unset keys answer null or the caller's default. Values
 * written through one instance are read back by a second instance built on the same application,
 * including a null write that clears a key.
 */
package com.dralaro.symbolablibrary.models

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    /**
     * Koin's global context outlives a test. Stopping it lets the next test's application start
     * Koin again without a clash.
     */
    @After
    fun stopApp() = stopKoin()

    @Test
    fun unsetKeysAnswerTheirDefaults() {
        // Taken from Koin's global context, which the application filled when it started.
        val persistence = GlobalContext.get().get<Persistence>()
        assertNull(persistence.getStringPreference("lastName"))
        assertEquals("none", persistence.getStringPreference("lastName", "none"))
        assertFalse(persistence.getBooleanPreference("newInstallation", false))
        assertEquals(7L, persistence.getLongPreference("numDecimal", 7L))
        assertNull(persistence.getDatePreference("confirmPolicyDate"))
        assertFalse(persistence.isWebSubscribed)
    }

    @Test
    fun valuesRoundTripAcrossInstancesAndNullClears() {
        val app = RuntimeEnvironment.getApplication() as GraphingCalculatorApp
        val writer = app.persistence
        // A fixed millisecond timestamp, so the round trip can be compared with equals.
        val date = Date(1_700_000_000_000L)
        writer.setStringPreference("lastName", "Noether")
        writer.setBooleanPreference("newInstallation", true)
        // This setter takes the value before the key, unlike the string, boolean and date setters.
        writer.setLongPreference(4L, "numDecimal")
        writer.setDatePreference("confirmPolicyDate", date)

        // A fresh instance reads what the first one wrote, so the values live in storage both
        // instances share rather than in either object.
        val reader = Persistence(app)
        assertEquals("Noether", reader.getStringPreference("lastName"))
        assertTrue(reader.getBooleanPreference("newInstallation", false))
        assertEquals(4L, reader.getLongPreference("numDecimal", 0L))
        assertEquals(date, reader.getDatePreference("confirmPolicyDate"))

        // Writing null removes the key. The reader then answers null, which shows it keeps no
        // earlier read.
        writer.setStringPreference("lastName", null)
        writer.setDatePreference("confirmPolicyDate", null)
        assertNull(reader.getStringPreference("lastName"))
        assertNull(reader.getDatePreference("confirmPolicyDate"))
    }
}
