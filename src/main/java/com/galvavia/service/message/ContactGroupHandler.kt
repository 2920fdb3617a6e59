package com.galvavia.service.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import com.galvavia.model.LocalContact
import kotlin.concurrent.thread

/**
 * The app's own group in the phone's contacts: the ContactsContract group titled [GROUP_TITLE],
 * read through the ContentResolver. The import screens leave that group out ([isInGroup]) and
 * read the members of a group with [loadContacts]; the settings count its members
 * ([countGroupMembers]) and delete it with them ([deleteGroup]); the export actions add contacts
 * to it ([addContacts]).
 */
class ContactGroupHandler(context: Context) {

    /**
     * The contacts provider is reached only through this resolver; the other methods here take no
     * context.
     */
    private val resolver = context.contentResolver

    /** Whether the group of this row id is the app's own group. */
    fun isInGroup(groupId: Int): Boolean {
        // Matching both id and title means a group with this id but another title gives false. A
        // null cursor also gives false.
        val cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, arrayOf(ContactsContract.Groups._ID),
                ContactsContract.Groups._ID + " = ? AND " + ContactsContract.Groups.TITLE + " = ?",
                arrayOf(groupId.toString(), GROUP_TITLE), null) ?: return false
        // True when at least one row matched.
        return cursor.use { it.moveToFirst() }
    }

    /**
     * The members of the group of this row id, one entry a phone number (as stored) with the
     * contact's id, name, email, company (displayName), department, job and address (remark), the
     * same form as the contacts screen's rows. Members without a number are left out, so phone is
     * never null. Empty when the group has none or the contacts cannot be read.
     */
    fun loadContacts(context: Context, groupId: Int): ArrayList<LocalContact> {
        val contacts = arrayListOf<LocalContact>()
        val contentResolver = context.contentResolver
        // A linked set drops a contact listed twice in the group and keeps the order in which its
        // rows came.
        val contactIds = linkedSetOf<String>()
        contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.CONTACT_ID),
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?",
                arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId.toString()), null)?.use {
            // Rows with a null contact id are skipped.
            while (it.moveToNext()) it.getString(0)?.let { id -> contactIds.add(id) }
        }
        contactIds.forEach { contactId ->
            val phones = arrayListOf<String>()
            // Collects one contact's fields from all of its data rows. A later email, address or
            // organization row overwrites an earlier one, while every phone row is kept.
            val details = LocalContact().apply { id = contactId }
            contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    arrayOf(ContactsContract.Data.MIMETYPE, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1,
                            ContactsContract.CommonDataKinds.Organization.TITLE, ContactsContract.CommonDataKinds.Organization.DEPARTMENT),
                    ContactsContract.Data.CONTACT_ID + " = ?", arrayOf(contactId), null)?.use {
                while (it.moveToNext()) {
                    // The name comes from the first row that has one.
                    if (details.name == null) details.name = it.getString(1)
                    // DATA1 holds the number, email address, formatted address or company,
                    // depending on the row's mimetype.
                    val data = it.getString(2)
                    when (it.getString(0)) {
                        // Empty numbers are skipped, so a contact without a number adds no entry.
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> if (!data.isNullOrEmpty()) phones.add(data)
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> details.email = data
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> details.remark = data
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                            details.displayName = data
                            details.job = it.getString(3)
                            details.department = it.getString(4)
                        }
                    }
                }
            }
            // There is one entry per number. A contact with two numbers gives two entries that
            // share all the other fields.
            phones.forEach { number ->
                contacts.add(LocalContact().apply {
                    id = details.id
                    name = details.name
                    phone = number
                    email = details.email
                    remark = details.remark
                    displayName = details.displayName
                    job = details.job
                    department = details.department
                })
            }
        }
        return contacts
    }

    /** How many contacts the app's own group holds (0 when there is none or it cannot be read). */
    fun countGroupMembers(): Int = groupIds().flatMap { memberIds(it) }.distinct().size

    /**
     * Deletes the app's own group with the contacts in it, off the main thread; onDone then runs on
     * the main thread.
     */
    fun deleteGroup(onDone: () -> Unit) {
        // A new thread runs on each call, so the provider deletes stay off the main thread.
        thread {
            // Every group with the title is removed, not only the first. Each member is deleted as
            // a whole contact through RawContacts, not just taken out of the group.
            groupIds().forEach { groupId ->
                memberIds(groupId).forEach { contactId ->
                    resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                            ContactsContract.RawContacts.CONTACT_ID + " = ?", arrayOf(contactId))
                }
                // The group row goes only after its members, because memberIds finds them through
                // it.
                resolver.delete(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID + " = ?", arrayOf(groupId))
            }
            // onDone is posted even when no group or member was found.
            Handler(Looper.getMainLooper()).post(onDone)
        }
    }

    /**
     * Adds each entry of [contacts] (objects with name, phone and customerName) to the phone's
     * contacts, in the app's own group (made when missing), with customerName as the company; off
     * the main thread. onDone then runs on the main thread with whether all were added and, on
     * failure, the reason.
     */
    fun addContacts(contacts: org.json.JSONArray, onDone: (Boolean, String?) -> Unit) {
        thread {
            val error = try {
                // The first group with the title is reused. Otherwise a group is inserted and its
                // id is taken from the last segment of the returned uri; a null uri throws and
                // becomes the error.
                val groupId = groupIds().firstOrNull() ?: resolver.insert(ContactsContract.Groups.CONTENT_URI,
                        android.content.ContentValues().apply { put(ContactsContract.Groups.TITLE, GROUP_TITLE) })!!.lastPathSegment!!
                // Each entry gets its own raw contact. An exception partway through leaves the
                // contacts already added in place.
                for (i in 0 until contacts.length()) {
                    val item = contacts.getJSONObject(i)
                    // Empty values make a bare raw contact, and the data rows below attach to it.
                    val rawId = android.content.ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI,
                            android.content.ContentValues())!!)
                    // Inserts one data row of the given mimetype on the raw contact just made.
                    fun data(mimeType: String, vararg values: Pair<String, String>) {
                        resolver.insert(ContactsContract.Data.CONTENT_URI, android.content.ContentValues().apply {
                            put(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                            put(ContactsContract.Data.MIMETYPE, mimeType)
                            values.forEach { put(it.first, it.second) }
                        })
                    }
                    data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME to item.optString("name"))
                    data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER to item.optString("phone"))
                    data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Organization.COMPANY to item.optString("customerName"))
                    data(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID to groupId)
                }
                // null means every entry was added.
                null
            } catch (e: Exception) {
                // The reason is the exception's message, or its description when there is no
                // message.
                e.message ?: e.toString()
            }
            // Called on the main thread, whether the adding succeeded or failed.
            Handler(Looper.getMainLooper()).post { onDone(error == null, error) }
        }
    }

    /** The row ids of the groups titled [GROUP_TITLE]. */
    private fun groupIds(): List<String> {
        val ids = arrayListOf<String>()
        resolver.query(ContactsContract.Groups.CONTENT_URI, arrayOf(ContactsContract.Groups._ID),
                ContactsContract.Groups.TITLE + " = ?", arrayOf(GROUP_TITLE), null)?.use {
            // Rows with a null id are skipped.
            while (it.moveToNext()) it.getString(0)?.let { id -> ids.add(id) }
        }
        return ids
    }

    /** The contact ids of the members of the group of this row id. */
    private fun memberIds(groupId: String): List<String> {
        val ids = arrayListOf<String>()
        resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.CONTACT_ID),
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ?",
                arrayOf(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId), null)?.use {
            while (it.moveToNext()) it.getString(0)?.let { id -> ids.add(id) }
        }
        return ids
    }

    /**
     * Groups are found by their title alone, so changing the title loses track of the groups
     * already made.
     */
    companion object {
        /** The title of the app's own group. */
        const val GROUP_TITLE = "AutoTel"
    }
}
