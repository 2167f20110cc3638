/*
 * Address-picking screen for the watermark camera. It reads and edits the shared address in
 * LocationHelper and fills a nearby-place list from the view model's LiveData. Location data loads
 * only once both fine and coarse location are granted. Otherwise a dialog or an "open location"
 * panel sends the user to system settings, and onResume picks up the result. Leaving by the back
 * icon returns whether the address is shown and the chosen AddressType code.
 */
package com.elnorio.meirishuiyinxiangji.location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.location.adapter.NearAddressAdapter
import com.elnorio.meirishuiyinxiangji.util.LocationHelper
import com.elnorio.meirishuiyinxiangji.util.gotoPermissionSetting
import com.evvilio.dialog.ConfirmHorizontalDialog
import com.sybeza.util.getColorByString
import com.sybeza.util.launchActivityForResult
import com.sybeza.widget.shapeview.ShapeButton

//地址选择界面
class LocationActivity : BaseActivity<LocationViewModel>() {
    /**
     * Set just before opening system settings so that the next onResume re-checks permission and
     * loads data; cleared after that one check.
     */
    private var isNeedGetData: Boolean = false
    /**
     * The click listener that opens the display-type dialog is attached on first access, and the
     * only access is in setAddressData.
     */
    private val cityName: TextView by lazy {
        findViewById<TextView>(R.id.textLocationCityName).run {
            setOnClickListener {
                selectAddressDialog.show()
            }
            this
        }
    }
    private val addressName: TextView by lazy {
        findViewById(R.id.textLocationAddress)
    }



    /**
     * The first callback deletes an item only when it carries a custom location entity. The second
     * makes the tapped place the shared address's aoiName and shows it.
     */
    private val nearAddressAdapter: NearAddressAdapter by lazy {
         NearAddressAdapter(this, ArrayList(),{
              it.customLocationEntity?.let { entity ->
                  viewModel.deleteCustomLocation(entity)
              }
         },{
              LocationHelper.currentAddressBean?.aoiName = it.locationName
              findViewById<TextView>(R.id.textLocationAddress).text = it.locationName
         })
    }

    //选择地址展示方式
    internal var selectAddressType: AddressType = AddressType.DEFAULT
    /**
     * Picking a type stores it for the back-button result and reformats the city line with it.
     */
    internal val selectAddressDialog: SelectAddressDialog by lazy {
            SelectAddressDialog(this) {
                selectAddressType = it
                findViewById<TextView>(R.id.textLocationCityName).text = getCityFormatByAddressType(it, true)
            }
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_location
    }

    /**
     * Place display is switched on each time the screen opens, before permission decides whether
     * data loads.
     */
    override fun initView() {
        super.initView()
        LocationHelper.isShowPlace = true
        initListener()
        checkLocationPermission()
    }

    private fun checkLocationPermission() {
        if (haveLocationPermission()) {
           initViewData()
        } else {
            // Cancel leaves the screen on the "open location" panel. Confirm opens settings and
            // flags onResume to reload.
            ConfirmHorizontalDialog(this,"定位失败","请开启定位功能,获取地点水印","取消","开启定位",null, {
                setOpenLocationVisible(true)
            }, {
                isNeedGetData = true
                gotoPermissionSetting()
            }).show()
        }
    }

