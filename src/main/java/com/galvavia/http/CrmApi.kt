package com.galvavia.http

import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.http.callback3.ResponseParser
import com.galvavia.http.json.BaseItem
import com.galvavia.http.json.JsonParser
import com.galvavia.http.json.ObjectParser
import com.galvavia.http.request.RequestParams
import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.model.ContactStats
import com.galvavia.model.BigDataBean
import com.galvavia.model.FollowUpRecord
import com.galvavia.model.LocalContact
import com.galvavia.model.SearchFilter2
import com.galvavia.model.Statistic
import com.galvavia.model.stats.CompanyStats
import com.galvavia.model.Goods
import com.galvavia.model.RecentCallContact
import com.galvavia.model.SearchFilter
import com.galvavia.model.User
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.company.CallRecord
import com.galvavia.model.company.CompanyColumn
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.company.CompanyDetail
import com.galvavia.model.company.CompanyProduct
import com.galvavia.model.manager.StaffMember
import com.galvavia.model.paging.PagedList
import com.galvavia.model.task.CallTask
import com.galvavia.model.manager.Department
import com.galvavia.model.manager.Member
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.model.task.CallRecordSubmit
import com.galvavia.model.task.Submition
import com.galvavia.support.SupportHelper.MainApiUrls
import org.json.JSONObject

/**
 * The app's calls to its servers. Each call signs its parameters (CommonParams), posts them to a
 * MainApiUrls or MpApiUrls address through the shared ApiClient, and hands the parsed answer, or
 * the server's error, to its callback on the calling thread.
 */
class CrmApi private constructor() {
    private val client: ApiClient
        get() = ApiClient.getInstance()

    private fun params(): CommonParams = CommonParams.create()

    /** The answer's data, parsed, goes to the callback; a failed answer gives its error. */
    private fun <T> request(url: String, params: RequestParams, parser: ResponseParser<T>, callback: ResponseCallback<T>) {
        client.requestAsyncParsed(url, params, parser, callback)
    }

    /** Calls whose answer's data is a list, read item by item by an ObjectParser. */
    private fun <T> requestList(url: String, params: RequestParams, parser: ObjectParser<T>, callback: ResponseCallback<List<T>>) {
        request(url, params, ResponseParser<List<T>> { parser.parseList(it) }, callback)
    }

    /** Calls whose answer's data is one page of a list, {"total": n, "data": [...]}, read into the PagedList. */
    private fun <T> requestPage(url: String, params: RequestParams, list: PagedList<T>, callback: ResponseCallback<PagedList<T>>) {
        request(url, params, ResponseParser<PagedList<T>> { list.apply { fromJson(JSONObject(it).optJSONObject("data")) } }, callback)
    }

    /** A page whose items are each read by parseItem. */
    private fun <T> requestPage(url: String, params: RequestParams, callback: ResponseCallback<PagedList<T>>, parseItem: (JSONObject) -> T) {
        requestPage(url, params, object : PagedList<T>() {
            override fun parseItem(json: JSONObject): T = parseItem(json)
        }, callback)
    }

    /** Calls whose answer is a list model ({"data": [...]}), read whole by the model. */
    private fun <T : BaseItem> requestModel(url: String, params: RequestParams, model: T, callback: ResponseCallback<T>) {
        request(url, params, ResponseParser<T> { model.apply { fromJson(JSONObject(it)) } }, callback)
    }

    /** Calls whose answer carries nothing to read: the listener hears that it is done. */
    private fun request(url: String, params: RequestParams, listener: RequestListener) {
        client.requestAsync(url, params, NoOpResponseHandlerAa(listener, listener))
    }

    // Account

    /** Logs in: the token, profile and departments the server sends become the current User. */
    fun login(account: String, password: String, callback: ResponseCallback<User>) {
        request(MainApiUrls.loginUrl, params().put("username", account).put("password", password),
            object : JsonParser<User>() {
                override fun parseData(dataObject: JSONObject?): User = User.login(dataObject)
            }, callback)
    }

    /** Reloads the current user's profile. */
    fun getProfile(callback: ResponseCallback<User>) {
        request(MainApiUrls.employeeInfoUrl, params(), UserParser(), callback)
    }

