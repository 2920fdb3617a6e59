/*
 * Shows one enterprise record, handed over in the launching Intent, as a list: a header row with
 * the enterprise details followed by one row per contact. launch stores the item under "data", and
 * the activity reads it back lazily, so the adapter's row count and row contents all come from
 * that one object. Each contact row can start a friend request through ShareHelper or export the
 * contact into the device address book. Export goes through a confirmation sheet whose shown-state
 * is kept in TeleStorage across launches.
 */
package com.galvavia.autotel.ui.mm

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cocosw.bottomsheet.BottomSheet
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.ui.personal.SettingsActivity
import com.galvavia.common.TeleStorage
import com.galvavia.display.IContactBook
import com.galvavia.display.IEnterprise
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.model.User
import com.galvavia.service.message.ContactGroupHandler
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils.hasPermission
import com.galvavia.support.TimeUtils.isPhoneNumber
import com.galvavia.support.TimeUtils.maskString
import com.galvavia.widget.ExpandableTextView
import com.mikepenz.iconics.view.IconicsTextView

import java.io.Serializable

class EnterpriseCardActivity : AtcBaseActivity() {
	/**
	 * Built on the first invite click and bound to this activity.
	 */
	private val mAttendant by lazy { ShareHelper(this) }
	/**
	 * Decoded from the intent on first access; only items started through launch carry the "data"
	 * extra this cast expects.
	 */
	private val mEnterprise by lazy { intent.getSerializableExtra("data") as IEnterpriseItemDisplayable }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_enterprise_card)
		findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
		findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
		// The adapter reads mEnterprise when it first counts items, so the extra is decoded during
		// the first layout.
		findViewById<RecyclerView>(R.id.mRecyclerView).adapter = EnterpriseCardAdapter()
	}

	companion object Launcher {
		fun launch(context: Context, inviteWechatItemDisplayable: IEnterpriseItemDisplayable) {
			context.startActivity(Intent(context, EnterpriseCardActivity::class.java).apply {
				// The interface value must also implement Serializable, or this cast throws
				// ClassCastException.
				putExtra("data", inviteWechatItemDisplayable as Serializable)
			})
		}
	}

	private fun showExportConfirm(book: IContactBook) {
		// Without contact write permission nothing is exported and only an error snack appears.
		if (!hasPermission(this, "android.permission.WRITE_CONTACTS")) {
			resetAndShowErrorSnack(getString(R.string.no_contact_permission))
			return
		}
		val confirm = "export_confirm"
		// The key has three states: absent means the sheet is still in its first rounds, true
		// means the sheet shows without the skip item, and false means the user chose skip, so
		// export runs directly.
		var hasConfirm = TeleStorage.instance.contains(confirm)
		if (!hasConfirm || TeleStorage.instance.getBoolean(confirm, true)) {
			val builder = BottomSheet.Builder(this).title(R.string.export_into_contact_book).titleTextSize(14f)
			if (!hasConfirm) {
				// Counts how often the sheet was shown while the key was absent. Example: on the
				// third showing times is 2, the counter becomes 3 and the key is set to true, but
				// the skip item is still added because 2 < 3. From the fourth call on, hasConfirm
				// is true, so the sheet appears without that item.
				val times = TeleStorage.instance.getInt("export_confirm_show_times", 0)
				TeleStorage.instance.putInteger("export_confirm_show_times", times + 1)
				if (times + 1 >= 3) {
					TeleStorage.instance.putBoolean(confirm, true)
				}
				if (times < 3) {
					builder.sheet(0, android.text.Html.fromHtml(getString(R.string.destroy_alert_fmt, "导入，不再提示")), Gravity.CENTER)
				}
			}
			// These ids match the listener: 0 exports and stores false, 1 only exports, and -1
			// cancels with no action.
			builder.sheet(1, android.text.Html.fromHtml(getString(R.string.confirm_dialog, "导入")), Gravity.CENTER).divider()
					.sheet(-1, android.text.Html.fromHtml(getString(R.string.cancel_dialog)), Gravity.CENTER).listener(
					DialogInterface.OnClickListener { _, which ->
						if (which == 0) {
							exportContact(book)
							// Storing false sends later calls straight to the direct export branch
							// below.
							TeleStorage.instance.putBoolean(confirm, false)
						} else if (which == 1) {
							exportContact(book)
						}
					}).build().show()
		} else {
			exportContact(book)
		}
	}

	private fun exportContact(book: IContactBook) {
		val helper = ContactGroupHandler(this)
		showHUD(getString(R.string.exporting_into_contact))
		// Builds a one-element array; the contact's department is sent under the customerName key.
		val array = org.json.JSONArray()
		array.put(org.json.JSONObject().apply {
			this.put("name", book.name)
			this.put("phone", book.phone)
			this.put("customerName", book.department)
		})
		// The callback replaces the exporting HUD; a null failure message falls back to the
		// generic failure string.
		helper.addContacts(array) { success, message ->
			if (success) {
				showHudWithStatus(getString(R.string.export_contact_success))
			} else {
				showInfoHud(message ?: getString(R.string.export_contact_failure))
			}
		}
	}

	inner class EnterpriseCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * Any other view type, including the default from super, becomes a contact row.
		 */
		private val headerViewType = 1

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return when (viewType) {
				headerViewType -> EnterpriseContactHeader(parent)
				else -> EnterpriseContactViewHolder(parent)
			}
		}

		override fun getItemViewType(position: Int): Int {
			return if (position == 0) {
				headerViewType
			} else {
				super.getItemViewType(position)
			}
		}

		override fun getItemCount(): Int {
			// One extra slot for the header at position 0.
			return mEnterprise.count + 1
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is EnterpriseContactHeader) {
				holder.bind(mEnterprise.enterprise)
			} else if (holder is EnterpriseContactViewHolder) {
				// Shifted by one because position 0 is the header; contacts must hold at least
				// count entries.
				holder.bindContact(mEnterprise.contacts[position - 1])
			}
		}
	}

	inner class EnterpriseContactHeader(group: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.layout_enterprise_card_header, group, false)) {
		private val iStateView by lazy { itemView.findViewById<SuperTextView>(R.id.mEnterpriseItemState) }

		fun bind(enterprise: IEnterprise) {
			// Strips anything between angle brackets, e.g. "<em>Acme</em> Ltd" becomes "Acme Ltd".
			itemView.findViewById<TextView>(R.id.mEnterpriseItemName).text = enterprise.name.replace("<[^>]*>".toRegex(), "")
			iStateView.text = enterprise.logo
			itemView.findViewById<TextView>(R.id.mEnterpriseLegalPerson).text = enterprise.industry
			itemView.findViewById<TextView>(R.id.mEnterpriseRegisteredCapital).text = enterprise.address
			itemView.findViewById<TextView>(R.id.mEnterpriseRegistrationDate).text = enterprise.contact
			itemView.findViewById<ExpandableTextView>(R.id.mEnterpriseScopeExpandable).setText(Html.fromHtml(getString(R.string.enterprise_scope_fmt, enterprise.scale)))
		}
	}

	inner class EnterpriseContactViewHolder(group: ViewGroup) : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_enterprise_contact, group, false)) {
		private val nameView = itemView.findViewById<TextView>(R.id.item_enterprise_contact_name)
		private val phoneView = itemView.findViewById<TextView>(R.id.item_enterprise_contact_phone)
		private val inviteSendView = itemView.findViewById<IconicsTextView>(R.id.item_enterprise_contact_invite_send)
		private val exportView = itemView.findViewById<IconicsTextView>(R.id.item_enterprise_contact_export)

		fun bindContact(data: IContactBook) {
			// The label is numbered from adapterPosition, not from the contact data, so because of
			// the header the first contact shows 1.
			nameView.text = getString(R.string.enterprise_member_fmt, adapterPosition)
			// The phone goes through maskString only when the current user holds that permission
			// bit.
			phoneView.text = if (User.getInstance().hasPermission(0x80000000L)) maskString(data.phone) else data.phone
			if (isPhoneNumber(data.phone)) {
				inviteSendView.visibility = View.VISIBLE
				inviteSendView.setOnClickListener {
					it.trackClick()
					// When tryAddFriend returns false, a snack with a settings action appears; its
					// text depends on the WeChat accessibility setting.
					if (!mAttendant.tryAddFriend(data.phone)) {
						val message = if (!SupportHelper.AppSettings.isWechatAccessibility) {
							getString(R.string.open_add_wechat_friend_switch)
						} else getString(R.string.open_wechat_accessibility_switch)
						snackErrorAction(message, button = getString(R.string.settings), action = {
							SettingsActivity.ensureAccessibilityEnabled(mContext)
						}, duration = 15000)
					}
				}
			} else {
				// INVISIBLE keeps the button's space, so rows stay aligned.
				inviteSendView.visibility = View.INVISIBLE
			}
			// Export is wired on every row, whether or not the phone passed isPhoneNumber.
			exportView.setOnClickListener {
				it.trackClick()
				showExportConfirm(data)
			}
		}
	}
}
