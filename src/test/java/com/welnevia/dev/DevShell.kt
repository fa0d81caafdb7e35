package com.welnevia.dev

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, `mvn -q test-compile exec:java`: starts the app under Robolectric (the
 * Application and the launcher activity from the manifest) and reads commands from standard
 * input, one a line:
 *   MODULE JSON     delivered to NativeInterface as Unity delivers it (e.g. other {"action":"vibrator",...})
 *   shot FILE.png   screenshot of the screen
 *   click ID        clicks the view with that id name
 *   type ID TEXT    sets the text of that text field
 *   ime ID          presses the keyboard's action key (search, done, send) in that field
 *   back            the back key
 *   wait MS         lets MS milliseconds pass
 *   screen          names what is showing
 *   quit
 * What the app sends to Unity prints as `unity> OBJECT.METHOD MESSAGE`.
 */
object DevShell {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(ShellSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.out.flush()
        // Robolectric leaves non-daemon threads behind.
        Runtime.getRuntime().halt(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShellSession {
    @Test
    fun run() {
        val driver = AppDriver()
        println("app started: ${driver.activity.javaClass.name}")
        println(driver.screen())
        println("commands: MODULE JSON | shot FILE.png | click ID | type ID TEXT | ime ID | back | wait MS | screen | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine() ?: break
            if (line.isBlank()) continue
            if (line.trim() == "quit") break
            val out = try {
                driver.handle(line)
            } catch (e: Throwable) {
                e.printStackTrace()
                "error: $e"
            }
            println(out)
        }
    }
}