    /**
     * Keeps the request clock in step with the server's (CommonParams.setTimeOffset). It blocks, so
     * it runs off the main thread; a failed call changes nothing.
     */
    fun refreshSession() {
        val answer = try {
            client.requestString(MainApiUrls.syncTimeUrl, params())
        } catch (e: java.io.IOException) {
            null
        } ?: return
        val data = try {
            JSONObject(answer).optJSONObject("data")
        } catch (e: org.json.JSONException) {
            null
        }
        if (data != null && data.has("time")) {
            CommonParams.setTimeOffset(data.optLong("time"))
        }
    }

    /** Has the server text a verification code to the phone. */
    fun sendSmsCode(phone: String, listener: RequestListener) {
        request(MainApiUrls.sendRegisterCodeUrl, params().put("phone", phone), listener)
    }

    /** Sets a new password with the code the server texted. */
    fun resetPassword(phone: String, code: String, password: String, listener: RequestListener) {
        request(MainApiUrls.forgetPasswordUrl,
            params().put("phone", phone).put("code", code).put("password", password), listener)
    }

    fun changePassword(oldPassword: String, newPassword: String, ensurePassword: String, listener: RequestListener) {
        request(MainApiUrls.changePasswordUrl,
            params().put("oldPassword", oldPassword).put("password", newPassword)
                .put("ensurePassword", ensurePassword), listener)
    }

    /** Records the uploaded head icon's path as the user's. */
    fun updateAvatar(avatar: String, listener: RequestListener) {
        request(MainApiUrls.changeAvatarUrl, params().put("headIcon", avatar), listener)
    }

    // The company's settings that the app keeps (ShareHelper, DepartmentLoader)

    /** The speech templates, of an employee or a department when one is given. */
    fun getSpeechTemplates(employeeId: Long?, departmentId: Long?, callback: ResponseCallback<List<SpeechTemplate>>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        requestList(MainApiUrls.scriptTemplateUrl, params, SpeechTemplateParser(), callback)
    }

    /** The intent types that customers are sorted into. */
    fun getIntentCustomerTypes(callback: ResponseCallback<List<IntentCustomerType>>) {
        requestList(MainApiUrls.scriptIntentTypeUrl, params(), IntentCustomerParser(), callback)
    }

    /** The phones on the company's white list (WhiteListActivity lists them under this name). */
    fun getTemplates(callback: ResponseCallback<List<String>>) {
        requestList(MainApiUrls.phoneWhiteListUrl, params(), StringResponseParser(), callback)
    }

    /** The departments and staff as a tree under the company; DepartmentParser keeps it (AppSettings.department). */
    fun getDepartments(callback: ResponseCallback<Department?>) {
        request(MainApiUrls.departmentEmployeeAllUrl, params(), DepartmentParser(), callback)
    }

    // Customers, their contacts and follow-ups

    /** My customers whose name, contact or phone holds the keyword (type 2: for a reminder). */
    fun searchCustomers(keyword: String, type: Int, page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        requestPage(MainApiUrls.customerSearchUrl, params().put("keyword", keyword).put("type", type).put("page", page),
            callback) { CallRecord(it) }
    }

    fun addCustomer(name: String, otherPhone: String, phone: String, contactState: String, contact: String, listener: RequestListener) {
        request(MainApiUrls.customerAddUrl, params().put("companyName", name).put("otherPhone", otherPhone)
            .put("phone", phone).put("state", contactState).put("contact", contact), listener)
    }

    /** Turns the call record of a dial into my customer, with the product it is about. */
    fun addFollowUp(followId: String, phone: String, contact: String, name: String, productId: String, listener: RequestListener) {
        request(MainApiUrls.turnCustomerByDialUrl, params().put("followId", followId).put("phone", phone)
            .put("contact", contact).put("companyName", name).put("productId", productId), listener)
    }

    /** The company's products, which a customer or follow-up is linked to. */
    fun getCustomerStatistics(callback: ResponseCallback<BaseListModel<Goods>>) {
        requestModel(MainApiUrls.productListUrl, params(), object : BaseListModel<Goods>() {}, callback)
    }

    /** A customer's details. */
    fun getCompanyInfo(cid: Long, isTeam: Int, callback: ResponseCallback<CompanyDetail>) {
        request(MainApiUrls.customerDetailUrl, params().put("cid", cid).put("isTeam", isTeam),
            ResponseParser<CompanyDetail> { CompanyDetail().apply { fromJson(JSONObject(it).getJSONObject("data")) } }, callback)
    }

