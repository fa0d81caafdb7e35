package com.selteto.common

import com.welnevia.dev.AppDriver
import com.welnevia.server.LogRoutes
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J31: the started app reports a crash of one of its threads to the log server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CrashReportTest {

    @Test
    fun crashOfAnAppThreadReachesTheLogServer() {
        val driver = AppDriver()
        driver.handle("crash worker failed")
        assertTrue("reports: ${LogRoutes.reports()}",
            LogRoutes.reports().any { it.startsWith("java.lang.IllegalStateException: worker failed") })
    }
}
