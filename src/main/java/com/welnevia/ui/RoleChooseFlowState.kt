/*
 * Holds process-wide state for the role-choosing flow: the chosen role, nickname and interests;
 * per-role caches of interest-tag categories and nickname pools; and flags and timestamps for a
 * customize warmup and preload handshake. Each cache is stored against one role id and handed out
 * as a copy, and a getter returns empty or null when the role asked for differs from the cached
 * one. Warmup works in rounds: resetCustomizeWarmupState clears everything,
 * beginCustomizeWarmupRound clears only the preload state, and markCustomizeAddEventComplete or
 * markCustomizePreloadReady set the handshake flag. Methods that read or change several fields are
 * synchronized on this object, and the fields are volatile so that single reads from other threads
 * see current values.
 */
package com.welnevia.ui

import kotlin.random.Random

object RoleChooseFlowState {
    data class InterestTag(val tagId: String, val tagName: String)

    data class InterestTagCategory(val title: String, val tags: List<InterestTag>)

    data class RandomNicknamePool(
        val surnameList: List<String>,
        val nameList: List<String>
    )

    /**
     * -1 means no role chosen. The cache getters skip the role check whenever either id is
     * negative.
     */
    @Volatile
    var roleId: Int = -1

    @Volatile
    var heroRes: Int = 0

    @Volatile
    var thumbRes: Int = 0

    @Volatile
    var roleName: String = ""

    @Volatile
    var nickname: String = ""

    @Volatile
    var selectedInterests: List<String> = mutableListOf()

    @Volatile
    private var interestTagRoleId: Int = -1

    @Volatile
    private var interestTagCategories: List<InterestTagCategory> = emptyList()

    /**
     * This counter is not volatile because only the synchronized nextInterestTagsRequestId reads
     * or writes it.
     */
    private var interestTagRequestSeq: Long = 0L

    @Volatile
    var lastInterestTagRequestId: Long = 0L

    @Volatile
    var lastInterestTagRequestRoleId: Int = -1

    @Volatile
    var interestTagUpdatedAtMs: Long = 0L

    @Volatile
    private var randomNicknameRoleId: Int = -1

    @Volatile
    private var randomNicknameSurnameList: List<String> = emptyList()

    @Volatile
    private var randomNicknameNameList: List<String> = emptyList()

    private var randomNicknameRequestSeq: Long = 0L

    @Volatile
    var lastRandomNicknameRequestId: Long = 0L

    @Volatile
    var lastRandomNicknameRequestRoleId: Int = -1

    @Volatile
    var randomNicknameUpdatedAtMs: Long = 0L

    @Volatile
    private var customizeAddEventComplete: Boolean = false

    @Volatile
    private var customizeHandshakeReady: Boolean = false

    @Volatile
    private var customizeWarmupStartedAtMs: Long = 0L

    @Volatile
    private var customizeAddEventCompleteAtMs: Long = 0L

    @Volatile
    private var customizePreloadRequested: Boolean = false

    @Volatile
    private var customizePreloadRequestedAtMs: Long = 0L

    @Volatile
    private var customizePreloadReady: Boolean = false

    @Volatile
    private var customizePreloadReadyAtMs: Long = 0L

    @Volatile
    private var customizePreloadRoleId: Int = -1

    @Volatile
    var lastCustomizeEnterRoleId: Int = -1

    @Volatile
    var lastCustomizeEnterHeroRes: Int = 0

    @Volatile
    var lastCustomizeEnterThumbRes: Int = 0

    @Volatile
    var lastCustomizeEnterRoleName: String = ""

    /**
     * Besides setting the four fields one after another, this also records the role id in
     * RoleChooseProgressStore.
     */
    fun updateRole(roleId: Int, heroRes: Int, thumbRes: Int, roleName: String) {
        this.roleId = roleId
        this.heroRes = heroRes
        this.thumbRes = thumbRes
        this.roleName = roleName
        RoleChooseProgressStore.markRoleId(roleId)
    }

    /**
     * Ids start at 1 and rise by one on each call. The newest id and its role are kept in the
     * public last-request fields so callers can compare them.
     */
    @Synchronized
    fun nextInterestTagsRequestId(roleId: Int): Long {
        interestTagRequestSeq += 1L
        lastInterestTagRequestId = interestTagRequestSeq
        lastInterestTagRequestRoleId = roleId
        return interestTagRequestSeq
    }

