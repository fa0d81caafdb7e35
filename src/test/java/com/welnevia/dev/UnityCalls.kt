/*
 * Carries out the shell's Unity-side commands other than module messages. The call command walks a
 * chain such as CLASS.METHOD(ARGS).METHOD(ARGS) from left to right. For each call, closing finds
 * the end of the argument list, split cuts it at top-level commas and parse turns each piece into
 * a value. Then invoke picks a method by name and argument count, convert adapts the values to its
 * parameter types, and the result becomes the next target. A class is refused before any call if a
 * source file for it exists under stubs/ or src/test/java, or if it lives in com.welnevia.dev.
 * Results and intents are turned back into text by describe and describeIntent.
 */
package com.welnevia.dev

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * The start command's part of what Unity does besides module messages:
 *   call CLASS.METHOD(ARGS)[.METHOD(ARGS)...]  a Java call as the game's scripts make it
 *        (AndroidJavaClass.CallStatic, then Call on the object it returns); ARGS: "text", numbers,
 *        true/false, null, `activity`, @type/name (a resource id), `proxy` (an AndroidJavaProxy for
 *        an interface parameter: its calls print as `unity> proxy IFACE.METHOD(ARGS)`); the
 *        stand-ins' classes (stubs/) and the start command's own are refused
 *   link URL        the app is opened by a link: a VIEW intent reaches the running activity
 *   started         the activities the app started (share choosers, dialogs), oldest first
 *   notifications   what the notification shade shows (alarms due by now go off first);
 *                   tap ID  the person taps notification ID
 */
object UnityCalls {

    /**
     * Dispatches on the first word, and each branch returns the text the shell prints. Only
     * Refused is turned into a reply here; any other exception from call goes up to the caller.
     */
    fun handle(command: String, rest: String, activity: Activity, controller: ActivityController<*>): String = when (command) {
        "call" -> try {
            "call> " + describe(call(rest, activity))
        } catch (e: Refused) {
            "call refused: ${e.message}"
        }
        "link" -> {
            // newIntent delivers the VIEW intent to the activity that already exists through its
            // controller, as a link reaching a running app would, instead of creating a new
            // activity.
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
            "opened by link $rest"
        }
        "started" -> generateSequence { shadowOf(activity).nextStartedActivity }
            .joinToString("\n") { "started: " + describeIntent(it) }.ifEmpty { "started: none" }
        "notifications" -> fireDueAlarms(activity) + postedNotifications(activity).joinToString("\n") { n ->
            val shadow = shadowOf(n.notification)
            "notification ${n.id}: \"${shadow.contentTitle}\" \"${shadow.contentText}\" channel=${n.notification.channelId}"
        }.ifEmpty { "notifications: none" }
        "tap" -> postedNotifications(activity).firstOrNull { it.id.toString() == rest }?.let {
            // Sends the notification's content PendingIntent as a tap would. A rest that matches
            // no posted id falls through to the no-notification reply.
            it.notification.contentIntent.send()
            "tapped notification $rest"
        } ?: "no notification $rest"
        else -> "unknown command: $command"
    }

    /** The system's alarm service goes off for the alarms that are due by now. */
    private fun fireDueAlarms(activity: Activity): String {
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Trigger times are compared with wall-clock time, so only alarms already due go off;
        // later ones stay scheduled.
        val due = alarms.scheduledAlarms.filter { it.triggerAtTime <= System.currentTimeMillis() }
        due.forEach { alarms.fireAlarm(it) }
        // Runs the work that firing posted to the main looper, so notifications raised by the
        // alarm receivers appear in the listing that follows.
        ShadowLooper.idleMainLooper()
        // Each fired alarm gives its own line ending in a newline, which is why the notifications
        // text can simply be appended after it.
        return due.joinToString("") { "alarm due at ${it.triggerAtTime} went off\n" }
    }

    /** What the notification shade shows. */
    private fun postedNotifications(activity: Activity) =
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.toList()

