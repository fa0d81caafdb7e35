/*
 * Shows a screen for reporting a post: the user picks one of ten reasons, types a description of
 * under 200 characters, may attach up to four images, then submits. Clicks from the back button,
 * image slots, background and reason rows go to one onClick, which opens the picker, changes the
 * chosen reason or starts submission. Submission checks the text and reason, sends two analytics
 * events and uploads any picked images through TxCloudHelper. When every upload has either
 * finished or failed, it sends the report with the collected paths. The lists reportIv and
 * radioBtnList are filled in onCreateView, so showImage and changedRadioButton only work after the
 * view exists.
 */
package com.welnevia.ui

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.welnevia.R
import com.welnevia.Sdk
import com.welnevia.config.massUID
import com.welnevia.gateway.GatewayManager
import com.welnevia.yt.ProgressCallback
import com.welnevia.yt.TxCloudHelper
import com.bumptech.glide.Glide
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.helper.JSONHelper
import com.selteto.common.hideKeyboard
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.setOnClickListener
import com.selteto.common.ui.toastShort
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Expects the arguments written by create. Its own onClick handles every clickable view on the
 * screen.
 */
class ReportFragment : androidx.fragment.app.Fragment(), View.OnClickListener {
    /**
     * Registered in onCreate and launched from any image slot. It stays null before onCreate runs,
     * which is why the launch uses a safe call.
     */
    private var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var rootView: View? = null

    /**
     * Replaced by each picker result. uploadImage reads it to decide whether anything needs
     * uploading.
     */
    private var imageUriList: List<Uri>? = null

    // 1-based index of the selected reason, -1 while nothing is selected
    private var radioCheckIndex = -1

    companion object {
        /**
         * Stores only post_id, creator and classify. complaint also reads ugc_goods_id, room_id
         * and group_id, which this never sets, so Bundle.getString returns the "" default for
         * them.
         */
        fun create(postId: String, creator: String, classify: String): ReportFragment {
            val f = ReportFragment()
            val bundle = Bundle()
            bundle.putString("post_id", postId)
            bundle.putString("creator", creator)
            bundle.putString("classify", classify)
            f.arguments = bundle

            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Activity result launchers must be registered before the fragment is started, so
        // registration happens here and not in a click handler. The limit of 4 matches the four
        // image slots.
        pickMedia = registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(4)
        ) { uri ->
            imageUriList = uri
            showImage(uri)
        }

        // Initialises the upload helper early. uploadImage calls init again with a block and does
        // its uploading inside that block.
        TxCloudHelper.instance.init(requireContext())
    }