    /** The customer fields the company shows, with their titles. */
    fun getCompanyList(callback: ResponseCallback<BaseListModel<CompanyColumn>>) {
        requestModel(MainApiUrls.fieldListUrl, params(), object : BaseListModel<CompanyColumn>() {}, callback)
    }

    /** The products linked to a customer. */
    fun getCompanyMembers(cid: Long, isTeam: Int, page: Int, callback: ResponseCallback<PagedList<CompanyProduct>>) {
        requestPage(MainApiUrls.relatedProductInfoUrl, params().put("cid", cid).put("isTeam", isTeam).put("page", page),
            callback) { CompanyProduct().apply { fromJson(it) } }
    }

    fun addContact(uniqueKey: String, phone: String, name: String, listener: RequestListener) {
        request(MainApiUrls.contactsEditUrl, params().put("uniqueKey", uniqueKey).put("tel", phone).put("name", name), listener)
    }

    /** A customer's contacts. */
    fun listCompanyContactsPaged(cid: Long, page: Int, callback: ResponseCallback<PagedList<CompanyContact>>) {
        requestPage(MainApiUrls.customerContactsUrl, params().put("cid", cid).put("page", page),
            callback) { CompanyContact().apply { fromJson(it) } }
    }

    /** A reminder of a customer's contact at a time (in seconds). */
    fun addFollowRecord(time: Long, cid: Long, contactId: Long, content: String, remark: String, listener: RequestListener) {
        request(MainApiUrls.remindAddUrl, params().put("time", time).put("cid", cid).put("contactId", contactId)
            .put("content", content).put("remark", remark), listener)
    }

    fun getFollowDetail(id: Long, isTeam: Int, callback: ResponseCallback<FollowUpRecord>) {
        request(MainApiUrls.followDetailUrl, params().put("id", id).put("isTeam", isTeam),
            ResponseParser<FollowUpRecord> { FollowUpRecord(JSONObject(it).getJSONObject("data")) }, callback)
    }

    /** Saves the edits of a follow-up. */
    fun submitCustomer(record: Submition, listener: RequestListener) {
        request(MainApiUrls.followEditUrl, params().put("data", record.toJsonString()), listener)
    }

    /** My calls, newest first. */
    fun listContactRecords(page: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestPage(MainApiUrls.trendLastFollowContactUrl, params().put("page", page),
            RecentCallContactParser2() as PagedList<IContactRecordDisplayable>, callback)
    }

    /** A colleague's follow-ups, by follow state and sort. */
    fun listRecentCalls(employeeId: Long, page: Int, filter: SearchFilter, callback: ResponseCallback<PagedList<RecentCallContact>>) {
        requestPage(MainApiUrls.teamFollowLogUrl, params().put("employeeId", employeeId).put("page", page)
            .put("followState", filter.followState.code).put("sort", filter.sort.code),
            callback) { RecentCallContact().apply { fromJson(it) } }
    }

    /** The colleagues a customer can be handed to. */
    fun getEmployeeList(callback: ResponseCallback<PagedList<StaffMember>>) {
        requestPage(MainApiUrls.relationEmployeeUrl, params(), callback) { StaffMember(it) }
    }

    // The public pool's recycle bin

    /** The recycle bin's customers whose name holds the keyword. */
    fun searchCustomersByKeyword(keyword: String, page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        requestPage(MainApiUrls.customerPublicRecycleListUrl, params().put("keyword", keyword).put("page", page),
            callback) { CallRecord(it) }
    }

    /** Puts the customers (unique keys joined by ",") of the recycle bin back into the public pool. */
    fun archiveCustomer(uniqueKeys: String, listener: RequestListener) {
        request(MainApiUrls.recycleCustomerPublicRecoverUrl, params().put("uniqueKeys", uniqueKeys), listener)
    }

    /** Deletes the customers of the recycle bin for good. */
    fun unarchiveCustomer(uniqueKeys: String, listener: RequestListener) {
        request(MainApiUrls.recycleCustomerPublicDeleteUrl, params().put("uniqueKeys", uniqueKeys), listener)
    }

    // Enterprise data (the big-data host) and imports

    /** The enterprises that the filter's keyword, area, industry and the rest find, a page at a time. */
    fun searchEnterprises(page: Int, filter: SearchFilter2, callback: ResponseCallback<PagedList<IEnterpriseItemDisplayable>>) {
        requestPage(MainApiUrls.searchUrl, params().put("page", page).put("keyword", filter.keyword ?: "")
            .put("filter", filter.toJsonString()),
            callback) { BigDataBean(it) }
    }

