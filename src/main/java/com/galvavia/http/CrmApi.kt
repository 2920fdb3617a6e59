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
import com.galvavia.display.IRateStatsDisplayable
import com.galvavia.display.IRobotBaseDisplayable
import com.galvavia.display.IRobotDisplayable
import com.galvavia.model.salescat.AuditCount
import com.galvavia.model.salescat.RobotDetail
import com.galvavia.model.salescat.SalesRobotStatistic
import com.galvavia.support.SupportHelper.MpApiUrls
import com.galvavia.capsule.MarketFilterOptions
import com.galvavia.display.IRobotPendingDisplayable
import com.galvavia.display.IRobotTaskDisplayable
import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.display.ITaskPendingDisplayable
import com.galvavia.display.IIntentionDisplayable
import com.galvavia.model.salescat.CustomerDetail
import com.galvavia.model.salescat.ImportResult
import com.galvavia.model.salescat.TaskTrack
import org.json.JSONObject
import com.galvavia.display.IContentPushDisplayable
import com.galvavia.display.IArticleVisitorDisplayable
import com.galvavia.display.IDirectedMessageDisplayable
import com.galvavia.display.IRecommendDisplayable
import com.galvavia.display.INumberPoolSearchResultDisplayable
import com.galvavia.display.INoticeDisplayable
import com.galvavia.bean.BatchResult
import com.galvavia.bean.GuestRef
import com.galvavia.bean.InteractionStats
import com.galvavia.bean.TrackedCard
import com.galvavia.bean.params.SearchWechatFilter
import com.galvavia.display.ICardPairDisplayable
import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.display.IMessageDisplayable
import com.galvavia.display.INumberPoolDisplayable
import com.galvavia.display.IReminderDisplayable
import com.galvavia.display.ISystemNotificationDisplayable
import com.galvavia.display.ITimeRangeDisplayable
import com.galvavia.display.ITimedItemDisplayable
import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.display.InteractionSource
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.model.Reigon.IndustryCity
import com.galvavia.model.company.CompanyProfile
import com.galvavia.model.stats.StatsOverview

/**
 * The app's calls to its servers. Each call signs its parameters (CommonParams), posts them to a
 * MainApiUrls or MpApiUrls address through the shared ApiClient, and hands the parsed answer, or
 * the server's error, to its callback on the calling thread.
 */
class CrmApi private constructor() {
    /**
     * Read on every use, so each call goes through whatever ApiClient.getInstance() returns then.
     * This class holds no client of its own.
     */
    private val client: ApiClient
        get() = ApiClient.getInstance()

    /**
     * A fresh set for every call. The put chains mutate it, so a shared one would carry one call's
     * fields into the next.
     */
    private fun params(): CommonParams = CommonParams.create()

    /** The answer's data, parsed, goes to the callback; a failed answer gives its error. */
    private fun <T> request(url: String, params: RequestParams, parser: ResponseParser<T>, callback: ResponseCallback<T>) {
        client.requestAsyncParsed(url, params, parser, callback)
    }

    /** Calls whose answer's data is a list, read item by item by an ObjectParser. */
    private fun <T> requestList(url: String, params: RequestParams, parser: ObjectParser<T>, callback: ResponseCallback<List<T>>) {
        // The ObjectParser gets the whole answer text and picks the list out itself.
        request(url, params, ResponseParser<List<T>> { parser.parseList(it) }, callback)
    }

    /** Calls whose answer's data is one page of a list, {"total": n, "data": [...]}, read into the PagedList. */
    private fun <T> requestPage(url: String, params: RequestParams, list: PagedList<T>, callback: ResponseCallback<PagedList<T>>) {
        // The list passed in is filled in place and is itself what the callback gets, so every
        // call must bring a new one. Sharing one would let two answers write into the same page.
        // Only the answer's "data" object is read; optJSONObject gives null when it is missing or
        // not an object.
        request(url, params, ResponseParser<PagedList<T>> { list.apply { fromJson(JSONObject(it).optJSONObject("data")) } }, callback)
    }

    /** A page whose items are each read by parseItem. */
    private fun <T> requestPage(url: String, params: RequestParams, callback: ResponseCallback<PagedList<T>>, parseItem: (JSONObject) -> T) {
        requestPage(url, params, object : PagedList<T>() {
            // Inside this override, parseItem(json) names the enclosing function's parameter, not
            // this member. A local outranks a member of the same name, so the call forwards to the
            // caller's lambda instead of recursing.
            override fun parseItem(json: JSONObject): T = parseItem(json)
        }, callback)
    }

    /** Calls whose answer is a list model ({"data": [...]}), read whole by the model. */
    private fun <T : BaseItem> requestModel(url: String, params: RequestParams, model: T, callback: ResponseCallback<T>) {
        // Unlike requestPage, the model reads the whole answer, not its "data" object. That is why
        // models such as BaseListModel, whose JSON holds "data" itself, come through here. The
        // model is filled in place and returned, so each call passes a new one.
        request(url, params, ResponseParser<T> { model.apply { fromJson(JSONObject(it)) } }, callback)
    }

    /** Calls whose answer carries nothing to read: the listener hears that it is done. */
    private fun request(url: String, params: RequestParams, listener: RequestListener) {
        // The answer's body is not read. The same listener hears both the finish and the error.
        client.requestAsync(url, params, NoOpResponseHandlerAa(listener, listener))
    }

    // Account

    /** Logs in: the token, profile and departments the server sends become the current User. */
    fun login(account: String, password: String, callback: ResponseCallback<User>) {
        // The token and profile in "data" become the current User through User.login.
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
            // The elvis covers both a thrown IOException and a null answer from requestString.
            // Either way the offset stays as it was.
            null
        } ?: return
        val data = try {
            JSONObject(answer).optJSONObject("data")
        } catch (e: org.json.JSONException) {
            null
        }
        // optLong gives 0 for a missing key. The has() check keeps that 0 from reaching
        // setTimeOffset.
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
        // ensurePassword goes as given. Its match with the new password is not checked here.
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
        // A null id leaves the key out instead of sending an empty value. Both ids may go at once.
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