    /**
     * The categories and tags are rebuilt before caching, so later changes to the caller's lists
     * do not reach the cache.
     */
    @Synchronized
    fun cacheInterestTagCategories(roleId: Int, categories: List<InterestTagCategory>) {
        interestTagRoleId = roleId
        interestTagCategories = categories.map { category ->
            category.copy(
                tags = category.tags.map { tag ->
                    tag.copy()
                }
            )
        }
        interestTagUpdatedAtMs = System.currentTimeMillis()
    }

    @Synchronized
    fun getInterestTagCategories(roleId: Int = RoleChooseFlowState.roleId): List<InterestTagCategory> {
        if (interestTagCategories.isEmpty()) {
            return emptyList()
        }
        // For example, tags cached for role 3 are returned for role 3 or for -1, but a request for
        // role 5 gets an empty list.
        if (roleId >= 0 && interestTagRoleId >= 0 && roleId != interestTagRoleId) {
            return emptyList()
        }
        // The caller receives fresh lists, so changing the result leaves the cache unchanged.
        return interestTagCategories.map { category ->
            category.copy(
                tags = category.tags.map { tag ->
                    tag.copy()
                }
            )
        }
    }

    /**
     * Calling the synchronized getter from here works because JVM monitors are reentrant.
     */
    @Synchronized
    fun hasInterestTagCategories(roleId: Int = RoleChooseFlowState.roleId): Boolean {
        return getInterestTagCategories(roleId).isNotEmpty()
    }

    @Synchronized
    fun clearInterestTagCache() {
        interestTagRoleId = -1
        interestTagCategories = emptyList()
        interestTagUpdatedAtMs = 0L
    }

    @Synchronized
    fun nextRandomNicknameRequestId(roleId: Int): Long {
        randomNicknameRequestSeq += 1L
        lastRandomNicknameRequestId = randomNicknameRequestSeq
        lastRandomNicknameRequestRoleId = roleId
        return randomNicknameRequestSeq
    }

    /**
     * toList stores snapshots of both lists, so the caller's lists can change afterwards without
     * affecting the pool.
     */
    @Synchronized
    fun cacheRandomNicknamePool(roleId: Int, surnameList: List<String>, nameList: List<String>) {
        randomNicknameRoleId = roleId
        randomNicknameSurnameList = surnameList.toList()
        randomNicknameNameList = nameList.toList()
        randomNicknameUpdatedAtMs = System.currentTimeMillis()
    }

    @Synchronized
    fun getRandomNicknamePool(roleId: Int = RoleChooseFlowState.roleId): RandomNicknamePool? {
        // The pool counts as absent unless both lists have entries, so a pool with surnames but no
        // names returns null.
        if (randomNicknameSurnameList.isEmpty() || randomNicknameNameList.isEmpty()) {
            return null
        }
        if (roleId >= 0 && randomNicknameRoleId >= 0 && roleId != randomNicknameRoleId) {
            return null
        }
        return RandomNicknamePool(
            surnameList = randomNicknameSurnameList.toList(),
            nameList = randomNicknameNameList.toList()
        )
    }

    @Synchronized
    fun hasRandomNicknamePool(roleId: Int = RoleChooseFlowState.roleId): Boolean {
        return getRandomNicknamePool(roleId) != null
    }

    @Synchronized
    fun clearRandomNicknamePool() {
        randomNicknameRoleId = -1
        randomNicknameSurnameList = emptyList()
        randomNicknameNameList = emptyList()
        randomNicknameUpdatedAtMs = 0L
    }

    /**
     * Returns an empty string when no usable pool matches the role.
     */
    @Synchronized
    fun composeRandomNickname(roleId: Int = RoleChooseFlowState.roleId, maxLength: Int = 20): String {
        val pool = getRandomNicknamePool(roleId) ?: return ""
        if (pool.surnameList.isEmpty() || pool.nameList.isEmpty()) {
            return ""
        }
        val surname = pool.surnameList[Random.nextInt(pool.surnameList.size)]
        val name = pool.nameList[Random.nextInt(pool.nameList.size)]
        // nextInt excludes its upper bound, so the suffix is always a two-digit number from 10 to
        // 99.
        val suffix = Random.nextInt(10, 100)
        // For example, surname "Li", name "Ming" and suffix 42 give "LiMing42". If surname and
        // name together reach 19 characters, take(20) cuts the suffix down to one digit.
        return "$surname$name$suffix".trim().take(maxLength)
    }

