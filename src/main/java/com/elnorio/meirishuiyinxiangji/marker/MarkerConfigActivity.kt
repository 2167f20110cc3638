/*
 * Hosts the settings screen for one marker type. The MarkType comes from the launching intent,
 * sets the title text, and chooses which config fragment is added to the container. The fragment
 * is added under the tag "fragment", which onActivityResult uses to find it again and pass on only
 * successful results with request code 1029. A missing or wrong extra ends the screen with a
 * toast, and then no fragment is added.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.AddressClockFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.BabyBirthdayConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.BigTimeConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.CustomConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.DutyConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.EpidemicConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.LonAndLatConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.MeetingRecordFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.ProjectConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.SmallTimeConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.StateGridFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TimeAddressWeatherConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TimeConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.TravelConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.WeatherConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.WechatBusinessConfigFragment
import com.elnorio.meirishuiyinxiangji.marker.config.fragment.WorkAttendanceFragment
import com.sybeza.util.showToast

class MarkerConfigActivity : BaseActivity<MarkerViewModel>() {

    companion object {
        /**
         * Intent extra key under which gotoConfigByMarkerType puts the MarkType.
         */
        const val BUNDLE_KEY_MARKER_TYPE = "markerType"
    }

    /**
     * 标题名称
     */
    private val titleView by lazy { findViewById<TextView>(R.id.text_marker_config_title) }

    override fun getLayoutId(): Int = R.layout.activity_marker_config

    override fun initView() {
        super.initView()
        // The extra is read back as Serializable, so the is-check is needed before markType can be
        // used as a MarkType.
        val markType = intent.getSerializableExtra(BUNDLE_KEY_MARKER_TYPE)
        if (markType == null || markType !is MarkType) {
            showToast("数据传递错误")
            // Finishing here skips the title, the back button and the fragment transaction, so
            // nothing else runs against this screen.
            finish()
        } else {
            titleView.text = markType.typeName

            findViewById<ImageView>(R.id.image_marker_config_back).setOnClickListener {
                finish()
            }
            // The tag "fragment" must match the lookup in onActivityResult, or forwarded results
            // are lost.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, getFragmentByMarkerType(markType), "fragment")
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The super call lets the framework deliver results to fragments in its usual way before
        // the manual forwarding below.
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results with request code 1029 reach the fragment; everything else is dropped
        // here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1029) {
                // Only a BaseConfigFragment receives the result; a fragment of any other type
                // makes the safe cast return null, and the result is ignored.
                val fragment = supportFragmentManager.findFragmentByTag("fragment")
                (fragment as? BaseConfigFragment)?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun getFragmentByMarkerType(markType: MarkType): Fragment {
        // Each MarkType is mapped to its own fragment, and a new instance is created on every
        // call; any other value falls back to WorkAttendanceFragment.
        return when (markType) {
            MarkType.TIME_ADDRESS_WEATHER -> {
                TimeAddressWeatherConfigFragment()
            }

            MarkType.WORK_ATTENDANCE -> {
                WorkAttendanceFragment()
            }

            MarkType.STATE_GRID -> {
                StateGridFragment()
            }

            MarkType.PROJECT -> {
                ProjectConfigFragment()
            }

            MarkType.MEETING_RECORD -> {
                MeetingRecordFragment()
            }

            MarkType.CUSTOMER -> {
                CustomConfigFragment()
            }

            MarkType.ADDRESS_CLOCK -> {
                AddressClockFragment()
            }

            MarkType.WEATHER -> {
                WeatherConfigFragment()
            }

            MarkType.TIME -> {
                TimeConfigFragment()
            }

            MarkType.BIG_MOMENT -> {
                BigTimeConfigFragment()
            }

            MarkType.LITTLE_MOMENT -> {
                SmallTimeConfigFragment()
            }

            MarkType.BABY_BIRTHDAY -> {
                BabyBirthdayConfigFragment()
            }

            MarkType.TRAVEL_DAYS -> {
                TravelConfigFragment()
            }

            MarkType.LONGITUDE_LATITUDE -> {
                LonAndLatConfigFragment()
            }

            MarkType.DUTY -> {
                DutyConfigFragment()
            }

            MarkType.EPIDEMIC -> {
                EpidemicConfigFragment()
            }

            MarkType.WECHAT_BUSINESS -> {
                WechatBusinessConfigFragment()
            }

            else -> WorkAttendanceFragment()
        }
    }

}
