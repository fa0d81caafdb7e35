package com.welnevia.dev

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Result
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, `mvn -q test-compile exec:java`: starts the app under Robolectric (the
 * Application and the launcher activity from the manifest) and reads commands from standard
 * input, one a line:
 *   MODULE JSON     delivered to NativeInterface as Unity delivers it (e.g. other {"action":"vibrator",...})
 *   native MODULE ACTION {"arg1":...}   sent over the native bridge (MassNative) as a CommonData message
 *   page ID         the web view with that id shows its page (page start/finish, the script's bridge calls)
 *   shot FILE.png   screenshot of the screen
 *   click ID        clicks the view with that id name
 *   clicktext TEXT  clicks the shown view with that text (views made in code carry no id)
 *   longclick ID    a long press on that view (or the list row it stands in)
 *   hold ID MS [out]  a finger held on that view MS ms, then up (out: slid out of it first)
 *   scroll ID       a finger drags that list (or the scrolling view around it) to its end
 *   type ID TEXT    sets the text of that text field
 *   ime ID          presses the keyboard's action key (search, done, send) in that field
 *   back            the back key
 *   wait MS         lets MS milliseconds pass
 *   screen          names what is showing (and the latest toast)
 *   restart         closes the activity and opens the launcher again (stored state stays)
 *   crash TEXT      an app thread dies of an uncaught exception
 *   camera [FILE]   the system camera: writes FILE (or a plain picture) to EXTRA_OUTPUT, RESULT_OK
 *   pick FILE...    the Photo Picker: answers with content URIs of the files, RESULT_OK
 *   cancel          the started activity finishes RESULT_CANCELED
 *   gameobject [NAME]  Unity sets (or clears) the game object that answers reach
 *   sdk products SKU... | pay SKU [CURRENCY [AMOUNT]] | purchases | bind | logout   the game's scripts call the SDK's public API
 *   call, link, started, notifications, tap   see UnityCalls
 *   quit
 * What the app sends to Unity prints as `unity> OBJECT.METHOD MESSAGE`.
 */
object DevShell {
    @JvmStatic
    fun main(args: Array<String>) {
        // exec:java's thread group keeps its threads' uncaught exceptions to itself; the app runs in
        // a plain group, so that (as on a device) a crash reaches the default handler.
        var result = Result()
        Thread(ThreadGroup(Thread.currentThread().threadGroup.parent, "app"), { result = JUnitCore().run(ShellSession::class.java) }, "app")
            .apply { start(); join() }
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
        println("commands: MODULE JSON | native MODULE ACTION JSON | page ID | shot FILE.png | click ID | longclick ID | hold ID MS [out] | scroll ID | type ID TEXT | ime ID | back | wait MS | screen | camera [FILE] | pick FILE... | cancel | gameobject [NAME] | sdk products SKU...|pay SKU|purchases|bind|logout | crash TEXT | call CLASS.METHOD(ARGS) | link URL | started | notifications | tap ID | quit")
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