    /**
     * Unlike beginCustomizeWarmupRound, this also clears the handshake and add-event state. After
     * it, the next round starts timing again.
     */
    @Synchronized
    fun resetCustomizeWarmupState() {
        customizeAddEventComplete = false
        customizeAddEventCompleteAtMs = 0L
        customizeHandshakeReady = false
        customizeWarmupStartedAtMs = 0L
        customizePreloadRequested = false
        customizePreloadRequestedAtMs = 0L
        customizePreloadReady = false
        customizePreloadReadyAtMs = 0L
        customizePreloadRoleId = -1
    }

    @Synchronized
    fun beginCustomizeWarmupRound() {
        customizePreloadRequested = false
        customizePreloadRequestedAtMs = 0L
        customizePreloadReady = false
        customizePreloadReadyAtMs = 0L
        customizePreloadRoleId = -1
        // When the handshake is already ready, no new timing starts and the earlier add-event time
        // is kept. Otherwise the start time is set now and the old add-event time is cleared.
        if (customizeHandshakeReady) {
            customizeWarmupStartedAtMs = 0L
        } else {
            customizeWarmupStartedAtMs = System.currentTimeMillis()
            customizeAddEventCompleteAtMs = 0L
        }
    }

    /**
     * Setting the handshake flag here means the next beginCustomizeWarmupRound will not restart
     * the warmup timer.
     */
    @Synchronized
    fun markCustomizeAddEventComplete() {
        customizeAddEventComplete = true
        customizeHandshakeReady = true
        customizeAddEventCompleteAtMs = System.currentTimeMillis()
    }

    @Synchronized
    fun isCustomizeAddEventComplete(): Boolean = customizeAddEventComplete

    @Synchronized
    fun isCustomizeHandshakeReady(): Boolean = customizeHandshakeReady

    @Synchronized
    fun customizeAddEventCompleteAtMs(): Long = customizeAddEventCompleteAtMs

    @Synchronized
    fun customizeWarmupStartedAtMs(): Long = customizeWarmupStartedAtMs

    /**
     * The ready flag is cleared so that a ready state left from an earlier request is not taken as
     * ready for this role.
     */
    @Synchronized
    fun markCustomizePreloadRequested(roleId: Int) {
        customizePreloadRequested = true
        customizePreloadRequestedAtMs = System.currentTimeMillis()
        customizePreloadRoleId = roleId
        customizePreloadReady = false
        customizePreloadReadyAtMs = 0L
    }

    @Synchronized
    fun isCustomizePreloadRequested(): Boolean = customizePreloadRequested

    @Synchronized
    fun customizePreloadRequestedAtMs(): Long = customizePreloadRequestedAtMs

    @Synchronized
    fun customizePreloadRoleId(): Int = customizePreloadRoleId

    /**
     * This does not check customizePreloadRequested, and it also sets the handshake flag, just as
     * markCustomizeAddEventComplete does.
     */
    @Synchronized
    fun markCustomizePreloadReady() {
        customizeHandshakeReady = true
        customizePreloadReady = true
        customizePreloadReadyAtMs = System.currentTimeMillis()
    }

    @Synchronized
    fun isCustomizePreloadReady(): Boolean = customizePreloadReady

    @Synchronized
    fun customizePreloadReadyAtMs(): Long = customizePreloadReadyAtMs

    /**
     * Records the role details last sent with an enter so they can be read later from the
     * lastCustomizeEnter fields.
     */
    @Synchronized
    fun markCustomizeEnterSent(roleId: Int, heroRes: Int, thumbRes: Int, roleName: String) {
        lastCustomizeEnterRoleId = roleId
        lastCustomizeEnterHeroRes = heroRes
        lastCustomizeEnterThumbRes = thumbRes
        lastCustomizeEnterRoleName = roleName
    }
}