    /** The recording config of the phone's brand (where it keeps its call recordings), which RegexUpdateHandler keeps and announces. */
    fun updatePhoneRegex(listener: RequestListener) {
        // The answer must be kept, so this goes straight to requestAsync with RegexUpdateHandler,
        // not through the no-op handler. Build.BRAND is this device's brand, so the config fetched
        // fits the phone the app runs on.
        client.requestAsync(MainApiUrls.phoneBrandRegexUrl, params().put("brand", android.os.Build.BRAND), RegexUpdateHandler(listener, listener))
    }

    /** The departments and staff as a tree under the company; DepartmentParser keeps it (AppSettings.department). */
    fun getDepartments(callback: ResponseCallback<Department?>) {
        request(MainApiUrls.departmentEmployeeAllUrl, params(), DepartmentParser(), callback)
    }

    // Customers, their contacts and follow-ups

    /** My customers whose name, contact or phone holds the keyword (type 2: for a reminder). */
    fun searchCustomers(keyword: String, type: Int, page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // type 2 asks for customers to set a reminder on. The keyword goes as given.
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
        // A new model each call: requestModel fills it in place and hands it to the callback.
        requestModel(MainApiUrls.productListUrl, params(), object : BaseListModel<Goods>() {}, callback)
    }

    /** A customer's details. */
    fun getCompanyInfo(cid: Long, isTeam: Int, callback: ResponseCallback<CompanyDetail>) {
        // getJSONObject throws when "data" is missing or not an object. Such an answer makes the
        // parser throw rather than yield an empty CompanyDetail.
        request(MainApiUrls.customerDetailUrl, params().put("cid", cid).put("isTeam", isTeam),
            ResponseParser<CompanyDetail> { CompanyDetail().apply { fromJson(JSONObject(it).getJSONObject("data")) } }, callback)
    }

    /** The customer fields the company shows, with their titles. */
    fun getCompanyList(callback: ResponseCallback<BaseListModel<CompanyColumn>>) {
        // A new model each call, filled in place from the whole answer.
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
        // getJSONObject throws on a missing "data". FollowUpRecord is never built from null.
        request(MainApiUrls.followDetailUrl, params().put("id", id).put("isTeam", isTeam),
            ResponseParser<FollowUpRecord> { FollowUpRecord(JSONObject(it).getJSONObject("data")) }, callback)
    }

    /** Saves the edits of a follow-up. */
    fun submitCustomer(record: Submition, listener: RequestListener) {
        // The whole record goes as one JSON string under "data".
        request(MainApiUrls.followEditUrl, params().put("data", record.toJsonString()), listener)
    }

    /** My calls, newest first. */
    fun listContactRecords(page: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        // The cast is unchecked: generics are erased at run time, so nothing checks it here. An
        // item that is not an IContactRecordDisplayable fails only where it is used as one.
        @Suppress("UNCHECKED_CAST")
        requestPage(MainApiUrls.trendLastFollowContactUrl, params().put("page", page),
            RecentCallContactParser2() as PagedList<IContactRecordDisplayable>, callback)
    }

    /** A colleague's follow-ups, by follow state and sort. */
    fun listRecentCalls(employeeId: Long, page: Int, filter: SearchFilter, callback: ResponseCallback<PagedList<RecentCallContact>>) {
        // The filter's states go as their codes.
        requestPage(MainApiUrls.teamFollowLogUrl, params().put("employeeId", employeeId).put("page", page)
            .put("followState", filter.followState.code).put("sort", filter.sort.code),
            callback) { RecentCallContact().apply { fromJson(it) } }
    }

    /** The colleagues a customer can be handed to. */
    fun getEmployeeList(callback: ResponseCallback<PagedList<StaffMember>>) {
        // No page is sent, unlike the other paged calls here.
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
        // The keys must already be joined by ","; the string is sent as is.
        request(MainApiUrls.recycleCustomerPublicRecoverUrl, params().put("uniqueKeys", uniqueKeys), listener)
    }

    /** Deletes the customers of the recycle bin for good. */
    fun unarchiveCustomer(uniqueKeys: String, listener: RequestListener) {
        request(MainApiUrls.recycleCustomerPublicDeleteUrl, params().put("uniqueKeys", uniqueKeys), listener)
    }

    // Enterprise data (the big-data host) and imports

    /** The enterprises that the filter's keyword, area, industry and the rest find, a page at a time. */
    fun searchEnterprises(page: Int, filter: SearchFilter2, callback: ResponseCallback<PagedList<IEnterpriseItemDisplayable>>) {
        // A null keyword is sent as "", so "keyword" is always present. The filter goes as one
        // JSON string.
        requestPage(MainApiUrls.searchUrl, params().put("page", page).put("keyword", filter.keyword ?: "")
            .put("filter", filter.toJsonString()),
            callback) { BigDataBean(it) }
    }

    /** How many enterprises and phones the data holds, and what changed today. */
    fun getDashboard(callback: ResponseCallback<ContactStats>) {
        // getJSONObject throws on a missing "data", so ContactStats never gets null.
        request(MainApiUrls.statsUrl, params(),
            ResponseParser<ContactStats> { ContactStats(JSONObject(it).getJSONObject("data")) }, callback)
    }

    /** Imports the enterprises (ids joined by ",") into the public pool (type 2), or also claims them as mine (type 1). */
    fun importCustomers(cids: String, keyword: String?, type: Int, listener: RequestListener) {
        // A null keyword is sent as "" so the key is always present.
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
        // Either id may be null, or member itself. Missing ones are left out, and both may be sent
        // together.
        member?.employeeId?.let { params.put("employeeId", it) }
        member?.departmentId?.let { params.put("departmentId", it) }
        request(MainApiUrls.eyeOfGodUrl, params,
            ResponseParser<CompanyStats> { CompanyStats(JSONObject(it).getJSONObject("data")) }, callback)
    }

    // Customer groups

