/*
 * Shows a share picker whose choices are forwarded to Unity as JSON. create stores the post data
 * under post_data in the arguments, and onClick reads it back. Each share icon builds a
 * "moudle":"shared" message holding the chosen action and the post data, then sends it through
 * NativeInterface. Every click this fragment handles, including taps on either background, ends
 * with removeFragment(this).
 */
package com.welnevia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.welnevia.R
import com.selteto.common.ui.removeFragment

class SharedFragment : Fragment(),View.OnClickListener {
    companion object{
        fun create(postData:String):Fragment{
            val fragment = SharedFragment()
            val bundle = Bundle()
            bundle.putString("post_data",postData)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_shared,container,false)
        rootView.findViewById<View>(R.id.shared_bg).setOnClickListener(this)
        rootView.findViewById<View>(R.id.shared_bg_white).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_friend_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_link_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_fb_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_messenger_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_email_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.shared_other_iv).setOnClickListener(this)
        return rootView
    }

    override fun onClick(v: View) {
        // The value is read at click time from the arguments set by create, so it is still there
        // after the fragment is re-created.
        val postData = arguments?.getString("post_data") ?: ""
        when(v.id){
            R.id.shared_bg->{
                removeFragment(this)
            }
            R.id.shared_friend_iv->shared("friend",postData)
            R.id.shared_link_iv->shared("link",postData)
            R.id.shared_fb_iv->shared("facebook",postData)
            R.id.shared_messenger_iv->shared("messenger",postData)
            R.id.shared_email_iv->shared("mail",postData)
            R.id.shared_other_iv->shared("other",postData)
        }
        removeFragment(this)
    }

    /**
     *
     * "moudle":"shared",
     * "data":{
     *     "action":"facebook",
     *     "data":{
     *
     *     }
     * }
     */
    private fun shared(action:String,postData:String){
        // postData is inserted without quotes, so it must already be a JSON value; action is one
        // of the fixed names passed from onClick.
        val json = "{\"moudle\":\"shared\",\"data\":{\"action\":\"$action\",\"data\":${postData}}}"
        NativeInterface.nativeInterface.sendDataToUnity(json)
    }
}
