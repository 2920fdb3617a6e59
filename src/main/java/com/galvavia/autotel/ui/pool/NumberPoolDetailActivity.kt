/*
 * Shows one number pool passed in from the list screen, and lets the user rename it, edit its
 * comment or delete it. Both edits go through SingleEditorActivity into doSave. doSave rebuilds a
 * JSON object from the pool's region string with the name and comment set, then sends it with
 * CrmApi.saveDataBatch. A successful save or delete posts true under the number_pool_changed tag
 * so the list screen reloads, and a delete also closes this screen.
 */
package com.galvavia.autotel.ui.pool

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.ui.SingleEditorActivity
import com.galvavia.autotel.ui.StateListener
import com.galvavia.display.INumberPoolDetailDisplayable
import com.galvavia.display.INumberPoolDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.widget.taggroup.TagGroup
import org.simple.eventbus.EventBus
import java.io.Serializable

class NumberPoolDetailActivity : AtcBaseActivity(){
    companion object {
        fun start(context: Context, data: INumberPoolDisplayable) {
            val starter = Intent(context, NumberPoolDetailActivity::class.java)
            starter.putExtra("data", data as Serializable)
            context.startActivity(starter)
        }
    }

    private val nameView by lazy<TextView> { findViewById(R.id.number_pool_detail_name) }
    private val descView by lazy<TextView> { findViewById(R.id.number_pool_detail_desc) }

    /**
     * Read lazily from the intent on first use. The object that start puts in must also implement
     * INumberPoolDetailDisplayable, or this cast throws a ClassCastException at that first access.
     */
    private val data by lazy { intent.getSerializableExtra("data") as INumberPoolDetailDisplayable }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_pool_detail)

        val typeView = findViewById<TextView>(R.id.number_pool_detail_from)
        val keywordView = findViewById<TextView>(R.id.number_pool_detail_keyword)
        val tagGroup = findViewById<TagGroup>(R.id.number_pool_detail_tags)
        val deleteButton = findViewById<AppCompatButton>(R.id.number_pool_detail_delete)
        val follow = findViewById<AppCompatButton>(R.id.number_pool_detail_create)

        // Each editor passes only its own field to doSave and leaves the other null, so doSave
        // fills the other field from its view.
        nameView.setOnClickListener {
            it.trackClick()
            SingleEditorActivity.start(this, "号码池名称", data.name, 30) { _, text, callback ->
                doSave(text, null, callback)
            }
        }
        descView.setOnClickListener {
            it.trackClick()
            SingleEditorActivity.start(this, "号码池备注", data.status, 160) { _, text, callback ->
                doSave(null, text, callback);
            }
        }

        nameView.text = data.name
        descView.text = data.status

        typeView.text = data.operator
        keywordView.text = data.number

        tagGroup.tags = data.numbers

        // key is cast to String, so a key of any other type throws when the button is tapped.
        deleteButton.setOnClickListener { it.trackClick(); showDeleteSheet(data.key as String) }
        // The create button only records a tracked click, through the shared ActionClickListener.
        follow.setOnClickListener(ActionClickListener)
    }

    private fun doSave(nmame: String?, desc: String?, listener: StateListener) {
        showHUD("保存")
        // region is parsed fresh from the intent data on every save. A field saved earlier in this
        // session is kept only because its new text was copied into its view, and it is read back
        // from there.
        var region = org.json.JSONObject(data.region)
        // Fields that were not edited keep their current value
        if (nmame == null || region.put("name", nmame) == null) {
            region.put("name", nameView.text)
        }
        if (desc == null || region.put("comment", desc) == null) {
            region.put("comment", descView.text)
        }
        CrmApi.getInstance().saveDataBatch(region, object : RequestListener{
            override fun onFinish() {
                // Tells the editor that the save succeeded, then updates only the view of the
                // field that was edited.
                listener.onToggle(true)
                resetAndShowSuccessSnack("更新成功！")
                nmame?.let {
                    nameView.text = it
                }
                desc?.let {
                    descView.text = it
                }
                EventBus.getDefault().post(true, "number_pool_changed");
            }
            override fun onError(errorCode: Int, errorMessage: String?) {
                // On failure the message goes back to the editor as "message(code)", and no change
                // event is posted.
                listener.onMessage("${errorMessage}(${errorCode})")
                dismissAllHud()
            }
        })
    }
    /**
     * Sheet item 1 is the confirm row and -1 is cancel. Only which == 1 reaches deleteItem, so
     * cancelling or dismissing does nothing.
     */
    private fun showDeleteSheet(id: String) {
        BottomSheet.Builder(this)
                .title("删除号码池").titleTextSize(13f)
                .sheet(1, Html.fromHtml(getString(R.string.destroy_alert_fmt, "删除")), Gravity.CENTER).divider()
                .sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER)
                .listener(DialogInterface.OnClickListener { _, which ->
                    if (which == 1) {
                        deleteItem(id)
                    }
                })
                .build()
                .show()
    }
    /**
     * Passes the id to CrmApi.markArticleRead. On success it tells the list to reload and finishes
     * this screen, and on failure the screen stays open with an error snack.
     */
    private fun deleteItem(id: String) {
        showHUD("删除中...")
        CrmApi.getInstance().markArticleRead(id, object : RequestListener {
            override fun onFinish() {
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(true, "number_pool_changed");
                finish()
            }
            override fun onError(errorCode: Int, errorMessage: String?) {
                resetAndShowErrorSnack("删除失败：$errorMessage($errorCode)")
            }

        })
    }
    /**
     * A single shared listener that records the click and does nothing else.
     */
    private object ActionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            v.trackClick()
        }
    }
}