    /** My customer groups, each with its customer count. */
    fun getCustomerOptions(callback: ResponseCallback<PagedList<Statistic>>) {
        // No page is sent: all groups are expected in one answer.
        requestPage(MainApiUrls.customerGroupsUrl, params(), callback) { Statistic().apply { fromJson(it) } }
    }

    fun addGroup(name: String, listener: RequestListener) {
        request(MainApiUrls.groupAddUrl, params().put("name", name), listener)
    }

    // Robots and their statistics (RobotHomeActivity, RobotListActivity, RobotOverviewActivity)

    /** The robots to pick from (RobotListActivity), of an employee or a department when one is given. */
    fun getIdleRobots(employeeId: Long? = null, departmentId: Long? = null, callback: ResponseCallback<List<IRobotBaseDisplayable>>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        @Suppress("UNCHECKED_CAST")
        requestList(MpApiUrls.robotIdleV2Url, params, RobotListParser() as ObjectParser<IRobotBaseDisplayable>, callback)
    }

    /** A page of the robots, by status code and sort, of an employee or a department when one is given. */
    fun listRobots(page: Int, employeeId: Long?, departmentId: Long?, status: String, sort: String, callback: ResponseCallback<PagedList<IRobotDisplayable>>) {
        // page, status and sort always go. The ids only when set.
        val params = params().put("page", page).put("status", status).put("sort", sort)
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        requestPage(MpApiUrls.robotListUrl, params, RobotDetailFactory(), callback)
    }

    /** A robot's details (its socket id among them), by the robot's identity. */
    fun getRobotDetail(identity: String, callback: ResponseCallback<RobotDetail>) {
        // RobotDetail gets null when the answer has no "data" object.
        request(MainApiUrls.robotDetailUrl, params().put("identity", identity),
            ResponseParser<RobotDetail> { RobotDetail(JSONObject(it).optJSONObject("data")) }, callback)
    }

    /** Hands the robot over to a colleague (RobotHomeActivity's "转移"). */
    fun addMember(robotId: String, employeeId: String, employeeName: String, parentId: String, listener: RequestListener) {
        request(MainApiUrls.robotMoveUrl, params().put("robotId", robotId).put("employeeId", employeeId)
            .put("employeeName", employeeName).put("parentId", parentId), listener)
    }

    /** Disables the robot. */
    fun stopRobot(robotId: String, listener: RequestListener) {
        request(MainApiUrls.robotDisableUrl, params().put("robotId", robotId), listener)
    }

    /** Enables the robot again. */
    fun removeMember(robotId: String, listener: RequestListener) {
        request(MainApiUrls.robotEnableUrl, params().put("robotId", robotId), listener)
    }

    /** Restarts the robot that is connected under the socket id. */
    fun restartSocket(socketId: String, listener: RequestListener) {
        // The address is hostZxmUrl with "/robot/restart" appended as is. A host ending in "/"
        // would give "//".
        request(MainApiUrls.hostZxmUrl + "/robot/restart", params().put("socketId", socketId), listener)
    }

    /** The robots' counts by state, with today's call summary, of an employee or a department when one is given. */
    fun getSalesStatistic(employeeId: Long?, departmentId: Long?, callback: ResponseCallback<SalesRobotStatistic>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        request(MainApiUrls.statRobotUrl, params, SalesRobotStatisticParser(), callback)
    }

    /** The company's robot call summary (calls, connected, intents by type), of an employee or a department when one is given. */
    fun getSalesStatisticMonthly(employeeId: Long?, departmentId: Long?, callback: ResponseCallback<SalesRobotStatistic>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        request(MainApiUrls.statCompanyUrl, params, SalesRobotStatisticReader(), callback)
    }

    /** The speech templates' audit counts (submitted, auditing, passed, rejected), of an employee or a department when one is given. */
    fun getSalesRanking(employeeId: Long?, departmentId: Long?, callback: ResponseCallback<AuditCount>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        request(MainApiUrls.templateStatisticsUrl, params, SalesItemParser(), callback)
    }

    /** Calls, connected, intents, tracked and unread pushes, minutes and fees between two dates (yyyy-MM-dd), of an employee or a department when one is given. */
    fun getWechatStatistics(employeeId: Long?, departmentId: Long?, startDate: String?, endDate: String?, callback: ResponseCallback<IRateStatsDisplayable>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        // The dates are sent as given, without a format check. Null leaves the bound out.
        startDate?.let { params.put("startDate", it) }
        endDate?.let { params.put("endDate", it) }
        request(MpApiUrls.mpEmployeeSummaryUrl, params, DisplayItemParser(), callback)
    }

    // Robots, their call tasks and the inter-cut (AI) tasks, on the zxm host

    /** The call tasks of a colleague or department (else mine), by scene, state and follower. */
    fun listRobotTasks(page: Int, scene: Int?, status: Int?, staff: Long?, employeeId: Long?, departmentId: Long?, callback: ResponseCallback<PagedList<IRobotTaskDisplayable>>) {
        // Only the page always goes. Each other condition is sent only when non-null.
        val params = params().put("page", page)
        scene?.let { params.put("scene", it) }
        status?.let { params.put("status", it) }
        staff?.let { params.put("staff", it) }
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        requestPage(MainApiUrls.taskListUrl, params, SalesCatTaskFactory(), callback)
    }

    /** Starts a call task. */
    fun startTask(taskId: String, listener: RequestListener) {
        request(MainApiUrls.taskStartUrl, params().put("taskId", taskId), listener)
    }

    /** Stops a running call task. */
    fun stopTask(taskId: String, listener: RequestListener) {
        request(MainApiUrls.taskStopUrl, params().put("taskId", taskId), listener)
    }

