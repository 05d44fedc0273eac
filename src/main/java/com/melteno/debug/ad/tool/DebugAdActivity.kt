/*
 * Shows the debug menu: checkboxes for test mode, logging, test URL, data statistics and
 * one-minute mode, plus rows that each open one settings screen per ad network and format.
 * onCreate reads each checkbox state from the shared preferences file, updates DataTransferStation
 * for the three dedicated flags, and only then attaches listeners. Each listener writes the new
 * value back to preferences and mirrors it into DataTransferStation. The change then applies to
 * the running process without another call to AdDebugTool.launch.
 */
package com.melteno.debug.ad.tool

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.melteno.debug.ad.tool.settingActivity.AdmobInterSettingActivity
import com.melteno.debug.ad.tool.settingActivity.AdmobRewardSettingActivity
import com.melteno.debug.ad.tool.settingActivity.FacebookInterSettingActivity
import com.melteno.debug.ad.tool.settingActivity.FacebookRewardSettingActivity
import com.melteno.debug.ad.tool.settingActivity.MaxBannerSettingActivity
import com.melteno.debug.ad.tool.settingActivity.MaxInterSettingActivity
import com.melteno.debug.ad.tool.settingActivity.MaxRewardSettingActivity
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog

class DebugAdActivity : Activity() {
    /**
     * Lazy, so the file is opened on first use in onCreate. A plain field initializer would run
     * before the Activity has a base context, and getSharedPreferences needs that context.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences(DebugConstant.DEBUG_SETTING_NAME, Context.MODE_PRIVATE)
    }

    /**
     * One editor is shared by all listeners. Each listener puts a single key and calls apply,
     * which updates the in-memory values at once and saves to disk in the background.
     */
    private val editor by lazy {
        sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_ad)

        DGAdLog.d("Version", "debug_ad_tool_version : 1.0.8")

        val maxBannerSetting = findViewById<TextView>(R.id.maxBannerSetting)
        val maxInterSetting = findViewById<TextView>(R.id.maxInterSetting)
        val maxRewardSetting = findViewById<TextView>(R.id.maxRewardSetting)
        val admobInterSetting = findViewById<TextView>(R.id.admobInterSetting)
        val admobRewardSetting = findViewById<TextView>(R.id.admobRewardSetting)
        val facebookInterSetting = findViewById<TextView>(R.id.facebookInterSetting)

        val facebookRewardSetting = findViewById<TextView>(R.id.facebookRewardSetting)

        val isOpenTestMode = findViewById<CheckBox>(R.id.isOpenTestMode)
        val isOpenLog = findViewById<CheckBox>(R.id.isOpenLog)

        val useTestUrl = findViewById<CheckBox>(R.id.useTestUrl)
        val useDataStatistic = findViewById<CheckBox>(R.id.useDataStatistic)
        val useOneMinute = findViewById<CheckBox>(R.id.useOneMinute)

        val okBtn = findViewById<Button>(R.id.ok)

        // Checkbox states are set before any listener is attached, so filling in the screen does
        // not trigger a write back to preferences.
        val testAdModelChecked =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_OPEN_TEST_MODEL, false)
        // Keeps the holder in step with the file for the three dedicated flags, on top of the copy
        // made by launch.
        DataTransferStation.testAdEnabled = testAdModelChecked
        isOpenTestMode.isChecked = testAdModelChecked

        val openLogChecked = sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_OPEN_LOG, false)
        DataTransferStation.loggingEnabled = openLogChecked
        isOpenLog.isChecked = openLogChecked

        val useTestUrlChecked =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_TEST_URL, false)
        useTestUrl.isChecked = useTestUrlChecked
        DataTransferStation.useTestUrl = useTestUrlChecked

        // For these two keys only the checkbox is set here. Their debugSettings entries come from
        // launch or from the listeners below.
        val useDataStatisticChecked =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_DATA_STATISTIC, false)
        useDataStatistic.isChecked = useDataStatisticChecked

        val useOneMinuteChecked =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_ONE_MINUTE, false)
        useOneMinute.isChecked = useOneMinuteChecked

        // Each row opens a separate settings screen for one network and ad format. This activity
        // stays on the back stack underneath it.
        maxBannerSetting.setOnClickListener {
            val intent = Intent(this, MaxBannerSettingActivity::class.java)
            startActivity(intent)
        }

        maxInterSetting.setOnClickListener {
            val intent = Intent(this, MaxInterSettingActivity::class.java)
            startActivity(intent)
        }

        maxRewardSetting.setOnClickListener {
            val intent = Intent(this, MaxRewardSettingActivity::class.java)
            startActivity(intent)
        }

        admobInterSetting.setOnClickListener {
            val intent = Intent(this, AdmobInterSettingActivity::class.java)
            startActivity(intent)
        }
        admobRewardSetting.setOnClickListener {
            val intent = Intent(this, AdmobRewardSettingActivity::class.java)
            startActivity(intent)
        }

        facebookInterSetting.setOnClickListener {
            val intent = Intent(this, FacebookInterSettingActivity::class.java)
            startActivity(intent)
        }

        facebookRewardSetting.setOnClickListener {
            val intent = Intent(this, FacebookRewardSettingActivity::class.java)
            startActivity(intent)
        }

        // The value is saved first and the holder updated after. A change is visible to ad code
        // right away, and the preferences file keeps it across restarts.
        isOpenTestMode.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean(DebugConstant.IS_DEBUG_OPEN_TEST_MODEL, isChecked)
            editor.apply()
            DataTransferStation.testAdEnabled = isChecked
        }

        isOpenLog.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean(DebugConstant.IS_DEBUG_OPEN_LOG, isChecked)
            editor.apply()
            DataTransferStation.loggingEnabled = isChecked
        }

        useTestUrl.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean(DebugConstant.IS_DEBUG_USE_TEST_URL, isChecked)
            editor.apply()
            DataTransferStation.useTestUrl = isChecked
        }

        // Unlike the three flags above, these two are mirrored into the debugSettings map, under
        // the same string as their preference key.
        useDataStatistic.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean(DebugConstant.IS_DEBUG_USE_DATA_STATISTIC, isChecked)
            editor.apply()
            DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_USE_DATA_STATISTIC] = isChecked
        }

        useOneMinute.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean(DebugConstant.IS_DEBUG_USE_ONE_MINUTE, isChecked)
            editor.apply()
            DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_USE_ONE_MINUTE] = isChecked
        }


        // The button only closes the screen. Each listener has already saved its value, so nothing
        // is committed here.
        okBtn.setOnClickListener {
            finish()
        }
    }
}
