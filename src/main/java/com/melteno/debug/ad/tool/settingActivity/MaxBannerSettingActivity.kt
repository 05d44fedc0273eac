/*
 * A debug screen for the Max banner unit id, which sets the layout and then wires apply and clear
 * buttons. They write the field's text, or an empty string, to the shared "debugSettingName"
 * preferences and to DataTransferStation.debugSettings. The saved id is only shown as the field's
 * hint, and the map is not seeded when the screen opens.
 */
package com.melteno.debug.ad.tool.settingActivity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.melteno.debug.ad.tool.R
import com.melteno.googlead.common.model.DataTransferStation

class MaxBannerSettingActivity : Activity() {
    private val sharedPreferences by lazy {
        getSharedPreferences("debugSettingName", MODE_PRIVATE)
    }
    private val editor by lazy {
        sharedPreferences.edit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_max_banner_setting)
        initUnitId()
    }

    private fun initUnitId() {
        val unitId = findViewById<EditText>(R.id.unitId)
        val applyUnitId = findViewById<Button>(R.id.applyUnitId)
        val clearUnitId = findViewById<Button>(R.id.clearUnitId)
        // A missing key gives "", so the hint starts blank.
        val unitIdText =
            sharedPreferences.getString("debug_max_banner_unit_id", "")
        unitId.hint = unitIdText
        applyUnitId.setOnClickListener {
            // The raw text is stored, so an empty field stores "" just as clear does.
            editor.putString("debug_max_banner_unit_id", unitId.text.toString())
            editor.apply()
            DataTransferStation.debugSettings["debug_max_banner_unit_id"] =
                unitId.text.toString()
            Toast.makeText(this@MaxBannerSettingActivity, "设置成功", Toast.LENGTH_SHORT)
                .show()
        }
        clearUnitId.setOnClickListener {
            // An empty string is stored rather than the key being removed, and the field and hint
            // are left unchanged.
            editor.putString("debug_max_banner_unit_id", "")
            editor.apply()
            DataTransferStation.debugSettings["debug_max_banner_unit_id"] = ""
            Toast.makeText(this@MaxBannerSettingActivity, "清除成功", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