    /** A task's called numbers, as the filter options narrow and sort them. */
    fun listCalledTasks(page: Int, options: MarketFilterOptions, callback: ResponseCallback<PagedList<ITaskCalledDisplayable>>) {
        // Unlike putMarketFilter, every option here is sent only when it is set, sort and status
        // included.
        val params = params().put("page", page)
        options.task?.let { params.put("task", it) }
        options.scene?.let { params.put("scene", it) }
        options.sort?.let { params.put("sort", it) }
        options.state?.let { params.put("state", it) }
        options.times?.let { params.put("times", it) }
        options.duration?.let { params.put("duration", it) }
        options.tagCount?.let { params.put("tagCount", it) }
        options.status?.let { params.put("status", it) }
        options.limit?.let { params.put("limit", it) }
        options.intention?.let { params.put("intention", it) }
        options.staff?.let { params.put("staff", it) }
        options.deptId?.let { params.put("deptId", it) }
        options.readState?.let { params.put("readState", it) }
        options.startTime?.let { params.put("startTime", it) }
        options.endTime?.let { params.put("endTime", it) }
        requestPage(MainApiUrls.taskCustomerUrl, params, SaleTaskCallFactory(), callback)
    }

    /** The numbers a task has still to call (the answer's data is the whole list). */
    fun getTaskPendingDetail(taskId: String, callback: ResponseCallback<PagedList<ITaskPendingDisplayable>>) {
        // requestModel reads the whole answer, not its "data". No page is sent, so the answer
        // holds the whole queue.
        requestModel(MainApiUrls.taskQueueUrl, params().put("taskId", taskId), SalesContactFactory(), callback)
    }


    /** Cuts a number in to the robot on the socket, to be called with the speech template (an AI task). */
    fun makeCall(socketId: String, phone: String, templateId: String, listener: RequestListener) {
        // The template's id is sent under "scene".
        request(MpApiUrls.aitaskCreateUrl, params().put("socketId", socketId).put("tel", phone).put("scene", templateId), listener)
    }

    /** The inter-cut numbers waiting for their robots (the answer's data is the whole list). */
    fun listPendingRobots(callback: ResponseCallback<PagedList<IRobotPendingDisplayable>>) {
        // Unchecked cast, and requestModel reads the whole answer. The queue comes in one answer
        // with no page parameter.
        @Suppress("UNCHECKED_CAST")
        requestModel(MpApiUrls.aitaskQueueUrl, params(), RobotPendingParser() as PagedList<IRobotPendingDisplayable>, callback)
    }

    /** The numbers already cut in, newest first. */
    fun listContactRecordsPaged(page: Int, callback: ResponseCallback<PagedList<IContactRecordDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestPage(MpApiUrls.aitaskHistoryUrl, params().put("page", page),
            ContactRecordParser() as PagedList<IContactRecordDisplayable>, callback)
    }

    // The customers the robot tasks called (the market's telemarketing list and its playback)

    /** The market filter's conditions as parameters; unset ones are left out. */
    private fun putMarketFilter(params: RequestParams, options: MarketFilterOptions?): RequestParams {
        options ?: return params
        // These six are put without a null check. Only the options below are left out when unset.
        params.put("sort", options.sort).put("task", options.task).put("state", options.state)
            .put("startTime", options.startTime).put("endTime", options.endTime).put("status", options.status)
        options.deptId?.let { params.put("deptId", it) }
        options.staff?.let { params.put("staff", it) }
        options.readState?.let { params.put("readState", it) }
        options.intention?.let { params.put("intention", it) }
        options.duration?.let { params.put("duration", it) }
        options.times?.let { params.put("times", it) }
        options.tagCount?.let { params.put("tagCount", it) }
        options.scene?.let { params.put("scene", it) }
        options.limit?.let { params.put("limit", it) }
        return params
    }


    /** A called customer with its call's transcript; with the list's page and filter, the server also names the next customer. */
    fun getTaskDetail(id: String, page: Int?, options: MarketFilterOptions?, callback: ResponseCallback<CustomerDetail>) {
        // id goes first, then the filter's conditions. page is added only when given, and it is
        // what lets the server name the next customer.
        val params = putMarketFilter(params().put("id", id), options)
        page?.let { params.put("page", it) }
        request(MainApiUrls.taskCustomerInteractionsUrl, params, SalesCatItemParser(), callback)
    }

    /** The follow-up track of a called customer after it was pushed. */
    fun getTaskStatistics(id: String, callback: ResponseCallback<PagedList<TaskTrack>>) {
        // No page is sent: the whole track is read as one page.
        requestPage(MainApiUrls.taskCustomerTrackUrl, params().put("id", id), SalesStatisticFactory(), callback)
    }

    /** Pushes a called customer to an employee (the current user's id claims it); the answer lists the successes and errors. */
    fun getEmployeeTaskStats(id: String, employeeId: Long, callback: ResponseCallback<ImportResult>) {
        request(MainApiUrls.taskCustomerPushUrl, params().put("id", id).put("employeeId", employeeId), SalesCatDetailParser(), callback)
    }

    /** Sets a called customer's intent type (cate). */
    fun updateCategory(id: String, cate: Int, listener: RequestListener) {
        request(MainApiUrls.taskCustomerUpdateUrl, params().put("id", id).put("cate", cate), listener)
    }

    /** A customer's contacts (one page of customerContactsUrl), as a list model. */
    fun getContacts(cid: Long, page: Int, callback: ResponseCallback<BaseListModel<CompanyContact>?>) {
        // The answer's "data" object is read into a new BaseListModel. The anonymous subclass
        // gives a new model each call.
        request(MainApiUrls.customerContactsUrl, params().put("cid", cid).put("page", page), ResponseParser<BaseListModel<CompanyContact>?> {
            object : BaseListModel<CompanyContact>() {}.apply { fromJson(JSONObject(it).optJSONObject("data")) }
        }, callback)
    }

    /** The intention messages about robot-called customers, newest first. */
    fun listIntentions(page: Int, callback: ResponseCallback<PagedList<IIntentionDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestPage(MpApiUrls.mpIntentMsgUrl, params().put("page", page), IntentionParser() as PagedList<IIntentionDisplayable>, callback)
    }

    // WeChat marketing: card fission, moments, content push, a visitor's chats and customer information

