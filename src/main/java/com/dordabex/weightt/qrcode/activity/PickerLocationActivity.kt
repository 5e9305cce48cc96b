/*
 * Lets the user pick a place on an AMap map and returns it to the caller as an activity result.
 * initData asks for location permissions, and only a full grant lets initMap wire up the map, the
 * search box, the confirm button and the list toggle; otherwise the screen closes. A map tap, a
 * tapped search result or the first location fix each send a reverse-geocode query, and
 * onRegeocodeSearched stores the answer in selectedLocation and shows its address. Keyword
 * searches fill a collapsible place list through onPoiSearched and updateShrinkButton, and
 * returnResult hands selectedLocation back.
 */
package com.dordabex.weightt.qrcode.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dordabex.weightt.qrcode.R
import com.dordabex.weightt.qrcode.adapter.LocationSearchAdapter
import com.dordabex.weightt.qrcode.base.BaseActivity
import com.dordabex.weightt.qrcode.entity.LocationModel

import kotlinx.android.synthetic.main.activity_picker_location.*
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PickerLocationActivity : BaseActivity(),
    AMap.OnMyLocationChangeListener,//定位监听
    AMap.OnMapClickListener,//地图点击监听
    GeocodeSearch.OnGeocodeSearchListener,//坐标信息搜索
    PoiSearch.OnPoiSearchListener {

    /**
     * Null until initMap runs, so every use goes through safe calls and does nothing before
     * permissions are granted.
     */
    private var map: AMap? = null
    private var geocodeSearch: GeocodeSearch? = null
    /**
     * Whether the place list is open; updateShrinkButton reads it together with the adapter's item
     * count to decide what to show.
     */
    private var listExpanded = false

    /**
     * Created by the first non-empty search and reused after that, with later results swapped in
     * through setList.
     */
    private var poiAdapter: LocationSearchAdapter? = null

    /**
     * Overwritten by each successful reverse geocode, so the confirm button returns whichever
     * point was resolved last.
     */
    private val selectedLocation = LocationModel()

    @SuppressLint("ClickableViewAccessibility")
    private fun initMap() {
        // This runs only after both location permissions are granted, so the location layer and
        // listeners are never set up without them.
        map = map_picker_location.map
        map?.setOnMyLocationChangeListener(this)
        map?.setOnMapClickListener(this)
        map?.uiSettings?.isMyLocationButtonEnabled = true
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.uiSettings?.setLogoPosition(1)
        // Zoom is limited to levels 13 through 18.
        map?.maxZoomLevel = 18f
        map?.minZoomLevel = 13f
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.myLocationType(1)
        // Asks for location updates every 2000 ms, though onMyLocationChange acts only on the
        // first one.
        myLocationStyle.interval(2000)
        myLocationStyle.showMyLocation(true)
        map?.myLocationStyle = myLocationStyle
        map?.isMyLocationEnabled = true


        geocodeSearch = GeocodeSearch(this)
        geocodeSearch?.setOnGeocodeSearchListener(this)

        // The listener sees both key-down and key-up for Enter; acting only on ACTION_UP runs one
        // search per press.
        et_location_search.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    searchPoi()
                }
            }
            // Returning false lets the text field still handle the key itself.
            return@setOnKeyListener false
        }

        btnOk.setOnClickListener {
            returnResult()
        }

        layoutLocationInfo.setOnTouchListener(TouchConsumer)

        // Flips the list between open and closed, and updateShrinkButton then applies the new
        // state to the button and the list.
        ib_location_shrink.setOnClickListener {
            listExpanded = !listExpanded
            updateShrinkButton()
        }
    }

    // Swallows touches so they don't reach the map underneath
    private object TouchConsumer : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    private fun checkPermissions() {
        XXPermissions.with(this)
            .permission(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
            .request(object : OnPermissionCallback {
                override fun onGranted(granted: MutableList<String>?, all: Boolean) {
                    // The map is set up only when every requested permission was granted; a
                    // partial grant shows the toast and closes the screen, the same as a denial.
                    if (all) {
                        initMap()
                    } else {
                        Toast.makeText(
                            this@PickerLocationActivity,
                            "未授予相关权限，无法访问位置！",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }

                override fun onDenied(denied: MutableList<String>?, never: Boolean) {
                    Toast.makeText(
                        this@PickerLocationActivity,
                        "未授予相关权限，无法访问位置！",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_picker_location

    override fun initData() {
        btnBack.setOnClickListener {
            finish()
        }
        // The back button works even while the permission request is pending or refused.
        checkPermissions()
    }

    /**
     * The map view needs the activity lifecycle passed on to it, so each of these overrides
     * forwards its callback after the superclass has run.
     */
    override fun onPause() {
        super.onPause()
        map_picker_location.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_picker_location.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map_picker_location.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_picker_location.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map_picker_location.onCreate(savedInstanceState)
    }

    /**
     * 地图选点
     */
    override fun onMapClick(latLng: LatLng?) {
        if (latLng == null) {
            return
        }
        // Removes the previous marker but keeps the my-location overlay, so only one picked point
        // is shown.
        map?.clear(true)
        map?.addMarker(
            MarkerOptions()
                .position(latLng)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_location_marker
                        )
                    )
                )
        )
        // The address arrives later in onRegeocodeSearched; 200 is the search radius in metres
        // around the point.
        geocodeSearch?.getFromLocationAsyn(
            RegeocodeQuery(
                LatLonPoint(latLng.latitude, latLng.longitude),
                200f,
                GeocodeSearch.AMAP
            )
        )
        map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))


    }

    /**
     * 定位变化
     */
    override fun onMyLocationChange(location: Location?) {
        // Only the first fix is geocoded: the first call sets the style's type to 5, and any later
        // call that reads 5 returns early.
        if (map?.myLocationStyle?.myLocationType == 5) {
            return
        }
        map?.myLocationStyle?.myLocationType(5)
        if (location != null) {
            geocodeSearch?.getFromLocationAsyn(
                RegeocodeQuery(
                    LatLonPoint(location.latitude, location.longitude),
                    200f,
                    GeocodeSearch.AMAP
                )
            )
        }
    }

    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rcode: Int) {
        progress_location.visibility = View.GONE
        // Only result code 1000 counts as success. On failure the previous selection and address
        // text stay, but the progress bar is hidden either way.
        if (rcode == 1000 && regeocodeResult != null) {
            val regeocodeAddress = regeocodeResult.regeocodeAddress
            if (regeocodeAddress != null) {
                selectedLocation.setInfo(regeocodeResult)
                tv_location.text = regeocodeAddress.formatAddress
            }
        }
    }

    /**
     * No forward geocode query is sent, so this callback has nothing to handle.
     */
    override fun onGeocodeSearched(result: GeocodeResult?, rcode: Int) {

    }


    override fun onPoiItemSearched(item: PoiItem?, rcode: Int) {

    }

    /**
     * 搜索动态列表
     */

    private fun setupPoiList(pois: ArrayList<PoiItem>) {
        // Called only for the first non-empty result set. Tapping an item closes the list, marks
        // the point, centres the camera on it and reverse-geocodes it, the same path a map tap
        // takes.
        poiAdapter = LocationSearchAdapter(pois)
        poiAdapter?.setOnItemClickListener { _, _, position ->
            listExpanded = false
            updateShrinkButton()
            val poi = pois[position]
            val latLonPoint = poi.latLonPoint
            val latLng = LatLng(latLonPoint.latitude, latLonPoint.longitude)
            map?.clear(true)
            //更新地图图标
            map?.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.ic_location_marker
                            )
                        )
                    )
            )
            //移动至点
            map?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            //搜索点信息
            geocodeSearch?.getFromLocationAsyn(
                RegeocodeQuery(
                    LatLonPoint(latLng.latitude, latLng.longitude),
                    200f,
                    GeocodeSearch.AMAP
                )
            )
        }
        recycler_location_picker.layoutManager = LinearLayoutManager(this)
        recycler_location_picker.adapter = poiAdapter
    }

    private fun updateShrinkButton() {
        // Example: with 3 results and listExpanded false, the button shows at level 1 and the list
        // is hidden; after the button is tapped it switches to level 2 and the list appears. With
        // no adapter or 0 items, both are hidden.
        if (poiAdapter != null && poiAdapter!!.itemCount > 0) {
            ib_location_shrink.visibility = View.VISIBLE
            if (listExpanded) {
                ib_location_shrink.setImageLevel(2)
            } else {
                ib_location_shrink.setImageLevel(1)
            }
        } else {
            ib_location_shrink.visibility = View.GONE
        }

        if (listExpanded && poiAdapter != null && poiAdapter!!.itemCount > 0) {
            recycler_location_picker.visibility = View.VISIBLE
        } else {
            recycler_location_picker.visibility = View.GONE
        }
    }

    /**
     * 处理输入的关键字搜寻地址
     */

    private fun searchPoi() {
        val key = et_location_search.text.toString()
        // An empty field starts no search and shows no loading dialog.
        if (TextUtils.isEmpty(key)) {
            return
        }
        showLoadingDialog("")
        val query = PoiSearch.Query(key, "", "")
        // Asks for page 1 only, with at most 10 places per search.
        query.pageSize = 10
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(poiResult: PoiResult?, rcode: Int) {
        // The loading dialog opened in searchPoi is dismissed on every outcome.
        dismissLoadingDialog()
        // Result code 1000 means success. Any other code, or a null result, only shows an error
        // toast and leaves the current list as it is.
        if (rcode != 1000 || poiResult == null) {
            Toast.makeText(this, "搜索失败！", Toast.LENGTH_LONG).show()
            return
        }
        // An empty result hides the list and the toggle directly and leaves the adapter untouched.
        if (poiResult.pois == null || poiResult.pois.size <= 0) {
            ib_location_shrink.visibility = View.GONE
            recycler_location_picker.visibility = View.GONE
            Toast.makeText(this, "未在此找到该位置！", Toast.LENGTH_LONG).show()
            return
        }
        ib_location_shrink.visibility = View.VISIBLE
        recycler_location_picker.visibility = View.VISIBLE
        if (poiAdapter == null) {
            setupPoiList(poiResult.pois)
        } else {
            poiAdapter?.setList(poiResult.pois)
            // New results replace the old ones, and the list scrolls back to the top.
            recycler_location_picker.smoothScrollToPosition(0)
        }
        // Every successful search opens the list, and updateShrinkButton then sets the button
        // image and visibility.
        listExpanded = true
        updateShrinkButton()
    }

    /**
     * 返回结果
     */
    private fun returnResult() {
        // The chosen location goes back under the key "location"; if nothing was ever geocoded,
        // selectedLocation is returned in its initial state.
        val intent = Intent()
        intent.putExtra("location", selectedLocation)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