    /**
     * An empty result returns at once and leaves the current thumbnails as they are.
     */
    private fun showImage(uriList: List<Uri>) {
        if (uriList.isEmpty()) {
            return
        }

        rootView?.let {
            // Hides every slot past the number of picked images. For example, two images hide iv3
            // and iv4, and the loop below makes iv1 and iv2 visible.
            reportIv.forEachIndexed { index, view ->
                if (index >= uriList.size) view.visibility = View.GONE
            }

            uriList.forEachIndexed { i, uri ->
                val iv = when (i) {
                    // The picker allows at most four images, so index 3 is the highest value that
                    // reaches the else branch.
                    0 -> it.findViewById<ImageView>(R.id.report_iv1)
                    1 -> it.findViewById<ImageView>(R.id.report_iv2)
                    2 -> it.findViewById<ImageView>(R.id.report_iv3)
                    else -> it.findViewById<ImageView>(R.id.report_iv4)
                }
                iv.visibility = View.VISIBLE

                Glide.with(requireContext())
                    .load(uri)
                    .into(iv)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_complaint, container, false)
        rootView = view

        // When the display has a notch, the top padding becomes the notch rect's top so the
        // content starts below the cutout.
        val parent = view!!.findViewById<View>(R.id.report_parent)
        DisplayNotchHelper.getNotch(requireActivity())?.let { rect ->
            parent.setPadding(parent.paddingLeft, rect.top, parent.paddingRight, parent.paddingBottom)
        }

        val rootLY = view.findViewById<ScrollView>(R.id.complaint_root)

        view.findViewById<View>(R.id.report_back).setOnClickListener(this)
        view.findViewById<View>(R.id.report_btn).setOnClickListener(this)

        // All four slots open the same picker, and each new pick replaces the whole selection.
        val iv1 = view.findViewById<ImageView>(R.id.report_iv1)
        val iv2 = view.findViewById<ImageView>(R.id.report_iv2)
        val iv3 = view.findViewById<ImageView>(R.id.report_iv3)
        val iv4 = view.findViewById<ImageView>(R.id.report_iv4)
        iv1.setOnClickListener(this)
        iv2.setOnClickListener(this)
        iv3.setOnClickListener(this)
        iv4.setOnClickListener(this)
        rootLY.setOnClickListener(this)
        reportIv.add(iv1)
        reportIv.add(iv2)
        reportIv.add(iv3)
        reportIv.add(iv4)

        // The order matters: position i in this list is the button that changedRadioButton(i)
        // checks.
        radioBtnList.add(view.findViewById(R.id.report_radio1))
        radioBtnList.add(view.findViewById(R.id.report_radio2))
        radioBtnList.add(view.findViewById(R.id.report_radio3))
        radioBtnList.add(view.findViewById(R.id.report_radio4))
        radioBtnList.add(view.findViewById(R.id.report_radio5))
        radioBtnList.add(view.findViewById(R.id.report_radio6))
        radioBtnList.add(view.findViewById(R.id.report_radio7))
        radioBtnList.add(view.findViewById(R.id.report_radio8))
        radioBtnList.add(view.findViewById(R.id.report_radio9))
        radioBtnList.add(view.findViewById(R.id.report_radio10))

        // Each reason row and its radio button share one case in onClick, so tapping either
        // selects the same reason.
        view.setOnClickListener(::onClick, R.id.report_case1)
        view.setOnClickListener(::onClick, R.id.report_case2)
        view.setOnClickListener(::onClick, R.id.report_case3)
        view.setOnClickListener(::onClick, R.id.report_case4)
        view.setOnClickListener(::onClick, R.id.report_case5)
        view.setOnClickListener(::onClick, R.id.report_case6)
        view.setOnClickListener(::onClick, R.id.report_case7)
        view.setOnClickListener(::onClick, R.id.report_case8)
        view.setOnClickListener(::onClick, R.id.report_case9)
        view.setOnClickListener(::onClick, R.id.report_case10)

        view.setOnClickListener(::onClick, R.id.report_radio1)
        view.setOnClickListener(::onClick, R.id.report_radio2)
        view.setOnClickListener(::onClick, R.id.report_radio3)
        view.setOnClickListener(::onClick, R.id.report_radio4)
        view.setOnClickListener(::onClick, R.id.report_radio5)
        view.setOnClickListener(::onClick, R.id.report_radio6)
        view.setOnClickListener(::onClick, R.id.report_radio7)
        view.setOnClickListener(::onClick, R.id.report_radio8)
        view.setOnClickListener(::onClick, R.id.report_radio9)
        view.setOnClickListener(::onClick, R.id.report_radio10)

        val text = view.findViewById<EditText>(R.id.report_et)
        val surplusText = view.findViewById<TextView>(R.id.report_txt_surplus)
        text.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Counts down the characters left. For example, 185 characters show 15. A toast
            // appears from 200 onward, and uploadImage already rejects 200, so 199 is the longest
            // text it accepts.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length >= 200) {
                    toastShort(this@ReportFragment, R.string.max_200_character_hint)
                }

                val sur = 200 - s.length
                surplusText.text = sur.toString()
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Scroll the input into view while the soft keyboard is shown
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener {
            // Treats the gap between the root height and the bottom of the visible frame as the
            // keyboard height. For example, a height of 2400 with r.bottom at 1500 gives 900,
            // which is above 100, so the scroll view moves to the input's bottom. The 100 px
            // threshold ignores small gaps that are not a keyboard.
            val r = Rect()
            view.rootView.getWindowVisibleDisplayFrame(r)

            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - r.bottom
            if(keypadHeight>100){
                rootLY.smoothScrollTo(0, text.bottom)
            }
        }

        return view
    }