    /** Makes an article of the page at the address: the answer's data {"url", "thumb"} gives the article's address and its picture's. */
    fun getUrlInfo(url: String, callback: ResponseCallback<Pair<String, String>>) {
        request(MpApiUrls.mpArticleCreateUrl, params().put("url", url), ResponseParser<Pair<String, String>> { answer ->
            val data = JSONObject(answer).optJSONObject("data")
            // optString gives "" for a missing key, so takeIf turns a missing or empty url into
            // null and no Pair is made. A missing thumb becomes "".
            data?.optString("url")?.takeIf { it.isNotEmpty() }?.let { Pair(it, data.optString("thumb")) }
        }, callback)
    }

    /** Publishes a moment (data: {"content", "photos": [addresses]}); the answer's data {"url"} is the address to share. */
    fun uploadData(data: String, callback: ResponseCallback<String>) {
        request(MpApiUrls.mpMomentsCreateUrl, params().put("data", data), ResponseParser<String> { answer ->
            JSONObject(answer).optJSONObject("data")?.optString("url")?.takeIf { it.isNotEmpty() }
        }, callback)
    }

    /** The pushed articles, newest first, a page at a time. */
    fun listContentPushes(page: Int, callback: ResponseCallback<PagedList<IContentPushDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestPage(MpApiUrls.mpArticleListUrl, params().put("page", page), ContentPushParser() as PagedList<IContentPushDisplayable>, callback)
    }

    /** Deletes the pushed articles (ids joined by ","). */
    fun deleteWechatMessage(ids: String, listener: RequestListener) {
        // The ids must already be joined by ","; the string is sent as is.
        request(MpApiUrls.mpArticleDelUrl, params().put("ids", ids), listener)
    }

    /** The visitors who read an article, a page (of up to 100) at a time. */
    fun listArticleVisitors(id: String, page: Int, callback: ResponseCallback<List<IArticleVisitorDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestList(MpApiUrls.mpArticleGuestsUrl, params().put("id", id).put("page", page),
            ArticleVisitorParser() as ObjectParser<IArticleVisitorDisplayable>, callback)
    }

    /** Pushes a message to the visitors (ids joined by ","). */
    fun sendWechatMessage(content: String, targets: String, listener: RequestListener) {
        // The targets must already be joined by ","; they are not split here.
        request(MpApiUrls.mpPushMsgUrl, params().put("content", content).put("targets", targets), listener)
    }

    /** The chat messages between a visitor and an employee. */
    fun listGuestTags(visitorId: String, employeeId: Long, callback: ResponseCallback<List<IDirectedMessageDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestList(MpApiUrls.mpMsgsUrl, params().put("guest", visitorId).put("employeeId", employeeId),
            NoticeParser() as ObjectParser<IDirectedMessageDisplayable>, callback)
    }

    /** Saves a visitor's customer information (data: {"_id", "entname", "contact", "phone"}). */
    fun submitWechatData(data: String, listener: RequestListener) {
        request(MpApiUrls.mpCustomerUpdateUrl, params().put("data", data), listener)
    }

    // Number pools: searched from the enterprises, saved as pools

    /** The enterprises that the keyword of the filter's search type (extraParams) and its conditions find, a page at a time. */
    fun searchNumberPool(filter: SearchFilter2, callback: ResponseCallback<PagedList<INumberPoolSearchResultDisplayable>>) {
        // filter.pageIndex is the page, and a null keyword is sent as "".
        requestPage(MpApiUrls.simpleUrl, params().put("page", filter.pageIndex).put("keyword", filter.keyword ?: "")
            .put("filter", filter.toJsonString()), SearchResultFactory(), callback)
    }

    /** The enterprises that the recommended words (the filter's companyId, joined by ",") and its conditions find. */
    fun searchNumberPoolRecords(filter: SearchFilter2, callback: ResponseCallback<PagedList<INumberPoolSearchResultDisplayable>>) {
        // The same address and parameters as searchNumberPool. What the server finds is set by the
        // filter's content.
        requestPage(MpApiUrls.simpleUrl, params().put("page", filter.pageIndex).put("keyword", filter.keyword ?: "")
            .put("filter", filter.toJsonString()), SearchResultFactory(), callback)
    }

    /** The words recommended for a typed one. */
    fun getRecommendations(query: String, callback: ResponseCallback<List<IRecommendDisplayable>?>) {
        // The parser may yield null; the callback's type allows it.
        request(MpApiUrls.mltUrl, params().put("query", query),
            ResponseParser<List<IRecommendDisplayable>?> { QuickSearchFactory().parseList(it) }, callback)
    }

    /** Drops the recommendations still being fetched, so that none comes back after the typed word is cleared. */
    fun clearRecommendCache() {
        // Only requests still in flight to mltUrl are cancelled; answers already delivered stay.
        client.cancel(MpApiUrls.mltUrl)
    }

    /** Saves a new number pool (data: {"name", "type", "comment", "employeeName", "queryWord", "query", "queryName"}). */
    fun saveData(data: JSONObject, listener: RequestListener) {
        // The JSONObject is sent as its string form under "data".
        request(MpApiUrls.poolSaveUrl, params().put("data", data.toString()), listener)
    }

    /** Saves a number pool's record again, with its "_id", as edited (its name or comment). */
    fun saveDataBatch(region: JSONObject, listener: RequestListener) {
        // Same address and shape as saveData. The record's "_id" is what sets an edit apart from a
        // new pool.
        request(MpApiUrls.poolSaveUrl, params().put("data", region.toString()), listener)
    }

    /** Deletes a number pool (NumberPoolDetailActivity calls it by this name). */
    fun markArticleRead(id: String, listener: RequestListener) {
        request(MpApiUrls.poolDelUrl, params().put("id", id), listener)
    }

    // The personal screens: notices and the phone white list

    /** One page of the company's notices (the announcements of the board), read by PublishNoticeParser. */
    fun listNotices(page: Int, callback: ResponseCallback<PagedList<INoticeDisplayable>>) {
        @Suppress("UNCHECKED_CAST")
        requestPage(MpApiUrls.remindNoticeListUrl, params().put("page", page), PublishNoticeParser() as PagedList<INoticeDisplayable>, callback)
    }

