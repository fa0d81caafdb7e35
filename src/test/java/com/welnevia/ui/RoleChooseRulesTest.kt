/*
 * Unit checks of the two stores the role-choose screens share, RoleChooseProgressStore for the
 * saved step, role id and nickname, and RoleChooseFlowState for cached interest tags, the nickname
 * pool and the customize warm-up flags. Both are reached without an instance and keep their values
 * between calls, so every test starts from a wiped state and then reads back what a short run of
 * mark and cache calls left.
 */
package com.welnevia.ui

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the role-choose screens rest on: the progress store and the flow state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoleChooseRulesTest {

    /**
     * Runs before each test, so no result depends on a step, role, tag cache, pool or warm-up flag
     * left behind by an earlier test.
     */
    @Before
    fun reset() {
        RoleChooseProgressStore.clear()
        RoleChooseFlowState.resetCustomizeWarmupState()
        RoleChooseFlowState.clearInterestTagCache()
        RoleChooseFlowState.clearRandomNicknamePool()
    }

    @Test
    fun progressStoreKeepsStepsInRangeAndResumesCustomizeAtRoleSelect() {
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())
        RoleChooseProgressStore.markStep(5)
        // Neither 0 nor 8 is accepted as a step; both calls leave the saved 5 in place.
        RoleChooseProgressStore.markStep(0)
        RoleChooseProgressStore.markStep(8)
        assertEquals(5, RoleChooseProgressStore.getSavedStep())
        assertEquals(5, RoleChooseProgressStore.getResumeStep())
        // A saved customize step resumes at role select, not at customize itself.
        RoleChooseProgressStore.markStep(RoleChooseProgressStore.STEP_CUSTOMIZE)
        assertEquals(RoleChooseProgressStore.STEP_ROLE_SELECT, RoleChooseProgressStore.getResumeStep())
    }

    @Test
    fun progressStoreKeepsOnlyTheEightRolesAndClearResetsAll() {
        RoleChooseProgressStore.markRoleId(7)
        // 8 and -1 are both refused, so the 7 marked before them stays.
        RoleChooseProgressStore.markRoleId(8)
        RoleChooseProgressStore.markRoleId(-1)
        RoleChooseProgressStore.markNickname("Mia")
        assertEquals(7, RoleChooseProgressStore.getSavedRoleId())
        RoleChooseProgressStore.clear()
        // After clear, -1 means no role and the nickname is empty.
        assertEquals(-1, RoleChooseProgressStore.getSavedRoleId())
        assertEquals("", RoleChooseProgressStore.getSavedNickname())
        assertEquals(RoleChooseProgressStore.STEP_WELCOME, RoleChooseProgressStore.getSavedStep())
    }

    @Test
    fun interestTagsAreServedOnlyForTheirRole() {
        val categories = listOf(
            RoleChooseFlowState.InterestTagCategory("Sport", listOf(RoleChooseFlowState.InterestTag("t1", "Run")))
        )
        RoleChooseFlowState.cacheInterestTagCategories(2, categories)
        assertTrue(RoleChooseFlowState.hasInterestTagCategories(2))
        // Asked with -1 the answer is true because role 2 has tags cached, while role 3 gets
        // false.
        assertTrue(RoleChooseFlowState.hasInterestTagCategories(-1))
        assertFalse(RoleChooseFlowState.hasInterestTagCategories(3))
        assertEquals("Run", RoleChooseFlowState.getInterestTagCategories(2)[0].tags[0].tagName)
    }

    @Test
    fun nicknamePoolComposesSurnameNameAndTwoDigits() {
        // With no pool cached for the role, the composed name is empty.
        assertEquals("", RoleChooseFlowState.composeRandomNickname(1))
        RoleChooseFlowState.cacheRandomNicknamePool(1, listOf("Li"), listOf("Hua"))
        assertNull(RoleChooseFlowState.getRandomNicknamePool(2))
        val name = RoleChooseFlowState.composeRandomNickname(1)
        // The surname and name are joined, then two digits from 10 to 99 are added, e.g. LiHua42.
        assertTrue(name, Regex("LiHua[1-9][0-9]").matches(name))
        // maxLength cuts the composed name, so "LiHua" plus digits becomes "LiHu".
        assertEquals("LiHu", RoleChooseFlowState.composeRandomNickname(1, maxLength = 4))
    }

    @Test
    fun preloadReadyBelongsToTheLatestRequestAndOpensTheHandshake() {
        RoleChooseFlowState.markCustomizePreloadRequested(3)
        assertTrue(RoleChooseFlowState.isCustomizePreloadRequested())
        assertFalse(RoleChooseFlowState.isCustomizeHandshakeReady())
        RoleChooseFlowState.markCustomizePreloadReady()
        assertTrue(RoleChooseFlowState.isCustomizePreloadReady())
        assertTrue(RoleChooseFlowState.isCustomizeHandshakeReady())
        // A new request for role 4 clears the ready flag of role 3, so a late ready can't count
        // for the new role.
        RoleChooseFlowState.markCustomizePreloadRequested(4)
        assertFalse(RoleChooseFlowState.isCustomizePreloadReady())
        assertEquals(4, RoleChooseFlowState.customizePreloadRoleId())
    }

    @Test
    fun warmupRoundResetsThePreloadButKeepsTheAddEvent() {
        RoleChooseFlowState.markCustomizeAddEventComplete()
        RoleChooseFlowState.markCustomizePreloadRequested(1)
        RoleChooseFlowState.markCustomizePreloadReady()
        // The round clears the request, the ready flag and the role id, but not the add-event or
        // the handshake.
        RoleChooseFlowState.beginCustomizeWarmupRound()
        assertTrue(RoleChooseFlowState.isCustomizeAddEventComplete())
        assertTrue(RoleChooseFlowState.isCustomizeHandshakeReady())
        assertFalse(RoleChooseFlowState.isCustomizePreloadRequested())
        assertFalse(RoleChooseFlowState.isCustomizePreloadReady())
        assertEquals(-1, RoleChooseFlowState.customizePreloadRoleId())
    }
}
