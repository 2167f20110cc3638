/*
 * Lets the user pick a marker color from eleven fixed hex swatches or type a custom hex value,
 * then hands the choice back to the caller as a "color" string extra with RESULT_OK. The starting
 * color comes from the launching intent's "color" extra, or "#2F3BC3" when that extra is absent.
 * Each swatch tap stores its hex string in currentColor and calls setColorSelect, which hides
 * every check mark and then shows the one whose hex matches. The save button returns whatever
 * currentColor holds, while a custom value returns at once if getColorByString accepts it.
 */
package com.elnorio.meirishuiyinxiangji.marker

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elnorio.meirishuiyinxiangji.BaseActivity
import com.elnorio.meirishuiyinxiangji.R
import com.elnorio.meirishuiyinxiangji.marker.widget.CustomerContentDialog
import com.sybeza.util.getColorByString
import com.sybeza.util.logError
import com.sybeza.util.showToast
import com.sybeza.widget.shapeview.ShapeButton

class SetColorActivity : BaseActivity<MarkerViewModel>() {

    /**
     * Hex string that save returns; it is set in parseIntent during initView, before any click
     * handler can read it, since reading a lateinit property earlier would throw.
     */
    private lateinit var currentColor : String


    override fun getLayoutId(): Int {
        return R.layout.activity_select_color
    }

    override fun initView() {
        super.initView()
        // parseIntent runs before initListener, so currentColor is already set and its check mark
        // shown before any listener exists.
        parseIntent()
        initListener()
    }

    private fun parseIntent() {
        // With no extra the first swatch's color is used, so swatch 1 starts checked.
        currentColor = intent.getStringExtra("color") ?: "#2F3BC3"
        setColorSelect()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.img_marker_config_back).setOnClickListener {
            finish()
        }

        //颜色选择
        findViewById<ImageView>(R.id.img_color_1).setOnClickListener {
            // Swatch taps only update currentColor and the check marks; nothing is returned to the
            // caller until save is pressed.
            currentColor = "#2F3BC3"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_2).setOnClickListener {
            currentColor = "#4788EA"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_3).setOnClickListener {
            currentColor = "#E49842"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_4).setOnClickListener {
            currentColor = "#DD3E35"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_5).setOnClickListener {
            currentColor = "#DA1389"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_6).setOnClickListener {
            currentColor = "#5EC77C"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_7).setOnClickListener {
            currentColor = "#AF01E0"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_8).setOnClickListener {
            currentColor = "#980200"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_9).setOnClickListener {
            currentColor = "#E101A4"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_10).setOnClickListener {
            currentColor = "#00C0BB"
            setColorSelect()
        }

        findViewById<ImageView>(R.id.img_color_11).setOnClickListener {
            currentColor = "#000000"
            setColorSelect()
        }



        //自定义
        findViewById<TextView>(R.id.text_custom_color).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                // The first lambda receives the text the user entered; the two later callbacks do
                // nothing.
                val dialog = CustomerContentDialog(this@SetColorActivity, "自定义颜色", {
                    var color = it
                    // Input without a leading "#" gets one, so "FF0000" becomes "#FF0000"; input
                    // that already starts with "#" is kept as typed.
                    if(!color.startsWith("#")) color = "#$it"
                    try {
                        // Called only to validate: the parsed value is dropped, and if it throws,
                        // the catch below keeps the screen open with a toast instead of returning.
                        getColorByString(color);
                        currentColor = color
                        val intent = Intent()
                        intent.putExtra("color", currentColor)
                        setResult(Activity.RESULT_OK, intent)
                        // A valid custom color returns straight away, without the save button and
                        // without updating the swatch check marks.
                        finish()
                    } catch (e: Exception) {
                        logError("SetColorActivity", "颜色解析失败")
                        showToast("颜色输入不合法")
                    }

                }, {

                }, {

                }, 8)
                dialog.show()
            }


        })

        // Returns the intent's starting color if no swatch was tapped, otherwise the last swatch
        // tapped.
        findViewById<ShapeButton>(R.id.btn_save).setOnClickListener {
            val intent = Intent()
            intent.putExtra("color", currentColor)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Hiding all eleven marks first keeps at most one visible after a change of selection.
     */
    private fun setColorSelect() {
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_1_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_2_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_3_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_4_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_5_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_6_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_7_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_8_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_9_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_10_select))
        setColorSelectGone(findViewById<ImageView>(R.id.img_color_11_select))
        // The match is an exact, case-sensitive string compare with no else branch, so "#2f3bc3"
        // or any color outside the list leaves every mark hidden.
        when(currentColor) {
            "#2F3BC3" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_1_select))
            "#4788EA" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_2_select))
            "#E49842" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_3_select))
            "#DD3E35" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_4_select))
            "#DA1389" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_5_select))
            "#5EC77C" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_6_select))
            "#AF01E0" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_7_select))
            "#980200" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_8_select))
            "#E101A4" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_9_select))
            "#00C0BB" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_10_select))
            "#000000" -> setColorSelectVisiable(findViewById<ImageView>(R.id.img_color_11_select))
        }
    }

    private fun setColorSelectGone(select: ImageView) {
        select.visibility = View.GONE
    }

    private fun setColorSelectVisiable(select: ImageView) {
        select.visibility = View.VISIBLE
    }
}
