package com.galvavia.http.json;

import com.galvavia.http.callback3.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析
 * <p>
 * 单一的Json数据进行解析
 * 如下为响应结果数据
 * <pre>
 *     #返回结果一
 *     { success : true , data :{} }
 *     #返回结果二
 *     { success : false , error : "Error message" }
 * </pre>
 * 上述结果中如果success为true，则表示数据获取成功。该成功标志是解析的关键，其中通过{@code checkSuccess(JSONObject)}
 * 对该标志进行判断，最终结果中通过对data的解析将结果返回给客户端
 * </p>
 * <p>
 *     基本实现类：<br>
 *      {@link JsonParser} 主要用于对json格式数据进行解析<br>
 * </p>
 */

public abstract class SingleParser<T> implements ResponseParser<T> {

    /**
     * Malformed text and a false checkSuccess both return null. A null from parseData looks the
     * same to ParserResponseCallback.
     */
    @Override
    public T parse(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject==null){return null;}
        // getDataObject is consulted only after the success check, so it never runs for failed
        // responses.
        if(checkSuccess(jsonObject)){
            return parseData(getDataObject(jsonObject));
        }else{
            return null;
        }
    }

    protected abstract T parseData(JSONObject dataObject);

    protected abstract JSONObject getDataObject(JSONObject jsonObject);

    /**
     * 检查是否成功
     * <pre>
     *     {
     *     "success" : true
     *     }
     * </pre>
     *     成功的标志
     */
    protected abstract boolean checkSuccess(JSONObject jsonObject);

}
