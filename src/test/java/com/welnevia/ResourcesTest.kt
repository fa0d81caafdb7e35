/*
 * Checks, under a plain Application, that ids written in code resolve to the expected resource
 * types and entry names. It also checks that the AvatarImage styleable's showNationalFlag index
 * points at the matching attribute.
 */
package com.welnevia

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun handWrittenIdsNameTheCompiledResources() {
        val res = RuntimeEnvironment.getApplication().resources
        // A literal integer rather than an R field, so this fails if the compiled table assigns
        // that id to another type.
        assertEquals("anim", res.getResourceTypeName(2130771996))
        assertEquals("fragment_enter", res.getResourceEntryName(R.anim.fragment_enter))
        assertEquals("attr", res.getResourceTypeName(R.attr.showNationalFlag))
        assertEquals(R.styleable.AvatarImage[R.styleable.AvatarImage_showNationalFlag], R.attr.showNationalFlag)
        assertEquals("gotham_book", res.getResourceEntryName(R.font.gotham_book))
    }
}
