/*
 * Lets the user insert a phone number into a robot's calling, using a chosen speech template.
 * onCreate takes the robot from the launching intent's "data" extra, or shows a robot selector
 * when there is none, and then loads the templates into mSpeechTemplate for showTemplateDialog to
 * list by name. Submitting runs validateAndSubmit, then fetchRobotDetail to get the robot's
 * socketId, then cutIn to place the call. Each step starts only after the one before it succeeds,
 * and all of them read the shared selectedRobot and selectedTemplate.
 */
package com.galvavia.autotel.ui.ai.robot

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.ai.RobotListActivity
import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.display.IRobotDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.salescat.RobotDetail
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.StateButton
import com.galvavia.autotel.support.bindView

class InterCutActivity : AtcBaseActivity() {

    companion object Launcher {  //伴生对象 ，类似于java中的静态变量，也可用于工厂方法的创建
        /**
         * The extra is added only when data is non-null; without it, onCreate shows the robot
         * selector instead.
         */
        fun start(context: Context, data: IRobotDisplayable? = null) {
            val intent = Intent(context, InterCutActivity::class.java)
            data?.let { intent.putExtra("data", it) }
            context.startActivity(intent)
        }
    }

    private var selectedRobot: IRobotBaseDisplayable? = null
    private var selectedTemplate: SpeechTemplate? = null
    /**
     * Position last picked in the template dialog, used to preselect that row when the dialog
     * opens again; it starts at the first row.
     */
    private var selectedTemplateIndex = 0

    /**
     * Filled by loadTemplates; it stays empty if loading fails, and the picker then has no rows.
     */
    private val mSpeechTemplate: ArrayList<SpeechTemplate> by lazy { ArrayList<SpeechTemplate>() }

    /**
     * These getters call findViewById on every access, so they work only after setContentView has
     * run in onCreate.
     */
    private val mSpeechCraftView: TextView get() = findViewById(R.id.inter_cut_speech_template)
    private val mInputView: ClearEditText get() = findViewById(R.id.inter_cut_phone_input)
    private val mRobotSelectView: AppCompatTextView get() = findViewById(R.id.inter_cut_robot_select)
    private val mTipsView: TextView get() = findViewById(R.id.unused_inner_cut_top_tips)
    private val mInsetButton: StateButton by bindView(R.id.mInsetButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_inter_cut)

        if (intent.hasExtra("data")) {
            // The safe cast leaves selectedRobot null when the extra is not an IRobotDisplayable,
            // which sends control to the selector branch below.
            selectedRobot = intent.getSerializableExtra("data") as? IRobotDisplayable
        }

        if (selectedRobot != null) {
            mRobotSelectView.visibility = View.GONE
            mTipsView.text = "输入一个电话号码后插播到机器人" + selectedRobot?.name
        } else {
            mRobotSelectView.visibility = View.VISIBLE
            mRobotSelectView.setOnClickListener {
                it.trackClick()
                // The callback receives a list of robots; only its first element is kept, both as
                // the selection and as the selector's label.
                RobotListActivity.start(this) {
                    selectedRobot = it.first()
                    mRobotSelectView.text = it.first().name
                }
            }
        }

        loadTemplates()

        mInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Enables the button only for trimmed, digits-only text of at least five
                // characters, so "12345" enables it while "1234" or "12-34" do not;
                // validateAndSubmit checks the same rule again.
                mInsetButton.isEnabled = s?.trim()?.let { (it.length > 4) && TextUtils.isDigitsOnly(it) } ?: false
            }
        })

        mSpeechCraftView.setOnClickListener {
            it.trackClick()
            showTemplateDialog()
        }

        mInsetButton.setOnClickListener {
            it.trackClick()
            validateAndSubmit()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val view = currentFocus
        // When a press lands outside the focused edit text, the event is consumed only if
        // hideKeyboard returns true; otherwise it goes through normal dispatch.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && view != null && isTouchOutsideEditText(view, ev) && hideKeyboard(view.windowToken)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun loadTemplates() {
        showHUD()
        ShareHelper(this@InterCutActivity)
                .loadSpeechTemplates(null, { code, msg -> resetAndShowErrorSnack(getString(R.string.load_speech_template_failure_fmt, msg)) },
                        {
                            dismissAllHud()
                            // Appends to the list rather than replacing it, so each successful
                            // load adds its rows to those already there.
                            mSpeechTemplate.addAll(it)
                        })
    }

    /**
     * Runs the checks in order and stops at the first failure, each with its own message: empty
     * number, non-digit or shorter than five, no robot key, then no template. Only after all pass
     * does the network chain start.
     */
    private fun validateAndSubmit() {
        val phone = mInputView.text.toString().trim()

        if (TextUtils.isEmpty(phone)) {
            resetAndShowErrorSnack("插播号码不能为空！")
            return
        }

        if(!TextUtils.isDigitsOnly(phone) || phone.length < 5){
            resetAndShowErrorSnack("请输入正确的电话号码！")
            return
        }

        if (selectedRobot?.key == null) {
            resetAndShowErrorSnack("请先选择一个机器人")
            // Shows the selector again so that a robot passed in through the intent without a key
            // can be replaced here.
            mRobotSelectView.visibility = View.VISIBLE
            return
        }

        if (selectedTemplate == null) {
            resetAndShowErrorSnack("请先选择话术！")
            return
        }

        fetchRobotDetail(phone)
    }

    private fun fetchRobotDetail(phoneNumber: String) {
        showHUD()
        val api = CrmApi.getInstance()
        // Looks the robot up by its description field; the socketId in the returned detail is what
        // cutIn dials through.
        api.getRobotDetail(selectedRobot!!.description, object : ResponseCallback<RobotDetail> {
            override fun onSuccess(data: RobotDetail?) {
                if (data != null) {
                    val socketId = data.socketId
                    cutIn(socketId, phoneNumber)
                } else {
                    resetAndShowErrorSnack("获取机器人信息错误！")
                }
            }

            override fun onError(code: Int, msg: String?) {
                resetAndShowErrorSnack("获取机器人信息失败：" + msg)
            }

        })
    }

    private fun cutIn(socketId: String, phone: String) {
        val api = CrmApi.getInstance()
        // selectedTemplate was checked for null in validateAndSubmit before this chain began, so
        // its id is sent here as text.
        api.makeCall(socketId, phone, selectedTemplate?.id.toString(), object : RequestListener {
            override fun onFinish() {
                // The activity closes after a successful call; on error it stays open so the user
                // can try again.
                showHudWithStatus("插播成功")
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                resetAndShowErrorSnack("插播失败:" + msg)
            }

        })
    }

    private fun showTemplateDialog() {

        val templates = ArrayList<String>()
        for (item in mSpeechTemplate) {
            templates.add(item.name)
        }

        val mPickerView = OptionsPickerBuilder(this)
                .setOnOptionsSelectListener (object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        // An index outside the list returns early and leaves the earlier template
                        // and its label unchanged.
                        selectedTemplate = mSpeechTemplate.getOrNull(options1) ?: return
                        mSpeechCraftView.text = selectedTemplate!!.name
                        selectedTemplateIndex = options1
                    }

                })
                .setTitleText(getString(R.string.speech_template_choose_title))
                .setContentTextSize(20)
                .setDividerColor(Color.parseColor("#dddddd"))
                .setTypeface(Typeface.DEFAULT)
                .setLineSpacingMultiplier(2.0f)
                .setSelectOptions(selectedTemplateIndex)
                .setBgColor(Color.WHITE)
                .build<String>()

        mPickerView.setPicker(templates)
        mPickerView.show()
    }

}
