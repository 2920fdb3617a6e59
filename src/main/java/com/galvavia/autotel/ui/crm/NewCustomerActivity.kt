/*
 * Creates a new CRM customer, or moves an existing follow-up record (given by followId and phone)
 * into the user's own customers. Whether a phone extra is present picks the mode, and the mode
 * sets the title, which fields show, whether products are loaded and which submit method the save
 * button calls. In move mode, loadProducts fills products and preselects one, and
 * showProductPicker can replace selectedProduct before turnToMyCustomer sends its id. Each submit
 * path shows a HUD and calls CrmApi. On success it posts an EventBus event and finishes; on error
 * it shows the server message.
 */
package com.galvavia.autotel.ui.crm

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.Goods
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.type.ContactState
import com.galvavia.widget.ClearEditText
import org.simple.eventbus.EventBus

class NewCustomerActivity : AtcBaseActivity() {

    companion object {
        /**
         * Puts the two extras that followId and phone read later; an empty phone opens the screen
         * in new-customer mode.
         */
        fun start(context: Context, followId: String, phone: String) {
            val intent = Intent(context, NewCustomerActivity::class.java)
            intent.putExtra("followId", followId)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    private val mExtraPhoneView by bindView<LinearLayout>(R.id.ac_newcustome_ll_other) //电话
    private val mAssociatedProductView by bindView<TextView>(R.id.ac_newcustome_tv_product)
    private val mAssociatedProductLayout by bindView<LinearLayout>(R.id.ac_newcustome_ll_product)

    private val mPhoneNumberView by bindView<TextView>(R.id.ac_newcustome_tv_phone) //电话
    private val mCustomerNameView by bindView<ClearEditText>(R.id.ac_newcustome_edt_customer) //客户姓名
    private val mContactNameView by bindView<ClearEditText>(R.id.ac_newcustome_edt_contact) //联系人
    private val mAnotherTelView by bindView<ClearEditText>(R.id.ac_newcustome_edt_tel) //其它电话
    private val mContactNumberView by bindView<ClearEditText>(R.id.ac_newcustome_edt_phone) //联系电话

    // 联系人状态
    private var contactState = ContactState.ContactStateClue

    /**
     * Read lazily on first access, when the launching intent is available; either can be null if
     * the activity was started without start().
     */
    private val followId by lazy { intent.getStringExtra("followId") }
    private val phone by lazy { intent.getStringExtra("phone") }

    /**
     * Filled only by loadProducts; list positions double as the sheet ids in showProductPicker.
     */
    private val products = ArrayList<Goods>()
    /**
     * Starts as an empty Goods and is then replaced by the default or picked product;
     * turnToMyCustomer sends its id.
     */
    private var selectedProduct: Goods = Goods()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_new_customer)
        title = "新增客户"

        // An empty or missing phone means new-customer mode, where the user types the contact
        // number and other phone and no product is linked. Otherwise the known phone is shown
        // read-only and a product must be linked.
        if (TextUtils.isEmpty(phone)) {
            title = "新增客户"
            mPhoneNumberView.visibility = View.GONE
            mContactNumberView.visibility = View.VISIBLE
            mExtraPhoneView.visibility = View.VISIBLE
            mAssociatedProductLayout.visibility = View.GONE
        } else {
            title = "转到我的客户"
            mPhoneNumberView.text = phone
            mPhoneNumberView.visibility = View.VISIBLE
            mContactNumberView.visibility = View.GONE
            mExtraPhoneView.visibility = View.GONE
            mAssociatedProductLayout.visibility = View.VISIBLE

            loadProducts()
        }


        findViewById<View>(R.id.ac_cusomer_btn_save).setOnClickListener {
            // Repeats the mode test from onCreate, so the button always submits in the mode the
            // screen was built for.
            if (TextUtils.isEmpty(phone)) {
                submitNewCustomer()
            } else {
                turnToMyCustomer()
            }
        }

        mAssociatedProductLayout.setOnClickListener {
            showProductPicker()
        }
    }

