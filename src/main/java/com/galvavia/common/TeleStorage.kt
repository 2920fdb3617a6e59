/*
 * Persists app data in AppPreferences, writing strings, numbers and booleans directly and any
 * other object as Base64 text of its Java serialization. The typed accessors for the user,
 * customer types, recent searches, import map and search key map all go through putObject and
 * getObject. The last two build their keys from the current User. Null values delete a key rather
 * than store null, and empty keys are ignored. One shared instance is reached through the
 * companion.
 */
package com.galvavia.common

import android.content.Context
import android.text.TextUtils
import android.util.Base64

import com.galvavia.model.User
import com.galvavia.model.salescat.IntentCustomerType

import net.grandcentrix.tray.AppPreferences

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class TeleStorage {

    /**
     * Built on first access, and it needs BaseApplication.getInstance() to be set by then.
     */
    private val preferencesLazy = lazy { AppPreferences(BaseApplication.getInstance() as Context) }

    /**
     * Stored as a serialized object under "user". Assigning null deletes the key. Reading returns
     * null when nothing is stored or it cannot be deserialized.
     */
    var user: User?
        get() = getObject("user", null)
        set(user) {
            putObject("user", user)
        }

    fun setCustomerTypes(type: List<IntentCustomerType>) {
        putObject("customer_type", type)
    }

    fun getCustomerTypes(): ArrayList<IntentCustomerType>? {
        return getObject("customer_type", null)
    }

    fun setRecentSearches(type: List<String>) {
        putObject("recent_search", type)
    }

    fun getRecentSearches(): ArrayList<String>? {
        return getObject("recent_search", null)
    }

    fun getImportTel(): HashMap<String, String>? {
        // The key is the current user's name followed directly by "import_Tel", so the name "ana"
        // gives "anaimport_Tel" and each user keeps a separate map.
        return getObject(User.getInstance().name + "import_Tel", null)
    }

    fun setImportTel(type: HashMap<String, String>) {
        putObject(User.getInstance().name + "import_Tel", type)
    }

    fun setSearchKeyMap(type: HashMap<String, Int>) {
        // The key is prefixed with the current user's id, so id 7 gives "7search_key_map". The
        // setter and getter must build it the same way.
        putObject("${User.getInstance().id}search_key_map", type)
    }

    fun getSearchKeyMap(): HashMap<String, Int>? {
        return getObject("${User.getInstance().id}search_key_map", null)
    }

    fun remove(key: String) {
        if(!TextUtils.isEmpty(key))
            preferences.remove(key)
    }

    /**
     * A null value deletes the key instead of storing null, and an empty key does nothing.
     * Returning this lets calls chain. The other put methods follow the same rule.
     */
    fun putString(key: String, value: String?): TeleStorage {
        if(!TextUtils.isEmpty(key)){
            value?.let {
                preferences.put(key, it)
            }?: remove(key)
        }
        return this
    }

    fun getString(key: String, defValue: String?): String? {
        return preferences.getString(key, defValue)
    }

    fun <T: Serializable> putList(key: String, value: List<T>){
        // Always serializes an ArrayList, because getList and the typed getters read the value
        // back as an ArrayList.
        putObject(key, when (value) {
            is ArrayList<*> -> value
            else -> ArrayList(value)
        })
    }

    fun<T: Serializable> getList(key: String): ArrayList<T>? {
        return getObject(key, null)
    }

    fun putLong(key: String, value: Long?): TeleStorage {
        if(!TextUtils.isEmpty(key)){
            value?.let {
                preferences.put(key, it)
            }?: remove(key)
        }
        return this
    }

    fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    fun putInteger(key: String, value: Int?): TeleStorage {
        if(!TextUtils.isEmpty(key)){
            value?.let {
                preferences.put(key, it)
            }?: remove(key)
        }
        return this
    }

    fun contains(key: String): Boolean{
        return preferences.contains(key)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean?): TeleStorage {
        if(!TextUtils.isEmpty(key)){
            value?.let {
                preferences.put(key, it)
            }?: remove(key)
        }
        return this
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    private fun putObject(key: String, `object`: Any?) {

        // Empty keys are dropped silently, and a null object removes the key.
        if (TextUtils.isEmpty(key)) {
            return
        } else if (`object` === null) {
            preferences.remove(key)
            return
        }
        try {
            //Serialisable
            val byteArrayOutputStream = ByteArrayOutputStream()
            ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                objectOutputStream.writeObject(`object`)
                val bytedObject = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
                // The serialized bytes are kept as Base64 text so that binary data fits a string
                // preference.
                preferences.put(key, String(bytedObject))
            }
        } catch (e: IOException) {
            // On a write failure the error is only printed, and any earlier value under the key
            // stays.
            e.printStackTrace()
        }
    }

    private fun <T : Any> getObject(key: String, defValue: T?): T? {
        if (TextUtils.isEmpty(key)) {
            return null
        }
        // A missing key yields defValue, whereas an empty key yields null whatever the default.
        val stored = preferences.getString(key, null) ?: return defValue
        val bytedObject = Base64.decode(stored, Base64.DEFAULT)
        return try {
            ObjectInputStream(ByteArrayInputStream(bytedObject)).use { stream ->
                stream.readObject() as? T
            }
        } catch (e: Exception) {
            // Any exception while reading is printed and turned into null, not into defValue.
            e.printStackTrace()
            null
        }
    }

    private val preferences: AppPreferences
        get() = preferencesLazy.value

    private object SingletonHolder {
        @JvmField
        val storageInstance = TeleStorage()
    }

    companion object {

        /**
         * Resolves the single TeleStorage held in SingletonHolder on the first read of instance.
         */
        private val instanceLazy = lazy { SingletonHolder.storageInstance }

        @JvmStatic
        val instance: TeleStorage
            get() = instanceLazy.value
    }
}
