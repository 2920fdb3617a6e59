/*
 * Converts the "call" object of a statistics response into nine TeamStatusItem entries, one per
 * call outcome key (call5 through call12, then call16), each paired with a fixed label. The
 * constructor and fromJson read the same keys in the same order with the same labels, so both
 * paths give the same list. fromJson clears the list first, so calling it again replaces the
 * entries rather than appending.
 */
package com.galvavia.model.call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.galvavia.http.json.BaseItem;

public class CallSummary implements BaseItem {

    /**
     * Entries appear in the order of the add calls, and getItems hands out this same list object.
     */
    List<TeamStatusItem> items = new ArrayList<>();

    /**
     * The response must be non-null because optInt is called on it directly. An absent key gives a
     * count of 0 but still adds its entry.
     */
    public CallSummary(JSONObject response) {
        items.clear();

        int codeDialed = response.optInt("call5");
        items.add(new TeamStatusItem(codeDialed, "已接听"));

        int busyCode = response.optInt("call6");
        items.add(new TeamStatusItem(busyCode, "客户正忙"));

        int followCode = response.optInt("call7");
        items.add(new TeamStatusItem(followCode, "下次再打"));

        int rejectCode = response.optInt("call8");
        items.add(new TeamStatusItem(rejectCode, "拒绝沟通"));

        int notConnected = response.optInt("call9");
        items.add(new TeamStatusItem(notConnected, "电话拒接"));

        int invalid = response.optInt("call10");
        items.add(new TeamStatusItem(invalid, "电话未接"));

        int wrongCode = response.optInt("call11");
        items.add(new TeamStatusItem(wrongCode, "信息错误"));

        int idleCode = response.optInt("call12");
        items.add(new TeamStatusItem(idleCode, "号码空号"));

        // Keys call13 to call15 are not read; the ninth entry comes from call16.
        int offCode = response.optInt("call16");
        items.add(new TeamStatusItem(offCode, "停机关机"));
    }

    @Override
    public void fromJson(JSONObject response) {
        // Clearing first keeps the list at exactly nine entries after repeated calls.
        items.clear();

        int codeDialed = response.optInt("call5");
        items.add(new TeamStatusItem(codeDialed, "已接听"));

        int busyCode = response.optInt("call6");
        items.add(new TeamStatusItem(busyCode, "客户正忙"));

        int followCode = response.optInt("call7");
        items.add(new TeamStatusItem(followCode, "下次再打"));

        int rejectCode = response.optInt("call8");
        items.add(new TeamStatusItem(rejectCode, "拒绝沟通"));

        int notConnected = response.optInt("call9");
        items.add(new TeamStatusItem(notConnected, "电话拒接"));

        int hangUp = response.optInt("call10");
        items.add(new TeamStatusItem(hangUp, "电话未接"));

        int idleCode = response.optInt("call11");
        items.add(new TeamStatusItem(idleCode, "信息错误"));

        int invalid = response.optInt("call12");
        items.add(new TeamStatusItem(invalid, "号码空号"));

        int offCode = response.optInt("call16");
        items.add(new TeamStatusItem(offCode, "停机关机"));
    }

    /**
     * Returns the live list, so a later fromJson changes what an earlier caller holds.
     */
    public List<TeamStatusItem> getItems() {
        return items;
    }
}