    /**
     * 添加新客户
     */
    fun submitNewCustomer() {

        // Checks run in order: customer name, contact name, contact number. The first blank one
        // shows its message and stops. The other-phone field is optional and may be sent blank.
        val customerName = mCustomerNameView.text.toString().trim()
        if (TextUtils.isEmpty(customerName)) {
            resetAndShowErrorSnack("请输入客户名称")
            return
        }

        val contactName = mContactNameView.text.toString().trim()
        if (TextUtils.isEmpty(contactName)) {
            resetAndShowErrorSnack("请输入联系人")
            return
        }

        val anotherTel = mAnotherTelView.text.toString().trim()

        val contactNumber = mContactNumberView.text.toString().trim()
        if (TextUtils.isEmpty(contactNumber)) {
            resetAndShowErrorSnack("请输入联系电话")
            return
        }

        showHUD("正在提交...")
        // Nothing in this class reassigns contactState, so the code of ContactStateClue is what
        // gets sent.
        CrmApi.getInstance().addCustomer(
                customerName, anotherTel, contactNumber, contactState.code, contactName,
                object : RequestListener {
                    override fun onFinish() {
                        dismissAllHud()
                        resetAndShowErrorSnack("新增客户成功")

                        // Posts true under the tag "customer_added" so subscribers can react
                        // before this screen closes.
                        EventBus.getDefault().post(true, "customer_added")
                        finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        dismissAllHud()
                        showMessage(msg)
                    }
                }
        )
    }

    /**
     * 转到我的客户
     */
    private fun turnToMyCustomer() {
        val customerName = mCustomerNameView.text.toString().trim()
        if (TextUtils.isEmpty(customerName)) {
            resetAndShowErrorSnack("请输入客户名称")
            return
        }

        val contactName = mContactNameView.text.toString().trim()
        if (TextUtils.isEmpty(contactName)) {
            resetAndShowErrorSnack("请输入联系人")
            return
        }

        // Only checks that products loaded; the user need not open the picker, because
        // loadProducts already set a default in selectedProduct.
        if (products.isEmpty()) {
            resetAndShowErrorSnack("请选择产品")
            return
        }

        showHUD("正在提交...")
        CrmApi.getInstance()
                .addFollowUp(followId, phone, contactName, customerName, selectedProduct.id.toString(), object : RequestListener {
                    override fun onFinish() {
                        dismissAllHud()
                        resetAndShowSuccessSnack("转入成功")

                        // The payload is an empty string; only the tag "turn_my_customer" carries
                        // meaning.
                        EventBus.getDefault().post("", "turn_my_customer")
                        finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        dismissAllHud()
                        showMessage(msg)
                    }

                })
    }

    private fun loadProducts() {
        CrmApi.getInstance().getCustomerStatistics(object : ResponseCallback<BaseListModel<Goods>> {
            override fun onSuccess(result: BaseListModel<Goods>) {

                // A missing or empty list opens a dialog that can't be cancelled, and its only
                // button closes the activity, so the user can't move a record without a product.
                if (result.items == null || result.items!!.isEmpty()) {
                    showNoProductDialogInstance()
                    return
                }

                products.clear()
                products.addAll(result.items!!)

                // Takes the first item whose defaultValue is non-zero, else the first item. For
                // example, defaultValue 0, 1, 1 selects the second item.
                var foundDefault = result.items!![0]
                for (product in result.items!!) {
                    if (product.defaultValue != 0) {
                        foundDefault = product
                        break
                    }
                }

                mAssociatedProductView.text = foundDefault.name
                selectedProduct = foundDefault
            }

            override fun onError(code: Int, msg: String) {
                showMessage(msg)
            }
        })

    }

    private fun showNoProductDialogInstance() {
        val builder = AlertDialog.Builder(this)
                .setTitle("注意")
                .setCancelable(false)
                .setMessage(Html.fromHtml("您没有可以关联的产品，请到电脑端添加！"))
                .setPositiveButton("退出", { dialog, _ ->
                    dialog.dismiss()
                    // Closes the whole activity, not just the dialog.
                    super.finish()
                })
                .create()

        builder.show()
    }

    private fun showProductPicker() {
        // index gives each row the position of its product in products, counting up from 0.
        var index = 0
        var message: String
        val demo = BottomSheet.Builder(this)
        demo.title("选择产品")
                .titleTextSize(12f)
                .gravity(Gravity.CENTER)
                .textSize(16f)


        for (product in products) {
            // Product names are wrapped in a grey font tag and rendered through Html.fromHtml.
            message = String.format("<font color='#666666'>%s</font>", product.name)
            demo.sheet(index, Html.fromHtml(message))
            index++
        }
        demo.divider()
        // The cancel row uses id 1000, which the listener skips, so the current selection stays.
        demo.sheet(1000, Html.fromHtml("<font color='#999999'>取消</font>"), Gravity.CENTER)
        demo.listener(DialogInterface.OnClickListener { dialog, which ->
            if (which != 1000) {
                // which is the sheet id, equal to the product's list position.
                val product = products[which]
                mAssociatedProductView.text = product.name
                selectedProduct = product
            }
        })

        demo.build().show()
    }
}