    /** Adds phones (joined by "###") to the company's white list: WhiteAddActivity calls it by this name. */
    fun sendBatchSms(phones: String, listener: RequestListener) {
        // The phones must already be joined by "###". They are not split or checked here.
        request(MainApiUrls.phoneWhiteAddUrl, params().put("phones", phones), listener)
    }

    // The pending-call list

    fun listAllCustomers(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        requestPage(MainApiUrls.pendingCallsUrl, params().put("page", page), callback) { CallRecord(it) }
    }

    /** Takes the customers (their unique keys, joined by ",") out of the group; group 1 is the pending-call list. */
    fun addCustomerToGroup(uniqueKeys: String, groupId: String, listener: RequestListener) {
        // group 1 is the pending-call list. Other ids name customer groups.
        request(MainApiUrls.groupDeleteSingleUrl, params().put("uniqueKeys", uniqueKeys).put("groupId", groupId), listener)
    }

    /** Empties the pending-call list. */
    fun logout(listener: RequestListener) {
        // "1" is the pending-call list's group id, sent as text.
        request(MainApiUrls.groupCleanUrl, params().put("groupId", "1"), listener)
    }

    /** The next customer of the pending-call list, with its contacts; null data when it is empty. */
    fun nextPendingCall(callback: ResponseCallback<CallTask?>) {
        // An empty list gives null data, and parseModel then yields a null CallTask.
        request(MainApiUrls.pendingCallCustomerUrl, params(),
            ResponseParser<CallTask?> { TaskEmptyRequest().parseModel(it) }, callback)
    }

    // Calls and follow-ups, submitted by the background jobs

