/*
 * Shows a Google map of nearby users, rooms and posts around the device location, and keeps the
 * map's markers in step with the camera, the location feed and the shared view-model flags. After
 * onMapReady stores the map, location permission is requested; each GPS or network fix moves the
 * camera and redraws the own-user marker. Each time the camera stops, the visible bounds are sent
 * to mapNear. The returned list is stored in markerInfoList and turned into AdvancedMarkers
 * tracked in markerList, with each marker's tag set to its dataId so clicks and filters can find
 * the item again. Toggling the show flags in MapViewModel adds or removes only the markers of the
 * matching dataType.
 */
package com.welnevia.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.welnevia.gateway.GatewayManager
import com.welnevia.permission.Permission
import com.welnevia.permission.PermissionDialog
import com.welnevia.ui.NativeInterface
import com.welnevia.ui.R
import com.welnevia.ui.map.medal.Marker
import com.welnevia.ui.map.medal.NearData
import com.welnevia.ui.map.net.mapNear
import com.welnevia.ui.map.net.updateVisibility
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.AdvancedMarker
import com.google.android.gms.maps.model.AdvancedMarkerOptions
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.selteto.common.showToast
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.setVisibility

import kotlinx.coroutines.launch

/**
 * Forwards each lifecycle callback to mapView, which the MapView API requires, and handles the
 * four toolbar buttons through one onClick.
 */