    /**
     * For Foo.bar(1).baz(), the head Foo.bar splits at its last dot into class Foo and method bar
     * with a null target, so bar is a static call. After bar returns, the text between ). and the
     * next ( names baz, which is looked up on the runtime class of the returned object.
     */
    private fun call(expression: String, activity: Activity): Any? {
        val open = expression.indexOf('(')
        require(open > 0) { "call CLASS.METHOD(ARGS)" }
        val head = expression.substring(0, open)
        var target: Any? = null
        var type: Class<*> = Class.forName(head.substringBeforeLast('.'))
        var name = head.substringAfterLast('.')
        var pos = open
        while (true) {
            val close = closing(expression, pos)
            val args = split(expression.substring(pos + 1, close)).map { parse(it, activity) }
            target = invoke(type, target, name, args)
            // When the chain ends exactly at this closing parenthesis, the last result is the
            // answer.
            if (close + 1 >= expression.length) return target
            require(expression[close + 1] == '.') { "expected .METHOD( after ) at ${close + 1}" }
            // Searching from close finds the next call's opening parenthesis; close + 2 skips the
            // ")" and the ".".
            pos = expression.indexOf('(', close)
            name = expression.substring(close + 2, pos)
            // A null result cannot take the next call, so the chain stops with an exception that
            // names the method.
            type = target?.javaClass ?: throw NullPointerException("$name called on null")
        }
    }

    private fun invoke(type: Class<*>, target: Any?, name: String, args: List<Any?>): Any? {
        refusal(type)?.let { throw Refused("${type.name}.$name: $it") }
        // Public methods, inherited ones included, and declared methods of any visibility are
        // matched by name. An exact count on a method without varargs wins first; failing that, a
        // varargs method whose fixed parameters the arguments fill is used. Overloads with the
        // same count are not told apart by type, so the first one listed is taken.
        val candidates = (type.methods.toList() + type.declaredMethods).filter { it.name == name }
        val method = candidates.firstOrNull { it.parameterCount == args.size && !it.isVarArgs }
            ?: candidates.firstOrNull { it.isVarArgs && args.size >= it.parameterCount - 1 }
            ?: throw NoSuchMethodException("${type.name}.$name with ${args.size} arguments")
        // Lets declared private or protected methods be invoked reflectively.
        method.isAccessible = true
        return method.invoke(target, *convert(method, args))
    }

    /**
     * Why the game's scripts can't reach [type], or null: the stand-ins in stubs/ (their test-only
     * hooks, e.g. arming a paid purchase, are a test's own call) and the start command's classes.
     */
    private class Refused(message: String) : Exception(message)

    private fun refusal(type: Class<*>): String? {
        /**
         * Drops any nested-class part after $ and turns the package into a path, so com.a.B$C
         * becomes com/a/B. That path is then looked for as a .java or .kt file, relative to the
         * working directory.
         */
        val path = type.name.substringBefore('$').replace('.', '/')
        fun under(dir: String) = File("$dir/$path.java").isFile || File("$dir/$path.kt").isFile
        return when {
            under("stubs") -> "a stand-in (stubs/), which only a test's own call may drive"
            under("src/test/java") || type.name.startsWith("com.welnevia.dev.") -> "the start command's own class, not the app's"
            else -> null
        }
    }

    /**
     * Builds the array that Method.invoke expects. Fixed parameters are filled one to one, then
     * the remaining values are gathered into a new array of the varargs component type; a
     * String... method given "a", "b" gets a String[2] as its last slot.
     */
    private fun convert(method: Method, args: List<Any?>): Array<Any?> {
        val types = method.parameterTypes
        val fixed = if (method.isVarArgs) types.size - 1 else types.size
        val out = ArrayList<Any?>()
        for (i in 0 until fixed) out.add(to(types[i], args[i]))
        if (method.isVarArgs) {
            val component = types.last().componentType
            val rest = args.drop(fixed)
            val array = java.lang.reflect.Array.newInstance(component, rest.size)
            rest.forEachIndexed { i, v -> java.lang.reflect.Array.set(array, i, to(component, v)) }
            out.add(array)
        }
        return out.toTypedArray()
    }