    /** Blocks; the server's answer, or null when it could not be had. */
    private fun submit(url: String, payload: String): JSONObject? = try {
        // Null stands for three cases: no answer text, a failed call (IOException) and an answer
        // that is not JSON. A server refusal still parses and comes back as a JSONObject, so the
        // caller reads its code. This blocks, so the jobs call it off the main thread.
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

    // My customers' two lists (FreshFragment, FragmentCustomer) and handing customers to a colleague

    /** My leads: the customers not followed up yet (type 1), a page at a time. */
    fun listFreshCustomers(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // type 1 picks my leads; listFollowedCustomers sends 2 to the same address.
        requestPage(MainApiUrls.potentialsUrl, params().put("type", 1).put("page", page), callback) { CallRecord(it) }
    }

    /** My customers being followed up (type 2), a page at a time. */
    fun listFollowedCustomers(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // type 2 picks the customers being followed up, at the same address as the leads.
        requestPage(MainApiUrls.potentialsUrl, params().put("type", 2).put("page", page), callback) { CallRecord(it) }
    }

    /** Hands my customers (unique keys joined by ",") to the colleague. */
    fun transferCustomers(uniqueKeys: String, employeeId: Long, listener: RequestListener) {
        // The keys must already be joined by ","; the employee's id goes as a number.
        request(MainApiUrls.transferToOtherUrl, params().put("uniqueKeys", uniqueKeys).put("employeeId", employeeId), listener)
    }

    // The start cluster's screens: home, message tab, reminders, customer detail, groups, team, public pool, WeChat cards

    /** The quiet listener of calls whose caller does not wait for the answer. */
    private val ignored = object : RequestListener {
        override fun onFinish() {}
        override fun onError(code: Int, message: String?) {}
    }

    /** My card and its counters on the home screen: "track" (visits) and "ai" (robot calls today). */
    fun getHomeData(callback: ResponseCallback<ICardPairDisplayable>) {
        // A missing "data" hands TrackedCard null.
        request(MpApiUrls.mpHomeUrl, params(),
            ResponseParser<ICardPairDisplayable> { TrackedCard(JSONObject(it).optJSONObject("data")) }, callback)
    }

    /** The home screen's recent messages: card visitors (0), robot-called customers (1) and reminders (2), newest first. */
    fun listMessages(callback: ResponseCallback<List<IMessageDisplayable>>) {
        // Null entries from parseList are dropped, so the callback's list holds none.
        request(MpApiUrls.trendInformationUrl, params(),
            ResponseParser<List<IMessageDisplayable>> { HomeMessageParser().parseList(it).filterNotNull() }, callback)
    }

    /** The unread intention messages and card visits, each with its latest message (MainActivity's badge). */
    fun getVisitorStats(callback: ResponseCallback<Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>>) {
        // The pair is the intention messages first, then the card visits.
        request(MpApiUrls.mpUnreadCountUrl, params(), IntentTrackPairParser(), callback)
    }

    /** The visitors' chat messages not yet answered, with the latest one (MainActivity's badge). */
    fun getWechatOverview(callback: ResponseCallback<ICountedEntryDisplayable>) {
        request(MpApiUrls.mpAiChatUrl, params(), ContactParser(), callback)
    }

    /** My card's visits (CardVisitHistoryActivity), newest first. */
    fun listArticleStats(page: Int, callback: ResponseCallback<PagedList<ITimedItemDisplayable>>) {
        // A new factory per call, filled in place with the page.
        requestPage(MpApiUrls.mpTrackMsgUrl, params().put("page", page), CallRecordFactory(), callback)
    }

    /** The visitors of my card (of a colleague or department when one is picked), as the filter narrows them. */
    fun listWechatCards(member: Member?, options: SearchWechatFilter, callback: ResponseCallback<PagedList<IWechatCardDisplayable>>) {
        // Here the employee goes as "staff" and the department as "deptId", not employeeId and
        // departmentId.
        val params = params().put("filter", options.toJson())
        member?.employeeId?.let { params.put("staff", it) }
        member?.departmentId?.let { params.put("deptId", it) }
        requestPage(MpApiUrls.mpCustomerListUrl, params, WechatCardFactory(), callback)
    }

    /** A visitor of my card with its visits, and (with the list's query) the next visitor; time is when the list was loaded (ms). */
    fun getWechatVisitor(visitorId: String, time: Long, query: String?, callback: ResponseCallback<IWechatVisitorDisplayable>) {
        // time is when the list was loaded, in milliseconds. query is added only when given, and
        // is what lets the server name the next visitor.
        val params = params().put("id", visitorId).put("time", time)
        query?.let { params.put("query", it) }
        request(MpApiUrls.mpCustomerDetailUrl, params, WechatVisitorParser(), callback)
    }

    /** Pushes the visitor (its id) to a colleague as a customer; the answer lists the successes and errors. */
    fun addCustomerToGroup(visitorId: Any, employeeId: Long, callback: ResponseCallback<BatchResult>) {
        // The id may be of any type; toString sends it as text.
        request(MpApiUrls.mpCustomerPushUrl, params().put("id", visitorId.toString()).put("employeeId", employeeId), RecordParser(), callback)
    }

    /** A visitor's reference (its guest, customer and employee), by the visitor's id, for the chat's header. */
    fun removeCustomerFromGroup(id: String?, employeeId: Long, callback: ResponseCallback<ITimeRangeDisplayable>) {
        // A null id is sent as "" so the key is always present.
        request(MpApiUrls.mpCustomerBaseinfoUrl, params().put("id", id ?: "").put("employeeId", employeeId),
            ResponseParser<ITimeRangeDisplayable> { GuestRef(JSONObject(it).optJSONObject("data")) }, callback)
    }

    /** Forwards a chat message to the visitor's mini-program while the visitor is offline. */
    fun sendGuestMessage(guestId: String, content: String, listener: RequestListener?) {
        // With no listener, ignored takes the result, so a failed forward goes unheard.
        request(MpApiUrls.mpPushMsgSingleUrl, params().put("guest", guestId).put("content", content), listener ?: ignored)
    }

    /** Creates an AI call task (data: {"cids", "scene", "sceneName", "robots"}): each enterprise's number is cut in to a robot. */
    fun updateWechatData(data: String, listener: RequestListener) {
        // The same address as makeCall, but the whole task goes as one JSON string under "data".
        request(MpApiUrls.aitaskCreateUrl, params().put("data", data), listener)
    }

    /** The number pools of an employee or a department when one is given, else mine. */
    fun listNumberPools(employeeId: Long?, departmentId: Long?, callback: ResponseCallback<List<INumberPoolDisplayable>>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        // Null entries are dropped, so the callback's list holds none.
        request(MpApiUrls.poolListUrl, params,
            ResponseParser<List<INumberPoolDisplayable>> { NumberPoolParser().parseList(it).filterNotNull() }, callback)
    }

    /** The card's visitor sources and interactions between two dates (yyyy-MM-dd), of an employee or a department when one is given. */
    fun getVisitorRanking(employeeId: Long?, departmentId: Long?, startDate: String?, endDate: String?, callback: ResponseCallback<InteractionSource>) {
        val params = params()
        employeeId?.let { params.put("employeeId", it) }
        departmentId?.let { params.put("departmentId", it) }
        startDate?.let { params.put("startDate", it) }
        endDate?.let { params.put("endDate", it) }
        // A missing "data" becomes an empty JSONObject, so InteractionStats always gets an object.
        // Elsewhere the parsers may be handed null.
        request(MpApiUrls.summaryTaskUrl, params,
            ResponseParser<InteractionSource> { InteractionStats(JSONObject(it).optJSONObject("data") ?: JSONObject()) }, callback)
    }

    // Reminders and system notifications

    /** My reminders, a page at a time (the reminder board). */
    fun listReminders(page: Int, callback: ResponseCallback<PagedList<IReminderDisplayable>>) {
        // A new factory per call, filled in place with the page.
        requestPage(MainApiUrls.remindListsUrl, params().put("page", page), ReminderFactory(), callback)
    }

    /** One reminder, by its id. */
    fun getReminder(reminderId: Long, callback: ResponseCallback<IReminderDisplayable>) {
        request(MainApiUrls.remindDetailUrl, params().put("id", reminderId), ReminderModelParser(), callback)
    }

    /** Marks the reminder done (ReminderActionDialog's save). */
    fun closeFollowUp(id: Long, listener: RequestListener) {
        request(MainApiUrls.remindConfirmUrl, params().put("id", id), listener)
    }

    /** Deletes the reminder (ReminderBoardFragment's delete calls it by this name). */
    fun reopenFollowUp(reminderId: Long, listener: RequestListener) {
        request(MainApiUrls.remindDeleteUrl, params().put("id", reminderId), listener)
    }

    /** The reminders that have come due, as system notifications, a page at a time. */
    fun listSystemNotifications(page: Int, callback: ResponseCallback<PagedList<ISystemNotificationDisplayable>>) {
        // A new factory per call, filled in place with the page.
        requestPage(MpApiUrls.remindListUrl, params().put("page", page), ReminderNoticeFactory(), callback)
    }

    // A customer's detail, my customers and a colleague's

    /** A customer's contacts (of a colleague's customer when isTeam is 1). */
    fun getContactList(cid: Long, isTeam: Int, page: Int, callback: ResponseCallback<PagedList<CompanyContact>>) {
        requestPage(MainApiUrls.customerContactsUrl, params().put("cid", cid).put("isTeam", isTeam).put("page", page),
            callback) { CompanyContact().apply { fromJson(it) } }
    }

    /** A customer's follow-ups, newest first (of a colleague's customer when isTeam is 1). */
    fun getFollowList(cid: Long, isTeam: Int, page: Int, callback: ResponseCallback<PagedList<CompanyProfile>>) {
        // isTeam 1 reads a colleague's customer. Any other value reads mine.
        requestPage(MainApiUrls.customerFollowsUrl, params().put("cid", cid).put("isTeam", isTeam).put("page", page),
            callback) { CompanyProfile(it) }
    }

    /** The industries and areas (provinces with their cities) that the customer filters offer. */
    fun getIndustryCities(callback: ResponseCallback<IndustryCity>) {
        // A missing "data" hands IndustryCity null.
        request(MainApiUrls.customerFiltersUrl, params(),
            ResponseParser<IndustryCity> { IndustryCity(JSONObject(it).optJSONObject("data")) }, callback)
    }

    /** The filter's parameters: its states, industry, area, time, phone filter, sort and keyword. */
    private fun putSearchFilter(params: RequestParams, filter: SearchFilter): RequestParams =
        params.put("filter", filter.toJson()).put("keyword", filter.keyword)

    /** A colleague's customers (the filter's employeeId), by the filter; type and keyword narrow them further. */
    fun listCustomers(page: Int, filter: SearchFilter, type: Int, keyword: String, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The colleague comes from filter.employeeId, not from a parameter of its own.
        val params = putSearchFilter(params().put("page", page).put("employeeId", filter.employeeId), filter)
        // An empty keyword adds nothing. That leaves the "keyword" from putSearchFilter,
        // filter.keyword, as the only one sent.
        if (keyword.isNotEmpty()) params.put("keyword", keyword)
        // type goes last, after the filter and the keyword.
        requestPage(MainApiUrls.teamSalesUrl, params.put("type", type), callback) { CallRecord(it) }
    }

    /** A colleague's calls, by call state and sort. */
    fun searchCallRecords(employeeId: Long, page: Int, filter: SearchFilter, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The colleague's id and page go first, then the filter's fields.
        requestPage(MainApiUrls.teamContactLogUrl, putSearchFilter(params().put("employeeId", employeeId).put("page", page), filter),
            callback) { CallRecord(it) }
    }

    // The public pool

    /** The public pool's customers, by the filter, a page (of pageSize) at a time. */
    fun searchCustomerList(page: Int, pageSize: Int, filter: SearchFilter, callback: ResponseCallback<PagedList<CallRecord>>) {
        // pageSize sets how many customers a page holds.
        requestPage(MainApiUrls.customerPublicListUrl, putSearchFilter(params().put("page", page).put("pageSize", pageSize), filter),
            callback) { CallRecord(it) }
    }

    /**
     * Claims public customers as mine: the unique keys (joined by ","), or with the keys "-1" the
     * first count of the filter's results.
     */
    fun exportCustomers(uniqueKeys: String, status: Int, count: Int, filter: SearchFilter, listener: RequestListener) {
        // With uniqueKeys "-1" the keys are ignored and count picks from the filter's results. For
        // example, "-1" with count 50 claims the first 50 matches. With real keys, count goes
        // along as given.
        request(MainApiUrls.customerPublicReceiveUrl, putSearchFilter(params().put("uniqueKeys", uniqueKeys)
            .put("status", status).put("count", count), filter), listener)
    }

    /** Moves public customers (unique keys joined by ",", or with the keys "-1" the first count of the pool) to its recycle bin. */
    fun listCustomerRecords(uniqueKeys: String, status: Int, count: Int, listener: RequestListener) {
        // With uniqueKeys "-1", count public customers go from the front of the pool, e.g. "-1"
        // and 20 moves the first 20. Unlike exportCustomers, no filter is sent here.
        request(MainApiUrls.deleteCustomerPublicUrl, params().put("uniqueKeys", uniqueKeys).put("status", status)
            .put("count", count), listener)
    }

    /** How many customers the public pool's recycle bin holds (the answer's "total"). */
    fun getCustomerRanking(callback: ResponseCallback<BaseListModel<CallRecord>>) {
        request(MainApiUrls.recycleGetCustomerPublicTotalUrl, params(), ResponseParser<BaseListModel<CallRecord>> {
            // Only the answer's "data" object is read. A missing one gives fromJson null.
            CompanyListModel().apply { fromJson(JSONObject(it).optJSONObject("data")) }
        }, callback)
    }

    /** My call statistics: today, the averages, the company's call targets and the statistics pages. */
    fun getFunnelStats(callback: ResponseCallback<StatsOverview>) {
        request(MainApiUrls.jobStatisticsUrl, params(),
            ResponseParser<StatsOverview> { StatsOverview(JSONObject(it).optJSONObject("data")) }, callback)
    }

    // Customer groups

    fun deleteGroup(groupId: String, listener: RequestListener) {
        request(MainApiUrls.groupDeleteUrl, params().put("groupId", groupId), listener)
    }

    fun updateGroupName(name: String, groupId: String, listener: RequestListener) {
        request(MainApiUrls.groupRenameUrl, params().put("name", name).put("groupId", groupId), listener)
    }

    /** The customers of a group whose name holds companyName (when given), pageSize a page. */
    fun search(page: Int, companyName: String?, pageSize: Int, calledcomp: String, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The group's id goes as "groupId". companyName is added only when given.
        val params = params().put("page", page).put("pageSize", pageSize).put("groupId", calledcomp)
        companyName?.let { params.put("companyName", it) }
        requestPage(MainApiUrls.groupCustomerListUrl, params, callback) { CallRecord(it) }
    }

    /** My customers that are not yet in the group, to add to it. */
    fun listCustomersInGroup(page: Int, groupId: String, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The same address as the customer lists, with groupId and no type: the server then gives
        // the customers not yet in that group.
        requestPage(MainApiUrls.potentialsUrl, params().put("page", page).put("groupId", groupId), callback) { CallRecord(it) }
    }

    /** Puts the customers (unique keys joined by ",") into the group (ChooseGroupCustomerActivity calls it by this name). */
    fun removeCustomerFromGroup(groupId: String, uniqueKeys: String, listener: RequestListener) {
        // The keys must already be joined by ",". They are sent as one string.
        request(MainApiUrls.groupAddAllUrl, params().put("groupId", groupId).put("uniqueKeys", uniqueKeys), listener)
    }

    /** Takes one customer out of the group. */
    fun deleteCustomerFromGroup(key: String, groupId: String, callback: RequestListener) {
        // The single key goes under "uniqueKeys", the same field the batch calls use.
        request(MainApiUrls.groupDeleteSingleUrl, params().put("uniqueKeys", key).put("groupId", groupId), callback)
    }

    companion object {
        /**
         * lazy runs in its default synchronized mode. Threads racing on the first getInstance
         * still share one CrmApi.
         */
        private val shared by lazy { CrmApi() }

        /**
         * Java callers can write CrmApi.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): CrmApi = shared
    }
}