class MapFragment : Fragment(), OnMapReadyCallback,View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Assigned in onViewCreated, so any lifecycle method that runs before that and touches it
     * throws.
     */
    private lateinit var mapView: MapView
    private var rootView:View?=null
    private var fragmentContent:FrameLayout?=null
    /**
     * Null until onMapReady and again after onDestroyView, so every later use checks it or returns
     * early.
     */
    private var googleMap: GoogleMap? = null

    internal var myLocation:Location?=null

    /**
     * Together with lastNorthEast and lastSouthWest, remembers the last requested viewport so
     * requestData can skip a repeat request for the same area.
     */
    private var lastZoomLevel = 15
    private var lastNorthEast:LatLng?=null
    private var lastSouthWest:LatLng?=null
    /**
     * Shared by all three show-flag observers: the first three emissions in total are ignored,
     * whichever LiveData produces them.
     */
    private var ignoreFirst = 0

    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    /**
     * Every marker currently on the map; the own-user marker is the one whose tag equals the
     * gateway userId.
     */
    private val markerList =  mutableListOf<AdvancedMarker>()

    internal var markerInfoList:List<Marker>?= null

    private var isGrantedPermission =false

    /**
     * Scoped to the activity, so every fragment of that activity that asks for MapViewModel gets
     * this same instance and its flags.
     */
    private val mapViewModel by lazy {
        ViewModelProvider(requireActivity())[MapViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_maps, container, false)
        rootView.findViewById<ImageView>(R.id.map_back_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.map_take_pic_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.map_setting_iv).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.map_location_iv).setOnClickListener(this)
        // Container for child fragments such as MapSettingFragment; it is only made visible when
        // one is added.
        fragmentContent = rootView.findViewById(R.id.map_fragment_content)
        this.rootView = rootView
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById(R.id.map_view)
        mapView.onCreate(savedInstanceState)
        // Starts async loading; onMapReady runs once the map is ready.
        mapView.getMapAsync(this)
    }

    override fun onClick(view: View?) {
        if (view==null) return
        when(view.id){
            R.id.map_setting_iv ->{
                val localFragment = MapSettingFragment()
                val transaction = childFragmentManager.beginTransaction()
                // Adds the settings screen as a child fragment over the map; it is not put on the
                // back stack.
                transaction.add(R.id.map_fragment_content, localFragment)
                transaction.commit()
                fragmentContent?.visibility = View.VISIBLE
            }
            R.id.map_location_iv ->{
                // Does nothing until the first fix has set myLocation.
                moveCamera(myLocation)
            }
            R.id.map_back_iv ->{
                unitySendMessage("{\"moudle\":\"map\",\"data\":{\"action\":\"back\"}}")
            }
            R.id.map_take_pic_iv ->{
                unitySendMessage("{\"moudle\":\"map\",\"data\":{\"action\":\"send_post\"}}")
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
        // Stops location updates so the listener no longer calls moveCamera after the view is
        // gone.
        if (locationListener!=null && locationManager!=null){
            locationManager?.removeUpdates(locationListener!!)
        }
        googleMap?.clear()
        googleMap = null
        rootView = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
        Log.e("MapFragment", "onStart: $isGrantedPermission  $googleMap", )
        // On the first start the map is not ready yet, so this only fires on a later start when
        // the flag is still false, for example after coming back from the settings screen opened
        // by showPermissionDialog.
        if (!isGrantedPermission && googleMap!=null){
            isGrantedPermission = true
            enableMyLocation()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reading an uninitialized lateinit throws, and this catch also covers saving state before
        // onViewCreated has assigned mapView.
        try {
            mapView.onSaveInstanceState(outState)
        } catch (e:Exception) {
            e.printStackTrace()
        }

    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(googleMap: GoogleMap) {
        Log.e("MapFragment", "onMapReady: ", )
        this.googleMap = googleMap
        // Camera-idle events drive all data loading through requestData.
        googleMap.setOnCameraIdleListener(::onCameraIdle)
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.setOnGroundOverlayClickListener {
            Log.e("MapFragment", "OnGroundOverlayClick: ${it.bounds.center}", )
        }
        googleMap.setOnMarkerClickListener {
            // Tags are always set from Marker.dataId in addMarker, so this cast relies on dataId
            // being a String.
            val userId = it.tag as String
            // 处理点击事件

            val markerData = findMarkerInfo(userId)
            if (markerData!=null){
                val info = Gson().toJson(markerData)
                // Posts (dataType 3) go to NativeInterface as a show_post_list action; users and
                // rooms go out as a click_marker message with the same JSON.
                if (markerData.dataType == 3){
                    NativeInterface.nativeInterface.receiveData("post","{\"action\":\"show_post_list\",\"data\":$info}")
                }else{
                    unitySendMessage("{\"moudle\":\"map\",\"data\":{\"action\":\"click_marker\",\"data\":$info}}")
                }
            }

            // Returning false keeps the default Google Maps click behaviour instead of consuming
            // the event.
            return@setOnMarkerClickListener false

        }
        try {
            val mapCapabilities  = googleMap.mapCapabilities
            // The toast is only shown while the fragment is resumed, because requireContext would
            // fail if it is detached.
            if (!mapCapabilities.isAdvancedMarkersAvailable && isResumed){
                showToast(requireContext(), R.string.map_marker_not_available)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        enableMyLocation()

        // 前几次回调为初始值，不处理
        mapViewModel.isShowUser.observe(viewLifecycleOwner){
            if (ignoreFirst>=3) showTypeChanged(it,1,googleMap)
            ignoreFirst++
        }
        mapViewModel.isShowPosts.observe(viewLifecycleOwner){
            if (ignoreFirst>=3) showTypeChanged(it,3,googleMap)
            ignoreFirst++
        }
        mapViewModel.isShowRooms.observe(viewLifecycleOwner){
            if (ignoreFirst>=3) showTypeChanged(it,2,googleMap)
            ignoreFirst++
        }

        // The visibility icon on the own-user marker follows the hiding flag, and the new state is
        // sent to the server with the current location; results are not handled.
        mapViewModel.isHiding.observe(viewLifecycleOwner) {
            rootView?.findViewById<ImageView>(R.id.map_marker_visibility)?.visibility =
                if (it) View.INVISIBLE else View.VISIBLE
            lifecycleScope.launch {
                netRequest {
                    updateVisibility(myLocation, it)
                }.onError { code, msg ->

                }.onSuccess {

                }.collect {

                }
            }
        }


    }

    private fun onCameraIdle() {
        // Without a location fix the request's own-position fields would have no value, so loading
        // waits for the first fix.
        if (myLocation==null || googleMap==null) return
        requestData()
    }

    private fun requestData() {

        val northeast =  googleMap!!.projection.visibleRegion.latLngBounds.northeast //东北角的位置信息
        val southwest =  googleMap!!.projection.visibleRegion.latLngBounds.southwest //西南角的位置信息

        val zoomLevel = googleMap!!.cameraPosition.zoom.toInt() // 地图的缩放级别，可用于进行后续处理
        Log.d("Zoom Level", "缩放级别: $zoomLevel")
        // Only zoom levels 9 through 18 load data; zooming out to 8 or in to 19 leaves the current
        // markers unchanged.
        if (zoomLevel > 18 || zoomLevel < 9) return
        //减少无效请求
        if (lastZoomLevel==zoomLevel && lastNorthEast==northeast  && lastSouthWest==southwest) return
        lastZoomLevel = zoomLevel

        setVisibility(this,R.id.map_pb,View.VISIBLE)

        // Pairs the north latitude with the west longitude and the south latitude with the east
        // longitude; for NE (40.0, -73.9) and SW (39.9, -74.1) this gives min (40.0, -74.1) and
        // max (39.9, -73.9).
        val minLatLng = LatLng(northeast.latitude,southwest.longitude)
        val maxLatLng = LatLng(southwest.latitude,northeast.longitude)

        lastNorthEast = northeast
        lastSouthWest = southwest

        Log.e("MapFragment", "requestData: $northeast \n $southwest \n $minLatLng \n $maxLatLng", )


        lifecycleScope.launch {
            // The second lambda gets the decoded NearData and returns true only when data.list is
            // non-null; isHiding must already hold a value or the !! throws.
            netRequest({
                mapNear(minLatLng.latitude.toString(),minLatLng.longitude.toString(),
                    maxLatLng.latitude.toString(),maxLatLng.longitude.toString(),
                    myLocation?.latitude.toString(),myLocation?.longitude.toString(),zoomLevel.toString(),
                    mapViewModel.isHiding.value!!
                )
            }, { data ->
                val nearData = data as NearData
                Log.e("MapFragment", "requestData: ${nearData.data?.list != null}", )
                nearData.data?.list != null
            }).onError { code, msg ->
                if (!isAdded) return@onError
                showToast(requireContext(),"$msg $code")
            }.onSuccess {
                if (!isAdded) return@onSuccess
                // Replaces the whole cached list; generateMarkerOptions then rebuilds the markers
                // from it.
                markerInfoList = (it as NearData).data?.list
                generateMarkerOptions()

            }.collect{
                if (!isAdded) return@collect
                // The progress bar is hidden only on a final Success or Error result.
                if (it is RequestResult.Success || it is RequestResult.Error){
                    view?.findViewById<ProgressBar>(R.id.map_pb)?.visibility = View.GONE
                }
            }

        }
    }

    /**
     * showType uses the same codes as Marker.dataType: 1 users, 2 rooms, 3 posts.
     */
    private fun showTypeChanged(isShow:Boolean,showType:Int,googleMap: GoogleMap){
        Log.e("MapFragment", "showTypeChanged>>>:$ignoreFirst  $isShow  $showType", )
        if (isShow){
            // When showing, markers are built from the last fetched list and no new request is
            // made.
            markerInfoList?.forEach {
                if (it.dataType == showType){
                    when(showType){
                        1-> addUserMarker(it,googleMap)
                        2-> addRoomMarker(it,googleMap)
                        3-> addPostsMarker(it,googleMap)
                    }

                }
            }
        }else{
            // Matches are collected and removed after the loop, because removing from markerList
            // while iterating it would throw.
            val userMarkerList = mutableListOf<AdvancedMarker>()
            markerList.forEach { marker->
                Log.e("MapFragment", "showTypeChanged: $marker ${marker.tag}", )
                // Markers without a tag cannot be matched to an info entry and stay on the map.
                if (marker.tag!=null){
                    val userId = marker.tag as String
                    val markerInfo = findMarkerInfo(userId)
                    if (markerInfo!=null && markerInfo.dataType ==showType){
                        marker.remove()
                        userMarkerList.add(marker)
                    }
                }

            }
            markerList.removeAll(userMarkerList)
        }

    }

    /**
     * Clears every marker except the own-user marker, then adds the fetched items whose type flag
     * is true; a flag with no value counts as false.
     */
    internal fun generateMarkerOptions(){
        val isShowUser= mapViewModel.isShowUser.value
        val isShowRooms= mapViewModel.isShowRooms.value
        val isShowPosts = mapViewModel.isShowPosts.value
        val massUserInfo =  GatewayManager.getInstance().mMassUserInfo

        // Removes each old marker from the map inside the predicate, so the map and markerList
        // stay in step.
        markerList.removeAll {
            val isOld = it.tag != massUserInfo.userId
            if (isOld) {
                it.remove()
            }
            isOld
        }

        googleMap?.let { googleMap->
            markerInfoList?.forEach {
                Log.e("MapFragment", "generateMarkerOptions: ${it.dataId}  ${it.dataType}", )

                when(it.dataType){
                    1 -> {if (isShowUser==true) addUserMarker(it,googleMap)}
                    2 -> {if (isShowRooms==true) addRoomMarker(it,googleMap)}
                    3 -> {if (isShowPosts==true) addPostsMarker(it,googleMap)}
                }
            }
        }
    }

    /**
     * Inflates a detached layout to use as the marker's icon view; zIndex 1 puts users below posts
     * (5), rooms (9) and the own marker (10).
     */
    private fun addUserMarker(markerInfo: Marker, googleMap: GoogleMap){
        val markerLayout =
            layoutInflater.inflate(R.layout.map_marker_user,null)
        markerLayout.findViewById<TextView>(R.id.map_marker_user_name).text =  markerInfo.dataName
        glideShowCircle(requireContext(),
            markerInfo.dataIcon, markerLayout.findViewById(R.id.map_marker_room_pic)
        )

        // A group badge is shown when the item has children, counting the item itself: two
        // children show 3.
        if (!markerInfo.child.isNullOrEmpty() && markerInfo.child!!.isNotEmpty()){
            markerLayout.findViewById<TextView>(R.id.map_marker_user_fold).text =
                String.format(getString(R.string.map_marker_users), markerInfo.child!!.size+1)
            markerLayout.findViewById<TextView>(R.id.map_marker_user_fold).visibility =
                View.VISIBLE
        }


        addMarker(markerInfo,markerLayout,googleMap,1f)
    }

    private fun addRoomMarker(markerInfo:Marker, googleMap:GoogleMap){
        val markerLayout = layoutInflater.inflate(
            R.layout.map_marker_room,null)
        markerLayout.findViewById<TextView>(R.id.map_marker_room_name).text =  markerInfo.dataName
        glideShowCorners(requireContext(),
            markerInfo.dataIcon, markerLayout.findViewById(R.id.map_marker_room_pic)
        )
        if (!markerInfo.child.isNullOrEmpty() && markerInfo.child!!.isNotEmpty()){
            markerLayout.findViewById<TextView>(R.id.map_marker_room_fold).text =
                String.format(getString(R.string.map_marker_rooms), markerInfo.child!!.size+1)
            markerLayout.findViewById<TextView>(R.id.map_marker_room_fold).visibility =
                View.VISIBLE
        }
        addMarker(markerInfo,markerLayout, googleMap, 9f)
    }

    private fun addPostsMarker(markerInfo: Marker, googleMap: GoogleMap){
        val markerLayout = layoutInflater.inflate(
            R.layout.map_marker_picture,null)

        glideShowCorners(requireContext(),
            markerInfo.dataIcon, markerLayout.findViewById(R.id.map_marker_picture_pic)
        )
        if (!markerInfo.child.isNullOrEmpty() && markerInfo.child!!.isNotEmpty()){
            markerLayout.findViewById<TextView>(R.id.map_marker_pic_fold).text =
                String.format(getString(R.string.map_marker_posts), markerInfo.child!!.size+1)
            markerLayout.findViewById<TextView>(R.id.map_marker_pic_fold).visibility =
                View.VISIBLE
        }
        addMarker(markerInfo,markerLayout,googleMap,5f)
    }

    /**
     * Builds a Marker from the gateway user data at the given fix and replaces any earlier own
     * marker, which is found by its tag equal to userId.
     */
    private fun addMyMeMarker(location: Location?){
        if (location==null) return
        val userInfo = GatewayManager.getInstance().mMassUserInfo
        if (userInfo == null) return
        val marker = Marker(0,userInfo.userId, userInfo.nickname, userInfo.avatar,true,
            location.latitude, location.longitude,null)
        val markerLayout = layoutInflater.inflate(
            R.layout.map_marker_me, null
        )
        glideShowCircle(requireContext(),
            marker.dataIcon, markerLayout.findViewById(R.id.map_marker_me_icon)
        )
        markerLayout.findViewById<ImageView>(R.id.map_marker_visibility).visibility =
            if (mapViewModel.isHiding.value!!) View.INVISIBLE else View.VISIBLE

        val myMarkerBefore = markerList.find { it.tag == userInfo.userId }
        // The old own marker is removed even if the map is gone; the new one is only added when
        // googleMap is still set.
        myMarkerBefore?.remove()
        myMarkerBefore?.let { markerList.remove(it) }
        val googleMap = googleMap ?: return
        addMarker(marker,markerLayout,googleMap,10f)
    }


    private fun addMarker(markerInfo: Marker, markerLayout:View, googleMap: GoogleMap,zIndex:Float){
        val markerOptions = AdvancedMarkerOptions()
            .position( LatLng(markerInfo.lat, markerInfo.lon)).iconView(markerLayout).zIndex(zIndex)

        // The options are AdvancedMarkerOptions, so the returned marker is cast to AdvancedMarker;
        // its tag links it back to markerInfoList for clicks and filters.
        googleMap.addMarker(markerOptions)?.let{
            it.tag = markerInfo.dataId
            markerList.add(it as AdvancedMarker)
        }
    }

    private fun findMarkerInfo(userId:String):Marker?{
        // Linear search by dataId; returns null when no list has been fetched yet or the id is not
        // in it.
        return markerInfoList?.find { it.dataId == userId}
    }

    private fun enableMyLocation(){
        Permission.getPermission().requestPermission(requireActivity(), arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION), getString(R.string.map_request_location_hint)){
            // The callback receives whether the permission was granted; a refusal sends the same
            // back message as the back button.
            if (it){
                isGrantedPermission = true
                requestLocation()

            }else{
                unitySendMessage("{\"moudle\":\"map\",\"data\":{\"action\":\"back\"}}")
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocation(){
        locationManager = ContextCompat.getSystemService(requireContext(), LocationManager::class.java)
         // Each update stores the fix and recentres the camera, which also redraws the own marker.
         locationListener = object : LocationListener{
            override fun onLocationChanged(location: Location) {
                myLocation = location
                Log.e("MapFragment", "requestLocation: ${location.latitude} ${location.longitude}", )
                moveCamera(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                super.onStatusChanged(provider, status, extras)
                Log.e("MapFragment", "onStatusChanged: ${status}", )
            }
        }
        if (locationManager == null) return
        var location:Location?=null
        var strLocationProvider = ""
        // GPS is tried first; the network provider is used only if GPS is off or has no last fix.
        if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true){
            strLocationProvider = LocationManager.GPS_PROVIDER
            location = locationManager?.getLastKnownLocation(strLocationProvider)
        }
        if (location==null && locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true){
            strLocationProvider = LocationManager.NETWORK_PROVIDER
            location = locationManager?.getLastKnownLocation(strLocationProvider)
        }
        // An empty provider means neither GPS nor network is enabled, so the user is offered the
        // system location settings instead.
        if (strLocationProvider.isEmpty()){
            showPermissionDialog {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivity(intent)
            }
            return
        }
        // The last known fix may still be null here (for example GPS on but no fix yet);
        // moveCamera then does nothing until the listener fires.
        myLocation = location

        moveCamera(location)
        // Updates are requested at most every 10 seconds and for moves of at least 5 metres.
        locationManager?.requestLocationUpdates(strLocationProvider, 10000L, 5f, locationListener!!)
    }

    private fun moveCamera(location: Location?){
        if (location == null) return
        if (!isAdded) return
        googleMap?.let { googleMap->
            val latLng = LatLng(location.latitude,location.longitude)
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    if (googleMap.cameraPosition.zoom>9f && googleMap.cameraPosition.zoom<18f) googleMap.cameraPosition.zoom else 15f
                )
            )
            // Redraws the own marker at each fix, even when the camera does not really move.
            addMyMeMarker(location)
        }
    }

    private fun showPermissionDialog(black:() -> Unit){
        PermissionDialog(requireActivity(),
            getString(com.welnevia.R.string.bamboo_open_setting),
            getString(R.string.map_request_location_hint)
        ) {
            // The dialog result is 1 to run the given action and 2 to leave the map with the back
            // message; any other value does nothing.
            when(it){
                1->{
                    black()
                }
                2 ->{
                    unitySendMessage("{\"moudle\":\"map\",\"data\":{\"action\":\"back\"}}")
                }
            }
        }.show()
    }

}
