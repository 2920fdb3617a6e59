/*
 * Lets the user edit a newline-separated list of phone numbers, prefilled from the "phones" intent
 * extra, and submit it. Save passes the joined lines to CrmApi.sendBatchSms, and an empty field
 * sends an empty string. On success it shows a toast, reloads the friend list through ShareHelper
 * and closes; on failure it shows the error and stays open.
 */
package com.galvavia.autotel.ui.personal

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.widget.StateButton
import com.zzwx.log.Logger

class WhiteAddActivity : AtcBaseActivity() {

    private val acWhiteEdt by bindView<EditText>(R.id.ac_white_edt)
    private val acWhiteSave by bindView<StateButton>(R.id.ac_white_save)
    /**
     * Read lazily from the launching intent on first use in onCreate; null when the extra is
     * absent.
     */
    private val phones by lazy { intent.getStringExtra("phones") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_white_add)
        acWhiteEdt.setText(phones)
        acWhiteSave.setOnClickListener {
            // Trimming the whole text first means leading and trailing blank lines are never sent.
            val t = acWhiteEdt.text.toString().trim()

            if(!TextUtils.isEmpty(t)){
                Logger.e(t)
                // one phone number per line, sent joined by "###"
                val split = t.split("\n")
                val stringBuffer = StringBuffer()
                for (s in split) {
                    stringBuffer.append(s).append("###")
                }
                val s = stringBuffer.toString()
                // Drops the trailing separator: "111\n222" becomes "111###222###" and then
                // "111###222". Lines are not trimmed one by one, so a blank middle line yields an
                // empty segment between separators.
                val substring = s.substring(0, s.length - 3)
                addWhitePhones(substring)
            }else{
                addWhitePhones("")
            }


        }
    }

    private fun addWhitePhones(phones: String) {
        CrmApi.getInstance().sendBatchSms(phones, object : RequestListener {

            override fun onFinish() {
                Toast.makeText(this@WhiteAddActivity,"添加成功", Toast.LENGTH_SHORT).show()
                ShareHelper(mContext).loadFriendList()
                finish()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                Toast.makeText(this@WhiteAddActivity,"添加失败$errorMsg", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
