/*
 * Base for paged JSON responses: fromJson reads total and fills items from the "data" array, or
 * else from an array found by searching nested objects. Subclasses supply parseItem and may
 * override getDataArray and parseExtra.
 */
package com.galvavia.model.paging

import com.galvavia.http.json.BaseItem
import org.json.JSONArray
import org.json.JSONObject

abstract class PagedList<T>(private val allowEmpty : Boolean = true) : BaseItem{

    var total : Int = 0
        private set

    private var count : Int = 0


    /**
     * Nothing here clears this list, so each call to fromJson appends to what earlier calls added.
     */
    val items : ArrayList<T> = ArrayList()

    override fun fromJson(json: JSONObject?) {
        if(json == null)return
        this.total = json.optInt("total")
        this.count = json.optInt("count")

        val dataArray:JSONArray? = getDataArray(json)
        // For {"total":5,"data":{"list":[...]}} there is no "data" array, so the "data" object is
        // searched; when neither exists, the whole root is searched.
        if(dataArray == null){
            val rootObj = json.optJSONObject("data")
            if(rootObj == null){
                parseNested(json)
            }else{
                parseNested(rootObj)
            }
        }else{
            val length = dataArray.length()
            for(idx in 0 until length){
                val jsonObj = dataArray.optJSONObject(idx)?:continue
                parseItem(jsonObj)?.let { items.add(it) }
            }
        }
    }

    // Walks nested objects until an array whose items can be parsed is found
    private fun parseNested(obj: JSONObject){
        for(entry in obj.keys()){
            val rawObj = obj.opt(entry)
            when(rawObj){
                is JSONArray ->{
                    val parsed = parseArray(rawObj)
                    // This breaks only the loop at the current level, so an accepted array found
                    // inside a deeper object does not stop the outer search.
                    if(parsed)break
                }
                is JSONObject ->{
                    parseNested(rawObj)
                }
                else->{

                }
            }
        }
    }

    // Returns false when the array is missing or its first item is not recognised
    private fun parseArray(dataArray : JSONArray?) : Boolean{
        if(dataArray == null)return false

        val length = dataArray.length()
        for(idx in 0 until length){
            val jsonObj = dataArray.optJSONObject(idx)?:continue
            // The default parseExtra returns null, so a nested array whose first element is an
            // object adds nothing unless a subclass overrides it.
            if(idx == 0 && parseExtra(jsonObj) == null) return false
            parseItem(jsonObj)?.let { items.add(it) }
        }
        return true


    }

    protected open fun getDataArray(rootJson: JSONObject):JSONArray? = rootJson.optJSONArray("data")

    protected abstract fun parseItem(json: JSONObject):T?

    protected open fun parseExtra(json: JSONObject):T? = null
}
