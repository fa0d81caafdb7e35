/*
 * Wraps a function as a LiveData Observer that hands each changed value to that function, and
 * makes equality and hashing follow the wrapped function.
 */
package com.welnevia.ui.post.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a function to [Observer]; equality follows the wrapped function.
 */
internal class PostDetailFragmentObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        // Equal only to an Observer that is also a FunctionAdapter with an equal delegate; any
        // other observer compares unequal.
        return other is Observer<*> && (other as? FunctionAdapter)?.functionDelegate == this.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