    private fun setOpenLocationVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<FrameLayout>(R.id.frame_open_location).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerLocation).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.frame_open_location).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerLocation).visibility = View.VISIBLE
        }
    }

    private fun initViewData() {
        initRecyclerView()
        initObserver()
        setAddressData()
    }

    /**
     * Both permissions must be granted. Below Android M they are granted at install, so this
     * returns true.
     */
    private fun haveLocationPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionList: MutableList<String> = ArrayList()
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            return permissionList.isEmpty()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Runs once after a trip to settings. If permission is still missing, the dialog appears
        // again.
        if (isNeedGetData) {
            if (haveLocationPermission()) {
                initViewData()
            } else {
                checkLocationPermission()
            }
            isNeedGetData = false
        }
        // Runs on every resume, so the panel or the list tracks permission changes made outside
        // the app.
        setOpenLocationVisible(!haveLocationPermission())
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerLocation).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerLocation).adapter = nearAddressAdapter
    }

    private fun initListener() {
         findViewById<ImageView>(R.id.imgLocationBack).setOnClickListener {
             // The back icon returns a result. The confirm text only finishes, so the caller gets
             // no extras from it.
             intent.putExtra("isShowAddress",findViewById<TextView>(R.id.textLocationAddress).visibility == View.VISIBLE)
             intent.putExtra("addressType",selectAddressType.addressTypeValue)
             setResult(Activity.RESULT_OK,intent)
             finish()
         }
         findViewById<TextView>(R.id.textLocationConfirm).setOnClickListener {
               finish()
         }
         findViewById<TextView>(R.id.textLocationGetAddress).setOnClickListener {
                getLocationData()
         }
         findViewById<TextView>(R.id.textLocationHidePlace).setOnClickListener {
                // Toggles place display. The text becomes INVISIBLE rather than GONE, so layout
                // does not shift, and the shared isShowPlace flag follows.
                if (findViewById<TextView>(R.id.textLocationAddress).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.textLocationAddress).visibility = View.INVISIBLE
                    setHideMarkerStatus(false)
                } else {
                    findViewById<TextView>(R.id.textLocationAddress).visibility = View.VISIBLE
                    setHideMarkerStatus(true)
                }
         }
         findViewById<TextView>(R.id.textLocationSearch).setOnClickListener {
                // 1024 is the request code that onActivityResult matches for a search result.
                launchActivityForResult(LocationSearchActivity::class.java, 1024)
         }

        findViewById<ShapeButton>(R.id.btn_open_location).setOnClickListener {
            isNeedGetData = true
            gotoPermissionSetting()
        }
    }

    private fun setHideMarkerStatus(isShowAddress: Boolean) {
        LocationHelper.isShowPlace = isShowAddress
        // Dark grey marks place display as on and orange marks it as hidden. Example: hiding the
        // address passes false and turns icon and text orange.
        val checkColor = if (isShowAddress) "#333333".getColorByString() else "#FF952A".getColorByString()
        // compoundDrawables[0] is the left drawable and may be null. SRC_IN recolours it in the
        // text colour.
        findViewById<TextView>(R.id.textLocationHidePlace).compoundDrawables[0]?.colorFilter = PorterDuffColorFilter(checkColor, PorterDuff.Mode.SRC_IN) //左
        findViewById<TextView>(R.id.textLocationHidePlace).setTextColor(checkColor)
    }

    private fun setAddressData() {
       // With a cached address, the city line is formatted from province, city, district and
       // street, and nearby places are requested. Without one, a fetch starts whose success calls
       // back into this method.
       LocationHelper.currentAddressBean?.let {
           cityName.text = getString(R.string.text_location_city_name, it.province,it.city, it.district, it.street)
           addressName.text = it.aoiName
           viewModel.getNearbyLocation()
        } ?: kotlin.run {
            getLocationData()
        }
    }

    private fun initObserver() {
        // Each emission replaces the whole adapter list.
        viewModel.locationVoListLiveData.observe(this, Observer<List<LocationVo>> {
             nearAddressAdapter.setLocationVoList(it)
        })
    }

    private fun getLocationData() {
        // Only success is handled. A failed fetch leaves the screen unchanged.
        LocationHelper.getAddressAndWeatherData( {
            setAddressData()
        }, {
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1024) {
            // A missing extra becomes empty and is ignored, so cancelled or empty searches keep
            // the current address.
            val address = data?.extras?.getString("address") ?: ""
            if (address.isNotEmpty()) {
                addressName.text = address
                LocationHelper.currentAddressBean?.aoiName = address
                viewModel.getNearbyLocation()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog does not outlive the activity window.
        selectAddressDialog.dismiss()
    }
}
