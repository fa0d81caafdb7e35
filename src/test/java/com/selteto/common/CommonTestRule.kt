package com.selteto.common

import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Gives Common the test's application as its context, without wiring activity tracking (that is
 * wired once per process and belongs to the app's own start), and puts the previous one back.
 */
class CommonTestRule : ExternalResource() {
    private val field = Common::class.java.getDeclaredField("mContext").apply { isAccessible = true }
    private var previous: Any? = null

    override fun before() {
        previous = field.get(Common.get())
        field.set(Common.get(), RuntimeEnvironment.getApplication())
    }

    override fun after() {
        field.set(Common.get(), previous)
    }
}
