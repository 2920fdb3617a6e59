/*
 * Turns a JSON response of customer counts into a fixed, ordered list of six TeamStatusItem
 * entries, each pairing a count with a display label. The list is filled only in the constructor,
 * because fromJson does nothing.
 */
package com.galvavia.model.call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.galvavia.http.json.BaseItem;

public class CallRecordList implements BaseItem {

    List<TeamStatusItem> items = new ArrayList<>();

    public CallRecordList(JSONObject response) {
        items.clear();

        // optInt gives 0 when a key is missing or not numeric, so all six entries are always
        // present. The order of the add calls sets the display order: add, receive, follow2,
        // follow4, success, follow3.
        int codeDialed = response.optInt("add");
        items.add(new TeamStatusItem(codeDialed, "新增客户"));

        int codeAccept = response.optInt("receive");
        items.add(new TeamStatusItem(codeAccept, "公海领取"));

        int follow2Code = response.optInt("follow2");
        items.add(new TeamStatusItem(follow2Code, "初访客户"));

        int follow4Code = response.optInt("follow4");
        items.add(new TeamStatusItem(follow4Code, "报价客户"));

        int successCode = response.optInt("success");
        items.add(new TeamStatusItem(successCode, "成交客户"));

        int follow3Code = response.optInt("follow3");
        items.add(new TeamStatusItem(follow3Code, "意向客户"));
    }

    public List<TeamStatusItem> getItems() {
        return items;
    }

    @Override
    public void fromJson(JSONObject json) {

    }
}