    private fun to(type: Class<*>, value: Any?): Any? = when {
        // The proxy marker becomes a dynamic implementation of the parameter's interface. Object's
        // own methods are answered locally so the proxy can be printed and compared, and every
        // other call is printed and returns null.
        value === PROXY -> Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, a ->
            when (m.name) {
                "toString" -> "proxy ${type.simpleName}"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === a?.get(0)
                else -> {
                    println("unity> proxy ${type.simpleName}.${m.name}(${a?.joinToString { describe(it) } ?: ""})")
                    null
                }
            }
        }
        // parse only produces Long and Double, so int and float parameters need narrowing. A
        // string passed for a byte[] becomes its UTF-8 bytes.
        value is Long && (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) -> value.toInt()
        value is Double && (type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType) -> value.toFloat()
        value is String && type == ByteArray::class.java -> value.toByteArray()
        else -> value
    }

    private fun parse(arg: String, activity: Activity): Any? = when {
        // A quoted argument is decoded by wrapping it as a JSON field value, so escapes such as \n
        // follow JSON rules.
        arg.startsWith("\"") -> JSONObject("{\"v\":$arg}").getString("v")
        arg == "true" || arg == "false" -> arg.toBoolean()
        arg == "null" -> null
        arg == "activity" -> activity
        arg == "proxy" -> PROXY
        // "@string/name" resolves to a resource id in the app's package through getIdentifier,
        // which yields 0 for an unknown name.
        arg.startsWith("@") -> activity.resources.getIdentifier(arg.substring(1), null, activity.packageName)
        // Text with a dot becomes a Double and anything else a Long, so an unparseable word throws
        // NumberFormatException.
        arg.contains('.') -> arg.toDouble()
        else -> arg.toLong()
    }

    /**
     * An identity marker that parse returns for proxy and that to recognises with ===, so no real
     * argument value can be mistaken for it.
     */
    private val PROXY = Any()

    /** The index of the parenthesis closing the one at [open], outside string literals. */
    private fun closing(s: String, open: Int): Int {
        // Counts nesting from the parenthesis at open. Inside a quoted string a backslash skips
        // the next character and parentheses are ignored, so in f(")",g(1)) the match is the final
        // ).
        var depth = 0
        var inString = false
        var i = open
        while (i < s.length) {
            val c = s[i]
            if (inString) {
                if (c == '\\') i++ else if (c == '"') inString = false
            } else when (c) {
                '"' -> inString = true
                '(' -> depth++
                ')' -> if (--depth == 0) return i
            }
            i++
        }
        throw IllegalArgumentException("unclosed ( at $open")
    }

    private fun split(s: String): List<String> {
        // An empty argument list gives no arguments, so f() is matched against zero-parameter
        // methods.
        if (s.isBlank()) return emptyList()
        val parts = ArrayList<String>()
        var inString = false
        var start = 0
        var i = 0
        while (i < s.length) {
            val c = s[i]
            if (inString) {
                if (c == '\\') i++ else if (c == '"') inString = false
            } else if (c == '"') inString = true
            else if (c == ',') { parts.add(s.substring(start, i).trim()); start = i + 1 }
            i++
        }
        // The text after the last comma is always added, so "1, 2" yields "1" and "2".
        parts.add(s.substring(start).trim())
        return parts
    }

    /**
     * Strings are JSON-quoted, while arrays, iterables and Bundle values are rendered recursively.
     * Objects that keep Object's own toString are shown by their fields instead.
     */
    private fun describe(value: Any?): String = when (value) {
        null -> "null"
        is String -> JSONObject.quote(value)
        is Array<*> -> value.joinToString(", ", "[", "]") { describe(it) }
        is Iterable<*> -> value.joinToString(", ", "[", "]") { describe(it) }
        is Bundle -> value.keySet().sorted().joinToString(", ", "{", "}") { "$it=${describe(value.get(it))}" }
        else -> if (value.javaClass.getMethod("toString").declaringClass == Any::class.java) fields(value) else value.toString()
    }

    /** A kept record (an event and its properties) by its public fields. */
    private fun fields(value: Any): String {
        // Only public instance fields count; with none, the default toString is used.
        val fs = value.javaClass.fields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
        if (fs.isEmpty()) return value.toString()
        return fs.joinToString(" ", "${value.javaClass.simpleName}(", ")") { "${it.name}=${describe(it.get(value))}" }
    }

    private fun describeIntent(intent: Intent): String {
        // Extras are listed in key order, and a nested Intent extra, such as a chooser's target
        // intent, is described recursively in brackets.
        val extras = intent.extras?.let { b ->
            b.keySet().sorted().joinToString(", ", " {", "}") { key ->
                val v = b.get(key)
                "$key=" + if (v is Intent) "[" + describeIntent(v) + "]" else describe(v)
            }
        } ?: ""
        // Action, data, type and target class are joined in that order, with null ones skipped.
        return listOfNotNull(
            intent.action, intent.dataString, intent.type, intent.component?.className
        ).joinToString(" ") + extras
    }
}