    /** How many enterprises and phones the data holds, and what changed today. */
    fun getDashboard(callback: ResponseCallback<ContactStats>) {
        request(MainApiUrls.statsUrl, params(),
            ResponseParser<ContactStats> { ContactStats(JSONObject(it).getJSONObject("data")) }, callback)
    }

    /** Imports the enterprises (ids joined by ",") into the public pool (type 2), or also claims them as mine (type 1). */
    fun importCustomers(cids: String, keyword: String?, type: Int, listener: RequestListener) {
        request(MainApiUrls.importByCidUrl, params().put("cids", cids).put("keyword", keyword ?: "").put("type", type), listener)
    }

    /** Imports phone contacts (a JSON array) as customers; the answer lists the ones refused. */
    fun uploadContacts(contacts: String, callback: ResponseCallback<List<LocalContact>>) {
        request(MainApiUrls.mobileCustomerAddUrl, params().put("data", contacts), ResponseParser<List<LocalContact>> { answer ->
            JSONObject(answer).optJSONArray("data")?.let { fails -> (0 until fails.length()).map { LocalContact(fails.getJSONObject(it)) } }
                ?: emptyList()
        }, callback)
    }

    /** The company's call totals and each employee's: of a department or colleague when one is given, else of all. */
    fun fetchTopWatcher(member: Member?, callback: ResponseCallback<CompanyStats>) {
        val params = params()
        member?.employeeId?.let { params.put("employeeId", it) }
        member?.departmentId?.let { params.put("departmentId", it) }
        request(MainApiUrls.eyeOfGodUrl, params,
            ResponseParser<CompanyStats> { CompanyStats(JSONObject(it).getJSONObject("data")) }, callback)
    }

    // Customer groups

    /** My customer groups, each with its customer count. */
    fun getCustomerOptions(callback: ResponseCallback<PagedList<Statistic>>) {
        requestPage(MainApiUrls.customerGroupsUrl, params(), callback) { Statistic().apply { fromJson(it) } }
    }

    fun addGroup(name: String, listener: RequestListener) {
        request(MainApiUrls.groupAddUrl, params().put("name", name), listener)
    }

    // The pending-call list

    fun listAllCustomers(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        requestPage(MainApiUrls.pendingCallsUrl, params().put("page", page), callback) { CallRecord(it) }
    }

    /** Takes the customers (their unique keys, joined by ",") out of the group; group 1 is the pending-call list. */
    fun addCustomerToGroup(uniqueKeys: String, groupId: String, listener: RequestListener) {
        request(MainApiUrls.groupDeleteSingleUrl, params().put("uniqueKeys", uniqueKeys).put("groupId", groupId), listener)
    }

    /** Empties the pending-call list. */
    fun logout(listener: RequestListener) {
        request(MainApiUrls.groupCleanUrl, params().put("groupId", "1"), listener)
    }

    /** The next customer of the pending-call list, with its contacts; null data when it is empty. */
    fun nextPendingCall(callback: ResponseCallback<CallTask?>) {
        request(MainApiUrls.pendingCallCustomerUrl, params(),
            ResponseParser<CallTask?> { TaskEmptyRequest().parseModel(it) }, callback)
    }

    // Calls and follow-ups, submitted by the background jobs

    /** Blocks; the server's answer, or null when it could not be had. */
    private fun submit(url: String, payload: String): JSONObject? = try {
        client.requestString(url, params().put("data", payload))?.let { JSONObject(it) }
    } catch (e: java.io.IOException) {
        null
    } catch (e: org.json.JSONException) {
        null
    }

    /** A follow-up with its call (FollowSubmitJob). */
    fun submitCustomerSync(submission: Submition): JSONObject? =
        submit(MainApiUrls.followSaveUrl, submission.toJsonString())

    /** A call made from the dial pad (DialSubmitJob). */
    fun submitCallRecord(submission: Submition): JSONObject? =
        submit(MainApiUrls.dialFollowSaveUrl, submission.toJsonString())

    /** Later facts of a call already submitted, e.g. its recording (UpdateFollowRecordJob). */
    fun updateCustomerSync(callRecord: CallRecordSubmit): JSONObject? =
        submit(MainApiUrls.followEditUrl, callRecord.toJsonString())

    companion object {
        private val shared by lazy { CrmApi() }

        @JvmStatic
        fun getInstance(): CrmApi = shared
    }
}
