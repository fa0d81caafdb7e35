/*
 * Keeps the role-choose flow's current step, chosen role index and nickname in memory only, so
 * they last as long as the process does. Each read and write except getResumeStep is synchronized
 * on the object, and getResumeStep goes through the synchronized getSavedStep. clear resets all
 * three fields and also clears the guide tracker's once-only enter-customize-face flag.
 */
package com.welnevia.ui

/**
 * 选角流程进度（内存中保存）：
 * - 记录当前步骤
 * - 记录角色 id 和昵称
 */
object RoleChooseProgressStore {
    const val STEP_WELCOME = 1
    const val STEP_ROLE_SELECT = 2
    const val STEP_DIALOG = 3
    const val STEP_NICKNAME = 4
    const val STEP_INTEREST = 5
    const val STEP_SCENE = 6
    const val STEP_CUSTOMIZE = 7
    @Volatile
    private var savedStep: Int = STEP_WELCOME

    @Volatile
    private var savedRoleId: Int = -1

    @Volatile
    private var savedNickname: String = ""

    /**
     * 标记步骤完成/进入
     *
     * 注意：
     * - 仅用于流程内的“恢复”语义；
     * - 通过 clear() 清零。
     */
    @Synchronized
    fun markStep(step: Int) {
        // Values outside 1..7 are ignored, and the previous step is kept.
        if (step !in STEP_WELCOME..STEP_CUSTOMIZE) return
        savedStep = step
    }

    @Synchronized
    fun getSavedStep(): Int {
        return if (savedStep in STEP_WELCOME..STEP_CUSTOMIZE) savedStep else STEP_WELCOME
    }

    /**
     * 恢复时进入的“下一可用步骤”。
     * 7=自定义捏脸：若已进入到 7，下一次应从 2（选角）开始恢复。
     */
    fun getResumeStep(): Int {
        val step = getSavedStep()
        // Example: a saved step of 7 resumes at 2, while a saved step of 4 resumes at 4.
        return if (step == STEP_CUSTOMIZE) STEP_ROLE_SELECT else step
    }

    @Synchronized
    fun markRoleId(roleId: Int) {
        // Only 0..7 is accepted, the same count as the fragment's eight role images. -1 is the
        // initial and cleared value.
        if (roleId < 0 || roleId >= 8) return
        savedRoleId = roleId
    }

    @Synchronized
    fun getSavedRoleId(): Int {
        return savedRoleId
    }

    @Synchronized
    fun markNickname(nickname: String) {
        savedNickname = nickname
    }

    @Synchronized
    fun getSavedNickname(): String {
        return savedNickname
    }

    @Synchronized
    fun clear() {
        savedStep = STEP_WELCOME
        savedRoleId = -1
        savedNickname = ""
        RoleChooseGuideTracker.resetFlowTrackState()
    }
}
