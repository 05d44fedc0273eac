/*
 * A debug screen that keeps five on/off flags for the Facebook interstitial and one unit id in
 * step between the "debugSettingName" shared preferences and the in-memory
 * DataTransferStation.debugSettings map. onCreate inflates the layout before the init calls,
 * because each of them uses findViewById. Each checkbox routine reads its saved flag, shows it,
 * copies it into the map and then registers a listener that writes every later toggle to both
 * stores. All listeners share the one lazily created preferences file and editor.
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

class FacebookInterSettingActivity : Activity() {
    /**
     * Both sibling settings screens open this same file name, so the keys written here sit beside
     * theirs in one preferences file.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences("debugSettingName", MODE_PRIVATE)
    }
    /**
     * A single editor is reused by every listener; each listener puts one value and calls apply(),
     * which updates the in-memory preferences at once and writes to disk in the background.
     */
    private val editor by lazy {
        sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_inter_setting)
        initSetting1()
        initSetting2()
        initSetting3()
        initSetting4()
        initSetting5()
        initUnitId()
    }

    private fun initSetting1() {
        val setting1 = findViewById<CheckBox>(R.id.setting1)
        // A key that was never written reads as false, so every flag starts off on a fresh
        // install.
        val isDebugRemoveFacebookInter = sharedPreferences.getBoolean("isDebugRemoveFacebookInter", false)
        setting1.isChecked = isDebugRemoveFacebookInter
        // The map is seeded each time the screen opens, so it holds the saved value even if the
        // user changes nothing.
        DataTransferStation.debugSettings["isDebugRemoveFacebookInter"] = isDebugRemoveFacebookInter
        // The box is checked before this listener is attached, so restoring the saved state does
        // not trigger a write.
        setting1.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookInter", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookInter"] = isChecked
        }
    }

    private fun initSetting2() {
        val setting2 = findViewById<CheckBox>(R.id.setting2)
        val isDebugRemoveFacebookInterRule1 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookInterRule1", false)
        setting2.isChecked = isDebugRemoveFacebookInterRule1
        DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule1"] =
            isDebugRemoveFacebookInterRule1
        setting2.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookInterRule1", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule1"] = isChecked
        }
    }

    private fun initSetting3() {
        val setting3 = findViewById<CheckBox>(R.id.setting3)
        val isDebugRemoveFacebookInterRule2 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookInterRule2", false)
        setting3.isChecked = isDebugRemoveFacebookInterRule2
        DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule2"] =
            isDebugRemoveFacebookInterRule2
        setting3.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookInterRule2", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule2"] = isChecked
        }
    }

    private fun initSetting4() {
        val setting4 = findViewById<CheckBox>(R.id.setting4)
        val isDebugRemoveFacebookInterRule3 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookInterRule3", false)
        setting4.isChecked = isDebugRemoveFacebookInterRule3
        DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule3"] =
            isDebugRemoveFacebookInterRule3
        setting4.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookInterRule3", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule3"] = isChecked
        }
    }

    private fun initSetting5() {
        val setting5 = findViewById<CheckBox>(R.id.setting5)
        val isDebugRemoveFacebookInterRule4 =
            sharedPreferences.getBoolean("isDebugRemoveFacebookInterRule4", false)
        setting5.isChecked = isDebugRemoveFacebookInterRule4
        DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule4"] =
            isDebugRemoveFacebookInterRule4
        setting5.setOnCheckedChangeListener { buttonView, isChecked ->
            editor.putBoolean("isDebugRemoveFacebookInterRule4", isChecked)
            editor.apply()
            DataTransferStation.debugSettings["isDebugRemoveFacebookInterRule4"] = isChecked
        }
    }

    private fun initUnitId() {
        val unitId = findViewById<EditText>(R.id.unitId)
        val applyUnitId = findViewById<Button>(R.id.applyUnitId)
        val clearUnitId = findViewById<Button>(R.id.clearUnitId)
        // A missing key comes back as the empty string.
        val unitIdText = sharedPreferences.getString("debug_facebook_inter_unit_id", "")
        // The saved id appears only as a hint and is not copied into the map here. The text field
        // starts empty, so pressing apply without typing stores "", just as clear does.
        unitId.hint = unitIdText
        applyUnitId.setOnClickListener {
            // The text is stored exactly as typed, with no trimming: entering " abc " saves " abc
            // ".
            editor.putString("debug_facebook_inter_unit_id", unitId.text.toString())
            editor.apply()
            DataTransferStation.debugSettings["debug_facebook_inter_unit_id"] = unitId.text.toString()
            Toast.makeText(this@FacebookInterSettingActivity, "设置成功", Toast.LENGTH_SHORT)
                .show()
        }
        clearUnitId.setOnClickListener {
            // Clear writes an empty string rather than removing the key. It also leaves the
            // field's text and hint as they are until the screen is reopened.
            editor.putString("debug_facebook_inter_unit_id", "")
            editor.apply()
            DataTransferStation.debugSettings["debug_facebook_inter_unit_id"] = ""
            Toast.makeText(this@FacebookInterSettingActivity, "清除成功", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
