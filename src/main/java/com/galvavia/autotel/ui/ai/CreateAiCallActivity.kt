/*
 * Sets up an AI phone outreach job for customers picked on an earlier screen. The selection map
 * arrives in the intent, and speech templates load asynchronously into a list. The user then picks
 * one template from a wheel picker and one or more robots from RobotListActivity. The continue
 * button checks both choices before posting a JSON job through CrmApi. The picker copies template
 * names the first time it is shown, so it reflects the list as it stands at that moment.
 */
package com.galvavia.autotel.ui.ai

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.dialog.AiCallDialog
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.pool.CreateNumberPoolActivity
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.widget.StateButton
import org.json.JSONArray
import org.json.JSONObject

class CreateAiCallActivity : AtcBaseActivity() {
    companion object Launcher {
        /**
         * The map is stored under "params_argument_1", the same key selectedData reads back;
         * HashMap is Serializable, so it fits putExtra.
         */
        fun start(context: Context, selectedData: HashMap<String, IEnterpriseItemDisplayable>) {
            val intent = Intent(context, CreateAiCallActivity::class.java)
            intent.putExtra("params_argument_1", selectedData)
            context.startActivity(intent)
        }
    }

    private val callTips by lazy {
        findViewById<TextView>(R.id.ai_call_out_tips)
    }

    private val speechView by lazy {
        findViewById<AppCompatTextView>(R.id.create_ai_call_speech_template)
    }

    private val robotView by lazy {
        findViewById<AppCompatTextView>(R.id.create_ai_call_robot)
    }

    private val speechTemplates by lazy {
        ArrayList<SpeechTemplate>()
    }

    /**
     * Unchecked cast of the launcher's map; its keys are the customer ids that submitCall sends as
     * "cids".
     */
    private val selectedData by lazy {
        intent.getSerializableExtra("params_argument_1") as HashMap<String, IEnterpriseItemDisplayable>
    }

    /**
     * Stays null until a picker row is chosen; the continue button refuses to submit while it is
     * null.
     */
    private var selectedTemplate: SpeechTemplate? = null
    private var selectedIndex: Int = 0
    /**
     * Replaced as a whole by each RobotListActivity result, never appended to.
     */
    private var robots: List<IRobotBaseDisplayable> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_call_create)

        // Counts above 100 are not shown exactly; the tip just says more than 100.
        val size = selectedData.size
        if (size > 100) {
            callTips.text = "当前已选择超过100个客户\n选择话术和机器人后开始AI电话外呼"
        } else {
            callTips.text = "当前已选择${size}个客户\n选择话术和机器人后开始AI电话外呼"
        }

        loadSpeechTemplates()

        speechView.setOnClickListener {
            it.trackClick()
            showSpeechPicker()
        }
        robotView.setOnClickListener {
            it.trackClick()
            chooseRobots()
        }

        findViewById<StateButton>(R.id.mContinueButton).setOnClickListener {
            it.trackClick()

            // The template is checked before the robots, so when both are missing only the
            // template error appears.
            if (selectedTemplate == null) {
                resetAndShowErrorSnack("您还没有选择话术！")
                return@setOnClickListener
            }
            if (robots.isEmpty()) {
                resetAndShowErrorSnack("您还没有选择机器人！")
                return@setOnClickListener
            }

            // With 150 customers the dialog lets the user continue or open number pool creation
            // first; with exactly 100 the job is submitted directly.
            if (selectedData.size > 100) {
                val dialog = AiCallDialog.Builder(this)
                        .setContinueAction {
                            submitCall()
                        }
                        .setCreatePhoneAction {
                            CreateNumberPoolActivity.launch(this@CreateAiCallActivity)
                        }
                        .build()
                dialog.show()
            } else {
                submitCall()
            }
        }
    }

    /**
     * Built once on first access, with option names taken from speechTemplates at that moment.
     */
    private val picker: OptionsPickerView<String> by lazy {
        val list = ArrayList<String>()
        for (t in speechTemplates) {
            list.add(t.name)
        }
        val builder = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // getOrNull returns early for an out-of-range row, such as row 0 of an empty list,
                // so the previous choice and label stay unchanged.
                selectedTemplate = speechTemplates.getOrNull(options1) ?: return
                speechView.text = selectedTemplate!!.name
                selectedIndex = options1
            }
        })
                .setTitleText(getString(R.string.speech_template_choose_title))
                .setContentTextSize(20)
                .setDividerColor(Color.parseColor("#dddddd"))
                .setTypeface(Typeface.DEFAULT)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(selectedIndex) // 默认位置选中某项
                .setBgColor(Color.WHITE)
                .build<String>()
        builder.setPicker(list);
        builder
    }

    /**
     * Builds a body such as {"cids":["a","b"],"scene":id,"sceneName":name,"robots":[k1,k2]}. Key
     * order follows the HashMap's iteration, not the order the customers were chosen in.
     */
    private fun submitCall() {
        val ids = JSONArray()
        for (id in selectedData.keys) {
            ids.put(id)
        }

        val rs = JSONArray()
        for (robot in robots) {
            rs.put(robot.key)
        }

        val jobs = JSONObject()
        jobs.put("cids", ids)
        jobs.put("scene", selectedTemplate?.id)
        jobs.put("sceneName", selectedTemplate?.name)
        jobs.put("robots", rs)
        // On success a toast shows and the screen closes; on error a snack shows the message and
        // code, and the screen stays open so the user can try again.
        CrmApi.getInstance().updateWechatData(jobs.toString(), object : RequestListener {
            override fun onFinish() {
                Toast.makeText(this@CreateAiCallActivity, "AI外呼任务创建成功", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onError(errorCode: Int, msg: String) {
                resetAndShowErrorSnack("AI外呼任务创建失败: $msg($errorCode)")
            }

        })
    }

    private fun loadSpeechTemplates() {
        // The HUD is dismissed in the success callback.
        showHUD()
        ShareHelper(this).loadSpeechTemplates(null, { code, msg ->
            resetAndShowErrorSnack(getString(R.string.load_speech_template_failure_fmt, msg))
        }, {
            dismissAllHud()
            // Appends to the list; this runs only from onCreate, so the list is filled once.
            speechTemplates.addAll(it)
        })
    }

    private fun showSpeechPicker() {
        picker.show()
    }

    private fun chooseRobots() {
        RobotListActivity.start(this, true) {
            robots = it
            // Three robots A, B, C give the label "A等3个"; one robot gives its name; an empty
            // result sets the text to null.
            if (it.size > 1) {
                robotView.text = "${it.first().name}等${it.size}个"
            } else {
                robotView.text = it.firstOrNull()?.name
            }
        }
    }
}
