/*
 * Lets a debug user set two boolean reward switches and override one reward unit id. Values are
 * read from the private preferences file debugSettingName, with false or an empty string as the
 * default, and shown in their views. The switch values are also copied into
 * DataTransferStation.debugSettings in onCreate. Each toggle or button press writes the preference
 * through one lazily created editor with apply() and puts the same value into the map.
 */
package com.melteno.debug.ad.tool.settingActivity

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.melteno.debug.ad.tool.R
import com.melteno.googlead.common.model.DataTransferStation

class MaxRewardSettingActivity: Activity() {
    /**
     * The file name matches MaxInterSettingActivity, so both screens share one store and only the
     * key names keep their values apart.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("debugSettingName", MODE_PRIVATE) }
    private val editor: SharedPreferences.Editor by lazy { sharedPreferences.edit() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set first, because every init method finds its views by id.
        setContentView(R.layout.activity_max_reward_setting)
        initSetting1()
        initSetting2()
        initUnitId()
    }

    private fun initSetting1() {
        val checkBox: CheckBox = findViewById(R.id.setting1)
        // An absent key gives false, so the switch starts off until it is saved once.
        val isChecked = sharedPreferences.getBoolean("isDebugRemoveMaxReward", false)
        checkBox.isChecked = isChecked
        // Mirroring the stored value at startup keeps the map equal to the preference before any
        // toggle.
        DataTransferStation.debugSettings["isDebugRemoveMaxReward"] = isChecked
        // The listener is attached after the box is restored, so that restore triggers no write.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveMaxReward", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveMaxReward"] = isChecked
        }
    }

    private fun initSetting2() {
        val checkBox: CheckBox = findViewById(R.id.setting2)
        // This uses the same read, mirror, then listen order as initSetting1, with its own key.
        val isChecked = sharedPreferences.getBoolean("isDebugRemoveMaxRewardRule1", false)
        checkBox.isChecked = isChecked
        DataTransferStation.debugSettings["isDebugRemoveMaxRewardRule1"] = isChecked
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveMaxRewardRule1", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveMaxRewardRule1"] = isChecked
        }
    }

    private fun initUnitId() {
        val editText: EditText = findViewById(R.id.unitId)
        val applyBtn: Button = findViewById(R.id.applyUnitId)
        val clearBtn: Button = findViewById(R.id.clearUnitId)
        // The stored id shows only as a hint. The map receives the id only through the apply or
        // clear button.
        editText.hint = sharedPreferences.getString("debug_max_reward_unit_id", "")

        applyBtn.setOnClickListener {
            // The current text is saved as is, so an empty field stores an empty string, just as
            // clearing does.
            editor.putString("debug_max_reward_unit_id", editText.text.toString())
            editor.apply()
            DataTransferStation.debugSettings["debug_max_reward_unit_id"] = editText.text.toString()
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show()
        }

        clearBtn.setOnClickListener {
            // Clearing writes an empty string instead of removing the key, so later reads match
            // the default.
            editor.putString("debug_max_reward_unit_id", "")
            editor.apply()
            DataTransferStation.debugSettings["debug_max_reward_unit_id"] = ""
            Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show()
        }
    }
}
