/*
 * Runs the reward-ad counterpart of the interstitial settings screen, with five checkboxes and a
 * unit-id field stored in the shared "debugSettingName" preferences. After the layout is set, each
 * init method loads its saved value, shows it, copies it into DataTransferStation.debugSettings
 * and then listens for edits. Each edit is saved to the preferences and copied into that map
 * straight away, so code reading the map sees the change without a restart. The keys use the
 * Reward naming, so they never collide with the interstitial ones.
 */
package com.melteno.debug.ad.tool.settingActivity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.melteno.debug.ad.tool.R
import com.melteno.googlead.common.model.DataTransferStation

/**
 * @desc   : admob/激励广告 setting activity
 */
class AdmobRewardSettingActivity : Activity() {

    /**
     * Uses the same preference file name as the interstitial screen, so both sets of keys live
     * side by side in one file.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("debugSettingName", Context.MODE_PRIVATE) }
    /**
     * A single lazily built editor is shared by all listeners, and every put is committed at once
     * with apply().
     */
    private val editor: SharedPreferences.Editor by lazy { sharedPreferences.edit() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findViewById in the init methods depends on this layout already being set.
        setContentView(R.layout.activity_admob_reward_setting)

        initSetting1()
        initSetting2()
        initSetting3()
        initSetting4()
        initSetting5()
        initUnitId()
    }

    private fun initSetting1() {
        val checkBox = findViewById<CheckBox>(R.id.setting1)
        // A missing key reads as false, so the box starts unchecked and false is mirrored.
        val isDebugRemoveAdmobReward = sharedPreferences.getBoolean("isDebugRemoveAdmobReward", false)
        // The saved state is applied before setOnCheckedChangeListener, so loading it does not
        // trigger the save path.
        checkBox.isChecked = isDebugRemoveAdmobReward
        DataTransferStation.debugSettings["isDebugRemoveAdmobReward"] = isDebugRemoveAdmobReward
        // Each toggle saves isChecked and mirrors it: checking puts true in both places,
        // unchecking puts false.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobReward", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobReward"] = isChecked
        }
    }

    /**
     * Repeats the initSetting1 pattern for the Rule1 key.
     */
    private fun initSetting2() {
        val checkBox = findViewById<CheckBox>(R.id.setting2)
        val isDebugRemoveAdmobRewardRule1 = sharedPreferences.getBoolean("isDebugRemoveAdmobRewardRule1", false)
        checkBox.isChecked = isDebugRemoveAdmobRewardRule1
        DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule1"] = isDebugRemoveAdmobRewardRule1
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobRewardRule1", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule1"] = isChecked
        }
    }

    /**
     * Repeats the pattern for the Rule2 key.
     */
    private fun initSetting3() {
        val checkBox = findViewById<CheckBox>(R.id.setting3)
        val isDebugRemoveAdmobRewardRule2 = sharedPreferences.getBoolean("isDebugRemoveAdmobRewardRule2", false)
        checkBox.isChecked = isDebugRemoveAdmobRewardRule2
        DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule2"] = isDebugRemoveAdmobRewardRule2
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobRewardRule2", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule2"] = isChecked
        }
    }

    /**
     * Repeats the pattern for the Rule3 key.
     */
    private fun initSetting4() {
        val checkBox = findViewById<CheckBox>(R.id.setting4)
        val isDebugRemoveAdmobRewardRule3 = sharedPreferences.getBoolean("isDebugRemoveAdmobRewardRule3", false)
        checkBox.isChecked = isDebugRemoveAdmobRewardRule3
        DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule3"] = isDebugRemoveAdmobRewardRule3
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobRewardRule3", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule3"] = isChecked
        }
    }

    /**
     * Repeats the pattern for the Rule4 key.
     */
    private fun initSetting5() {
        val checkBox = findViewById<CheckBox>(R.id.setting5)
        val isDebugRemoveAdmobRewardRule4 = sharedPreferences.getBoolean("isDebugRemoveAdmobRewardRule4", false)
        checkBox.isChecked = isDebugRemoveAdmobRewardRule4
        DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule4"] = isDebugRemoveAdmobRewardRule4
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobRewardRule4", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobRewardRule4"] = isChecked
        }
    }

    private fun initUnitId() {
        val editText = findViewById<EditText>(R.id.unitId)
        val applyUnitIdButton = findViewById<Button>(R.id.applyUnitId)
        val clearUnitIdButton = findViewById<Button>(R.id.clearUnitId)
        // The saved id appears as hint text only, leaving the editable text empty, and it is blank
        // when nothing has been saved.
        editText.hint = sharedPreferences.getString("debug_admob_reward_unit_id", "")

        applyUnitIdButton.setOnClickListener {
            // Whatever is typed at click time is saved, so an empty field saves "" just as the
            // clear button does.
            editor.putString("debug_admob_reward_unit_id", editText.text.toString()).apply()
            // The map only learns the unit id from these buttons, since onCreate does not copy the
            // stored id into it.
            DataTransferStation.debugSettings["debug_admob_reward_unit_id"] = editText.text.toString()
            Toast.makeText(this@AdmobRewardSettingActivity, "设置成功", Toast.LENGTH_SHORT).show()
        }
        clearUnitIdButton.setOnClickListener {
            // Stores "" instead of calling remove, so the key stays present with an empty value.
            editor.putString("debug_admob_reward_unit_id", "").apply()
            DataTransferStation.debugSettings["debug_admob_reward_unit_id"] = ""
            Toast.makeText(this@AdmobRewardSettingActivity, "清除成功", Toast.LENGTH_SHORT).show()
        }

    }
}
