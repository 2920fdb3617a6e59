/*
 * Shows a paged list of a company's products in a RecyclerFragment, with one CustomerProductHolder
 * row per CompanyProduct. The company id and team flag travel in the fragment arguments set by
 * newInstance. requestData reads them again on every page load to call CrmApi. A styled header
 * built from the row layout sits above the list. An event-bus subscription reloads the data when a
 * customer state change is posted.
 */
package com.galvavia.fragment.customer

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CompanyProduct
import com.galvavia.model.paging.PagedList
import java.util.HashMap
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class FragmentProduct : RecyclerFragment<CompanyProduct, ReloadViewHolder<CompanyProduct>>() {
    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<CompanyProduct> {
        return createProductHolder(parent)
    }

    protected fun createProductHolder(parent: ViewGroup): CustomerProductHolder {
        // Inflating against parent without attaching keeps the parent's layout params, and the
        // RecyclerView attaches the row itself later.
        val view = LayoutInflater.from(context).inflate(R.layout.item_company_product, parent, false)
        return CustomerProductHolder(view)
    }

    override fun requestData(start: Int, responseCallback: ResponseCallback<PagedList<CompanyProduct>>) {
        // start is passed straight through as the paging offset. arguments!! throws if the
        // fragment was built without an arguments bundle.
        val cid = arguments!!.getLong("cid")
        // isTeam falls back to 0 when the key is absent.
        val isTeam = arguments!!.getInt("isTeam", 0)
        CrmApi.getInstance().getCompanyMembers(cid, isTeam, start, responseCallback)
    }

    override val layoutId: Int
        get() = R.layout.fragment_padding_recyclerview

    protected override val headerView: View?
        get() {
            // The view is inflated with no parent, so it has no layout params. It gets
            // RecyclerView.LayoutParams below so the list can lay it out full width with side
            // margins.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_company_product,null,false)
            if (view is LinearLayoutCompat) {
                val linearLayoutCompat = view as LinearLayoutCompat
                linearLayoutCompat.setBackgroundColor(ContextCompat.getColor(linearLayoutCompat.context, R.color.colorGrayF7))
                val marginLayoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                marginLayoutParams.leftMargin =
                        linearLayoutCompat.resources.getDimensionPixelOffset(R.dimen.layout_content_padding)
                marginLayoutParams.rightMargin =
                        linearLayoutCompat.resources.getDimensionPixelOffset(R.dimen.layout_content_padding)
                linearLayoutCompat.setLayoutParams(marginLayoutParams)
                linearLayoutCompat.setDividerDrawable(
                        ContextCompat.getDrawable(linearLayoutCompat.context, R.drawable.divider_vert))
                // dividers between the children only
                linearLayoutCompat.showDividers = 2
                return linearLayoutCompat
            }
            // Any root that is not a LinearLayoutCompat yields no header at all.
            return null
        }

    /**
     * Runs on the main thread whenever an event with this tag is posted, and reloads the whole
     * list. The Boolean payload is ignored.
     */
    @Subscriber(tag = "customer_state_changed", mode = ThreadMode.MAIN)
    fun onEventUpdated(stateChanged: Boolean) {
        refreshData()
    }

    class CustomerProductHolder(itemView: View) : ReloadViewHolder<CompanyProduct>(itemView) {
        private val name: TextView = itemView.findViewById(R.id.item_company_product_tv_name)
        private val salePrice: TextView = itemView.findViewById(R.id.item_company_product_tv_sale_price)
        private val contact: TextView = itemView.findViewById(R.id.item_company_product_tv_contact)
        private val state: TextView = itemView.findViewById(R.id.item_company_product_tv_state)


        /**
         * Copies the four model fields straight into their text views. Every field is set on each
         * bind, so a recycled holder never keeps text from an earlier product.
         */
        override fun bind(companyProduct: CompanyProduct, position: Int) {
            name.text = companyProduct.productName
            salePrice.text = companyProduct.salePrice
            contact.text = companyProduct.contact
            state.text = companyProduct.saleState
        }
    }

    private var cachedViews: HashMap<Any, Any>? = null

    fun clearViewCache() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * The keys written here must match the ones read in requestData, or that call would get
         * the default values back.
         */
        fun newInstance(cid: Long, isTeam: Int): FragmentProduct {
            val fragmentProduct = FragmentProduct()
            val bundle = Bundle()
            bundle.putLong("cid", cid)
            bundle.putInt("isTeam", isTeam)
            fragmentProduct.arguments = bundle
            return fragmentProduct
        }
    }
}