    /**
     * Reason n (row or button) maps to changedRadioButton(n - 1).
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.report_back -> removeFragment(this)
            R.id.report_iv1,R.id.report_iv2, R.id.report_iv3, R.id.report_iv4 -> {
                pickMedia?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            R.id.report_btn -> { uploadImage() }
            R.id.complaint_root -> {
                // Tapping the scroll view background closes the soft keyboard opened by the
                // description field.
                val text = rootView!!.findViewById<EditText>(R.id.report_et)
                hideKeyboard(requireContext(), text.windowToken)
            }
            R.id.report_radio1, R.id.report_case1 -> { changedRadioButton(0) }
            R.id.report_radio2, R.id.report_case2 -> { changedRadioButton(1) }
            R.id.report_radio3, R.id.report_case3 -> { changedRadioButton(2) }
            R.id.report_radio4, R.id.report_case4 -> { changedRadioButton(3) }
            R.id.report_radio5, R.id.report_case5 -> { changedRadioButton(4) }
            R.id.report_radio6, R.id.report_case6 -> { changedRadioButton(5) }
            R.id.report_radio7, R.id.report_case7 -> { changedRadioButton(6) }
            R.id.report_radio8, R.id.report_case8 -> { changedRadioButton(7) }
            R.id.report_radio9, R.id.report_case9 -> { changedRadioButton(8) }
            R.id.report_radio10, R.id.report_case10 -> { changedRadioButton(9) }
        }
    }

    private val reportIv = mutableListOf<ImageView>()
    private val radioBtnList = mutableListOf<RadioButton>()

    private fun changedRadioButton(checkIndex: Int) {
        // Stored 1-based, so -1 means nothing is chosen. For example, tapping reason 3 passes 2
        // and stores 3, which complaint sends as arrayOf(3).
        radioCheckIndex = checkIndex + 1

        // The buttons sit in separate rows, so this loop unchecks the others to keep a single
        // reason selected.
        radioBtnList.forEachIndexed { index, rb ->
           rb.isChecked = index == checkIndex
        }
    }

    /**
     * Checks run in this order: empty text, then length, then reason. The first failure shows a
     * toast and stops before anything is logged or sent.
     */
    private fun uploadImage() {
        val bar = rootView!!.findViewById<ProgressBar>(R.id.complaint_progress)
        val text = rootView!!.findViewById<EditText>(R.id.report_et).text
        if (text.isEmpty()) {
            toastShort(this, R.string.text_cannot_be_empty)
            return
        }

        if (text.length >= 200) {
            toastShort(this, R.string.max_200_character_hint)
            return
        }

        if (radioCheckIndex == -1) {
            toastShort(this, R.string.palese_selecr_an_option)
            return
        }

        // Shown before any upload starts. After this point, only an Error result in complaint
        // hides it again.
        bar.visibility = View.VISIBLE

        val helper = JSONHelper()
        helper.put("massid", massUID)
        helper.put("action", "report")
        arguments?.let {
            helper.put("postid", it.getString("post_id", ""))
            helper.put("creator", it.getString("creator", ""))
            helper.put("channel", it.getString("classify", ""))
        }
        // Both analytics events carry the same payload and are sent before the report itself.
        Sdk.getInstance().taEvent("post_opera", helper.jsonObject())
        Sdk.getInstance().taEvent("native_post_opera_trigger", helper.jsonObject())

        val reportText = text.toString()
        // With no images, the report is sent at once with an empty path string.
        if (imageUriList.isNullOrEmpty()) {
            complaint("", reportText)
            return
        }

        // Keeps the list as it is now, so the completion count below compares against a fixed size
        // even if a new pick replaces imageUriList.
        val uploadList = imageUriList!!
        TxCloudHelper.instance.init(requireContext()) {
            var cosPathList = ""
            var uploadIndex = 0
            // Names each file as the current millisecond time plus a random number from 0 to
            // 99998. All uploads start together without waiting for one another.
            uploadList.forEach { uri ->
                TxCloudHelper.instance.upload(
                    uri,
                    "android/report/" + (System.currentTimeMillis() + Random.nextInt(99999)) + ".jpg",
                    object : ProgressCallback {
                        override fun progress(fileSize: Long, currentSize: Long) {}
                        // Paths are added in the order uploads finish, each followed by a comma.
                        // For example, two uploads give "a,b,".
                        override fun done(path: String) {
                            uploadIndex += 1
                            cosPathList += "$path,"

                            // Send the report once every upload has finished
                            if (uploadIndex == uploadList.size) {
                                complaint(cosPathList, reportText)
                            }
                        }

                        // A failure still counts toward the total but adds no path, so the report
                        // is sent anyway. If every upload fails, cosPathList is "".
                        override fun fail(msg: String) {
                            uploadIndex += 1
                            if (uploadIndex == uploadList.size) {
                                complaint(cosPathList, reportText)
                            }
                        }
                    })
            }
        }

    }

    /**
     * Sends the report only while the view exists. Besides the chosen reason, paths and text, it
     * passes the fixed value 2 and the creator from the arguments.
     */
    private fun complaint(cosPathList: String, reportText: String) {
        rootView?.let {
            val bar = it.findViewById<ProgressBar>(R.id.complaint_progress)
            arguments?.let { arguments ->
                val postId = arguments.getString("post_id", "")
                val ugcGoodsId = arguments.getString("ugc_goods_id", "")
                val roomId = arguments.getString("room_id", "")
                val groupId = arguments.getString("group_id", "")

                // The coroutine belongs to the fragment's lifecycle, so it is cancelled if the
                // fragment is destroyed. onError shows a toast with the mapped error code, and
                // onSuccess closes the screen before its toast.
                lifecycleScope.launch {
                    netRequest { com.welnevia.net.complaint(2, arguments.getString("creator", ""), postId!!, ugcGoodsId!!, roomId!!, groupId!!, arrayOf(radioCheckIndex), cosPathList, reportText) }
                        .onError { code, _ ->
                            toastShort(this@ReportFragment, codeToString(code, getString(R.string.bamboo_core_sdk_net_error), R.string.bamboo_core_sdk_net_error))
                        }
                        .onSuccess {
                            removeFragment(this@ReportFragment)
                            toastShort(this@ReportFragment, R.string.report_success)
                        }
                        .collect { res ->
                            when (res) {
                                is RequestResult.Success -> { bar.visibility = View.VISIBLE }
                                // The bar stays visible while loading and after success, because a
                                // successful report removes the fragment. Only an error hides it
                                // so the user can submit again.
                                RequestResult.LOADING -> { bar.visibility = View.VISIBLE }
                                is RequestResult.Error -> { bar.visibility = View.GONE }
                            }
                        }
                }
            }
        }
    }
}
