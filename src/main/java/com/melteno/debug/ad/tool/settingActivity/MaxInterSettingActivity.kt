/*
 * Lets a debug user turn three boolean interstitial switches on or off and override one
 * interstitial unit id, keeping each value both in the private preferences file debugSettingName
 * and in the shared DataTransferStation.debugSettings map. onCreate sets the layout and then runs
 * each init method. Each one reads the stored value, with false or an empty string as the default,
 * and shows it in its view. The checkbox methods also copy that value into the map before they
 * attach a listener. Every later change goes through the one lazily created editor, is saved with
 * apply() and is written to the map in the same step.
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

class MaxInterSettingActivity: Activity() {
    /**
     * MaxRewardSettingActivity opens the same file name, so both screens share one store and only
     * the key names keep their values apart.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("debugSettingName", MODE_PRIVATE) }
    /**
     * One editor is reused for every write. Each put is followed by apply(), which updates memory
     * at once and writes to disk in the background.
     */
    private val editor: SharedPreferences.Editor by lazy { sharedPreferences.edit() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the init calls, because each of them looks up its views
        // with findViewById and would fail without it.
        setContentView(R.layout.activity_max_inter_setting)
        initSetting1()
        initSetting2()
        initSetting3()
        initUnitId()
    }

    private fun initSetting1() {
        val checkBox: CheckBox = findViewById(R.id.setting1)
        // A missing key reads as false, so on a fresh install the switch starts off.
        val isChecked = sharedPreferences.getBoolean("isDebugRemoveMaxInter", false)
        checkBox.isChecked = isChecked
        // Copying the stored value into the map at startup lets readers of the map see it even if
        // the box is never touched.
        DataTransferStation.debugSettings["isDebugRemoveMaxInter"] = isChecked
        // The listener is attached only after isChecked is set, so restoring the saved state does
        // not fire it or cause a write.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveMaxInter", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveMaxInter"] = isChecked
        }
    }

    private fun initSetting2() {
        val checkBox: CheckBox = findViewById(R.id.setting2)
        // This follows the same read, mirror, then listen order as initSetting1, under its own
        // key.
        val isChecked = sharedPreferences.getBoolean("isDebugRemoveMaxInterRule1", false)
        checkBox.isChecked = isChecked
        DataTransferStation.debugSettings["isDebugRemoveMaxInterRule1"] = isChecked
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveMaxInterRule1", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveMaxInterRule1"] = isChecked
        }
    }

    private fun initSetting3() {
        val checkBox: CheckBox = findViewById(R.id.setting3)
        val isChecked = sharedPreferences.getBoolean("isDebugRemoveMaxInterRule2", false)
        checkBox.isChecked = isChecked
        DataTransferStation.debugSettings["isDebugRemoveMaxInterRule2"] = isChecked
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            editor.putBoolean("isDebugRemoveMaxInterRule2", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveMaxInterRule2"] = isChecked
        }
    }

    private fun initUnitId() {
        val editText: EditText = findViewById(R.id.unitId)
        val applyBtn: Button = findViewById(R.id.applyUnitId)
        val clearBtn: Button = findViewById(R.id.clearUnitId)
        // The saved id appears only as a hint and the field starts empty. The map gets the id only
        // when one of the buttons below is pressed.
        editText.hint = sharedPreferences.getString("debug_max_inter_unit_id", "")

        applyBtn.setOnClickListener {
            // Whatever text is present is saved, even an empty string, which later reads the same
            // as a cleared id.
            editor.putString("debug_max_inter_unit_id", editText.text.toString())
            editor.apply()
            DataTransferStation.debugSettings["debug_max_inter_unit_id"] = editText.text.toString()
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show()
        }

        clearBtn.setOnClickListener {
            // Clearing stores an empty string rather than removing the key, so later reads return
            // the same value as the default.
            editor.putString("debug_max_inter_unit_id", "")
            editor.apply()
            DataTransferStation.debugSettings["debug_max_inter_unit_id"] = ""
            Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show()
        }
    }
}
