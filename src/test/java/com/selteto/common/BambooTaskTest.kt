package com.selteto.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Every Unity reply goes through BambooTask: tasks run one at a time in the order given, and a
 * task that throws does not stop the ones after it.
 */
class BambooTaskTest {

    @Test
    fun tasksRunInOrderPastAFailingOne() {
        val seen = Collections.synchronizedList(mutableListOf<Int>())
        val done = CountDownLatch(1)
        for (i in 0 until 20) {
            BambooTask.addATask {
                if (i == 0) Thread.sleep(50)
                if (i == 5) throw IllegalStateException("task 5")
                seen.add(i)
            }
        }
        BambooTask.addATask { done.countDown() }

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals((0 until 20).filter { it != 5 }, seen)
    }
}
