/*
 * Backs a debug screen with five checkboxes and an interstitial unit-id field, each tied to a key
 * in the "debugSettingName" preferences. onCreate sets the layout, then each init method reads its
 * stored value, shows it, copies it into DataTransferStation.debugSettings and attaches a
 * listener. The listener writes every later change both to the preferences and to that shared map.
 * The preferences keep values across launches, while the map carries them to whatever code reads
 * debugSettings.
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
 * @desc   : admob/插页广告 setting activity
 */
class AdmobInterSettingActivity : Activity() {

    /**
     * Opened lazily on first use, which happens in onCreate after the Activity has a Context; the
     * file name matches the one the reward settings activity uses, so both screens write into the
     * same file.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("debugSettingName", Context.MODE_PRIVATE) }
    /**
     * A single editor is created once and reused by every listener, and each put is followed by
     * apply(), so each change is written on its own without blocking the UI thread.
     */
    private val editor: SharedPreferences.Editor by lazy { sharedPreferences.edit() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls below, because each of them looks up its
        // views with findViewById.
        setContentView(R.layout.activity_admob_inter_setting)

        initSetting1()
        initSetting2()
        initSetting3()
        initSetting4()
        initSetting5()
        initUnitId()
    }

    /**
     * Reads with a default of false, so on a fresh install the box starts unchecked and the map
     * receives false for this key.
     */
    private fun initSetting1() {
        val checkBox = findViewById<CheckBox>(R.id.setting1)
        val isDebugRemoveAdmobInter = sharedPreferences.getBoolean("isDebugRemoveAdmobInter", false)
        // The box is checked before the listener is attached, so restoring the saved state does
        // not fire a write back to the preferences.
        checkBox.isChecked = isDebugRemoveAdmobInter
        DataTransferStation.debugSettings["isDebugRemoveAdmobInter"] = isDebugRemoveAdmobInter
        // Ticking the box stores true under the key and puts true into the map, and unticking does
        // the same with false.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobInter", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobInter"] = isChecked
        }
    }

    /**
     * Same read, show, mirror and listen sequence as initSetting1, keyed by the Rule1 name.
     */
    private fun initSetting2() {
        val checkBox = findViewById<CheckBox>(R.id.setting2)
        val isDebugRemoveAdmobInterRule1 = sharedPreferences.getBoolean("isDebugRemoveAdmobInterRule1", false)
        checkBox.isChecked = isDebugRemoveAdmobInterRule1
        DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule1"] = isDebugRemoveAdmobInterRule1
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobInterRule1", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule1"] = isChecked
        }
    }

    /**
     * Same sequence for the Rule2 key.
     */
    private fun initSetting3() {
        val checkBox = findViewById<CheckBox>(R.id.setting3)
        val isDebugRemoveAdmobInterRule2 = sharedPreferences.getBoolean("isDebugRemoveAdmobInterRule2", false)
        checkBox.isChecked = isDebugRemoveAdmobInterRule2
        DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule2"] = isDebugRemoveAdmobInterRule2
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobInterRule2", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule2"] = isChecked
        }
    }

    /**
     * Same sequence for the Rule3 key.
     */
    private fun initSetting4() {
        val checkBox = findViewById<CheckBox>(R.id.setting4)
        val isDebugRemoveAdmobInterRule3 = sharedPreferences.getBoolean("isDebugRemoveAdmobInterRule3", false)
        checkBox.isChecked = isDebugRemoveAdmobInterRule3
        DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule3"] = isDebugRemoveAdmobInterRule3
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobInterRule3", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule3"] = isChecked
        }
    }

    /**
     * Same sequence for the Rule4 key.
     */
    private fun initSetting5() {
        val checkBox = findViewById<CheckBox>(R.id.setting5)
        val isDebugRemoveAdmobInterRule4 = sharedPreferences.getBoolean("isDebugRemoveAdmobInterRule4", false)
        checkBox.isChecked = isDebugRemoveAdmobInterRule4
        DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule4"] = isDebugRemoveAdmobInterRule4
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveAdmobInterRule4", isChecked).apply()
            DataTransferStation.debugSettings["isDebugRemoveAdmobInterRule4"] = isChecked
        }
    }

    private fun initUnitId() {
        val editText = findViewById<EditText>(R.id.unitId)
        val applyUnitIdButton = findViewById<Button>(R.id.applyUnitId)
        val clearUnitIdButton = findViewById<Button>(R.id.clearUnitId)
        // The stored id is shown only as a hint, so the field's text starts empty, and a missing
        // key shows an empty hint because of the "" default.
        editText.hint = sharedPreferences.getString("debug_admob_inter_unit_id", "")

        applyUnitIdButton.setOnClickListener {
            // The text is read when the button is clicked, so pressing apply on an untouched field
            // stores "" and acts the same as clear.
            editor.putString("debug_admob_inter_unit_id", editText.text.toString()).apply()
            // Unlike the checkboxes, the unit id goes into the map only when a button is pressed,
            // not when the screen opens.
            DataTransferStation.debugSettings["debug_admob_inter_unit_id"] = editText.text.toString()
            Toast.makeText(this@AdmobInterSettingActivity, "设置成功", Toast.LENGTH_SHORT).show()
        }
        clearUnitIdButton.setOnClickListener {
            // Clearing writes an empty string rather than removing the key, so later reads return
            // "" instead of falling back to a default.
            editor.putString("debug_admob_inter_unit_id", "").apply()
            DataTransferStation.debugSettings["debug_admob_inter_unit_id"] = ""
            Toast.makeText(this@AdmobInterSettingActivity, "清除成功", Toast.LENGTH_SHORT).show()
        }

    }
}
