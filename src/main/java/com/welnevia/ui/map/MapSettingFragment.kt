/*
 * Settings panel with four checkboxes bound to MapViewModel: hiding, and showing users, rooms and
 * posts. When the view is created, each box is first seeded from the view model. Only after that
 * is this fragment registered as its listener, so seeding does not echo back as a change. Each
 * toggle goes through onCheckedChanged to the matching setter, which persists it. Tapping the root
 * view or pressing back removes the fragment from its parent manager.
 */
package com.welnevia.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.welnevia.ui.R

class MapSettingFragment : Fragment(),
    CompoundButton.OnCheckedChangeListener {

    private lateinit var rootView: View

    /**
     * Obtained from the activity's ViewModelProvider, so this panel shares one instance and its
     * values with other fragments of the same activity.
     */
    private val viewModel: MapViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MapViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_map_setting, container, false)

        // Giving this view a listener makes it consume its own taps, so they do not trigger the
        // dismiss handler on map_setting_root.
        rootView.findViewById<View>(R.id.map_setting_bg).setOnClickListener {}

        rootView.findViewById<CheckBox>(R.id.map_set_hiding_cb).run {
            // The !! relies on the LiveData already holding a value, which MapViewModel sets when
            // it lazily builds each field.
            isChecked = viewModel.isHiding.value!!
            setOnCheckedChangeListener(this@MapSettingFragment)
        }

        rootView.findViewById<CheckBox>(R.id.map_set_photo_cb).run {
            isChecked = viewModel.isShowPosts.value!!
            setOnCheckedChangeListener(this@MapSettingFragment)
        }

        rootView.findViewById<CheckBox>(R.id.map_set_rooms_cb).run {
            isChecked = viewModel.isShowRooms.value!!
            setOnCheckedChangeListener(this@MapSettingFragment)
        }

        rootView.findViewById<CheckBox>(R.id.map_set_user_cb).run {
            isChecked = viewModel.isShowUser.value!!
            setOnCheckedChangeListener(this@MapSettingFragment)
        }

        rootView.findViewById<View>(R.id.map_setting_root).setOnClickListener {
            parentFragmentManager.beginTransaction().run {
                remove(this@MapSettingFragment)
                commit()
            }
        }

        // Registered with viewLifecycleOwner, so the back callback is dropped when this fragment's
        // view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            parentFragmentManager.beginTransaction().run {
                remove(this@MapSettingFragment)
                commit()
            }
        }

        return rootView
    }

    /**
     * Maps the checkbox id to its setter; ids not listed are ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.map_set_hiding_cb -> viewModel.setHiding(isChecked)
            R.id.map_set_user_cb -> viewModel.setShowUser(isChecked)
            R.id.map_set_photo_cb -> viewModel.setShowPosts(isChecked)
            R.id.map_set_rooms_cb -> viewModel.setShowRooms(isChecked)
        }
    }

}
