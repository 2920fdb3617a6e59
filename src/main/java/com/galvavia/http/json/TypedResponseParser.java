/*
 * Fills a BaseItem model from a JSON envelope and returns it. A "data" object goes to fromJson,
 * and a "data" array goes to onArray when the model is a JsonArrayCallback. The model comes from
 * the constructor or is created once by reflection, then kept in a field, so every later parse
 * refills and returns that same instance. The success flag is recorded but does not stop filling.
 */
package com.galvavia.http.json;

import com.galvavia.http.callback3.ResponseParser;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型参数的泛型结果集解析
 */

public abstract class TypedResponseParser<T extends BaseItem> implements ResponseParser {

    private boolean success;
    private String error;
    private T model;

    @Override
    public Object parse(String response) {
        return parseModel(response);
    }

    public TypedResponseParser(){}

    public TypedResponseParser(T model) {
        this.model = model;
    }
    public T parseModel(String data){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject==null){return null;}
        success = jsonObject.optBoolean("success");
        error = jsonObject.optString("error");
        if(model==null){
            model = createModel();
        }
        // This is false when no model could be created, so null is returned.
        if(model instanceof BaseItem){
            JSONObject dataObject = getData(jsonObject);
            if(dataObject!=null){
                model.fromJson(dataObject);
            }else if(jsonObject.optJSONArray("data")!=null && model instanceof JsonArrayCallback){
                ((JsonArrayCallback)model).onArray(jsonObject.optJSONArray("data"));
            }
        }
        return model;
    }

    protected JSONObject getData(JSONObject jsonObject) {
        return jsonObject.optJSONObject("data");
    }

    /**
     * create model object
     */
    private T createModel() {
        Class<T> clazz = getModelClass();
        if(clazz!=null) {
            try {
                // Needs an accessible no-arg constructor; on any failure the error is printed and
                // null is returned.
                return clazz.newInstance();
            } catch (Exception e) {e.printStackTrace();}
        }
        return null;
    }

    /**
     * get parameterized class type
     * @return reflected class type
     */
    private Class<T> getModelClass() {
        // The direct superclass must carry type arguments and the first is used, for example class
        // UserParser extends TypedResponseParser<User> yields User; otherwise no model is created.
        if (!(getClass().getGenericSuperclass() instanceof ParameterizedType)) {
            return null;
        }
        Class<T> clazz = (Class<T>)((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        return clazz;
    }
}
