package com.galvavia.http

import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.http.callback3.ResponseParser
import com.galvavia.http.json.JsonParser
import com.galvavia.http.json.ObjectParser
import com.galvavia.http.request.RequestParams
import com.galvavia.model.User
import com.galvavia.model.manager.Department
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
