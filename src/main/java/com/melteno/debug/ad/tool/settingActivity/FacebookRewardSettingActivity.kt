/*
 * A debug screen for the Facebook rewarded ad that mirrors five boolean flags and one unit-id
 * string between the shared "debugSettingName" preferences and DataTransferStation.debugSettings.
 * After the layout is set, each init routine loads its stored value (false or empty by default)
 * and shows it. The checkbox routines also seed the map with that value. Listeners then push each
 * user change into the preferences through one shared editor and into the map at the same moment.
 */
package com.melteno.debug.ad.tool.settingActivity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.melteno.debug.ad.tool.R
import com.melteno.googlead.common.model.DataTransferStation

class FacebookRewardSettingActivity : Activity() {
    /**
     * The file name matches the other settings screens, so these reward keys share storage with
     * the interstitial and banner keys.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences("debugSettingName", MODE_PRIVATE)
    }
    /**
     * Created on first use and shared by all handlers below; apply() commits each single put
     * without blocking the UI thread.
     */
    private val editor by lazy {
        sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_reward_setting)
        initSetting1()
        initSetting2()
        initSetting3()
        initSetting4()
        initSetting5()
        initUnitId()
    }

    private fun initSetting1() {
        val setting1 = findViewById<CheckBox>(R.id.setting1)
        // Defaults to false when the key is absent, which leaves the box unchecked.
        val isDebugRemoveFacebookReward = sharedPreferences.getBoolean("isDebugRemoveFacebookReward", false)
        setting1.isChecked = isDebugRemoveFacebookReward
        // Writing the restored value here lets code that reads the map see the persisted choice as
        // soon as this screen has opened.
        DataTransferStation.debugSettings["isDebugRemoveFacebookReward"] = isDebugRemoveFacebookReward
        // Attached after isChecked is set, so only user toggles, not the restore step, reach this
        // handler.
        setting1.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookReward", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookReward"] = isChecked
        }
    }

    private fun initSetting2() {
        val setting2 = findViewById<CheckBox>(R.id.setting2)
        val isDebugRemoveFacebookRewardRule1 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookRewardRule1", false)
        setting2.isChecked = isDebugRemoveFacebookRewardRule1
        DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule1"] =
            isDebugRemoveFacebookRewardRule1
        // Same pattern as the first flag: the preference and the map entry are written together,
        // so both keep the same value under the same key.
        setting2.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookRewardRule1", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule1"] = isChecked
        }
    }

    private fun initSetting3() {
        val setting3 = findViewById<CheckBox>(R.id.setting3)
        val isDebugRemoveFacebookRewardRule2 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookRewardRule2", false)
        setting3.isChecked = isDebugRemoveFacebookRewardRule2
        DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule2"] =
            isDebugRemoveFacebookRewardRule2
        setting3.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookRewardRule2", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule2"] = isChecked
        }
    }

    private fun initSetting4() {
        val setting4 = findViewById<CheckBox>(R.id.setting4)
        val isDebugRemoveFacebookRewardRule3 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookRewardRule3", false)
        setting4.isChecked = isDebugRemoveFacebookRewardRule3
        DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule3"] =
            isDebugRemoveFacebookRewardRule3
        setting4.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookRewardRule3", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule3"] = isChecked
        }
    }

    private fun initSetting5() {
        val setting5 = findViewById<CheckBox>(R.id.setting5)
        val isDebugRemoveFacebookRewardRule4 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookRewardRule4", false)
        setting5.isChecked = isDebugRemoveFacebookRewardRule4
        DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule4"] =
            isDebugRemoveFacebookRewardRule4
        setting5.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookRewardRule4", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookRewardRule4"] = isChecked
        }
    }

    private fun initUnitId() {
        val unitId = findViewById<EditText>(R.id.unitId)
        val applyUnitId = findViewById<Button>(R.id.applyUnitId)
        val clearUnitId = findViewById<Button>(R.id.clearUnitId)
        // An absent key yields "", so the hint is blank until an id has been applied.
        val unitIdText = sharedPreferences.getString("debug_facebook_reward_unit_id", "")
        // Only the hint is filled; the map entry for the unit id is left unchanged until apply or
        // clear is pressed.
        unitId.hint = unitIdText
        applyUnitId.setOnClickListener {
            // Whatever is in the field is saved as is; an untouched field saves "", the same
            // result as pressing clear.
            editor.putString("debug_facebook_reward_unit_id", unitId.text.toString())
            editor.apply()
            DataTransferStation.debugSettings["debug_facebook_reward_unit_id"] =
                unitId.text.toString()
            Toast.makeText(this@FacebookRewardSettingActivity, "设置成功", Toast.LENGTH_SHORT)
                .show()
        }
        clearUnitId.setOnClickListener {
            // The key stays present with an empty value instead of being removed, and the map gets
            // the same "".
            editor.putString("debug_facebook_reward_unit_id", "")
            editor.apply()
            DataTransferStation.debugSettings["debug_facebook_reward_unit_id"] = ""
            Toast.makeText(this@FacebookRewardSettingActivity, "清除成功", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
