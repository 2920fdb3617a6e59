/*
 * Parses an envelope whose "data" is a JSON array into a List of T, calling parseItem once per
 * element.
 */
package com.galvavia.http.json;

import com.galvavia.http.callback3.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应数据为一个数组的解析
 */
public abstract class ObjectParser<T> implements ResponseParser{

    /**
     * Returns the List as Object because the raw ResponseParser interface is implemented.
     */
    @Override
    public Object parse(String response){
        return parseList(response);
    }

    public List<T> parseList(String data){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON and success=false both return null, while success with no data array
        // returns an empty list, so failure is distinct from having no items.
        if(jsonObject==null){return null;}
        boolean success = jsonObject.optBoolean("success");
        if(success){
            List<T> list = new ArrayList<>();
            final JSONArray dataArray = getDataArray(jsonObject);
            if (dataArray!=null){
                final int size = dataArray.length();
                for(int i=0;i<size;i++){
                    T t = parseItem(dataArray.opt(i));
                    // Rejected items are dropped: for data [a, b, c] with b rejected, the list is
                    // [a, c].
                    if(t!=null){
                        list.add(t);
                    }
                }
            }
            return list;
        }else{
            return null;
        }
    }

    /**
     * get data array of response
     */
    protected JSONArray getDataArray(JSONObject jsonObject) {
        return jsonObject.optJSONArray("data");
    }

    /**
     * parse single List item;
     */
    protected abstract T parseItem(Object item);
}
