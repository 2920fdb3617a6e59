/*
 * Parses one called-contact record from JSON in fromJson and presents it through
 * ITaskCalledDisplayable. fromJson must run before the getters. It always creates the nested Robot
 * and TaskInfo, both of which accept a null object; it turns "tags" into a list and maps the
 * "state" code to a ContactState. Several interface methods read differently named fields: getName
 * returns the company name, getNumber the task name, getCallStatus the times count and
 * getRetryCount the parsed category.
 */
package com.galvavia.model.salescat;

import com.galvavia.display.ITaskCalledDisplayable;
import com.galvavia.model.type.ContactState;
import com.galvavia.support.DurationFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleTaskCallDetail implements ITaskCalledDisplayable,Serializable {
    private String addTime;
    private boolean readState;
    private TaskInfo task;
    private String category;
    private String callId;
    private int times;
    private double feeMins;
    private int status;
    private double employeeId;
    private int duration;
    private ArrayList<String> tags;
    private Robot robot;
    private double totalCalls;
    private String startTime;
    private String url;
    private int trackQty;
    private double pushState;
    private double companyId;
    private String entName;
    private String name;
    private double scene;
    private ContactState state;
    private String tel;


    @Override
    public void fromJson(JSONObject json){
        feeMins = json.optDouble("feeMins");
        // The Robot constructor accepts null, so robot is set even without a "robot" key.
        robot = new Robot(json.optJSONObject("robot"));
        status = json.optInt("status");
        employeeId = json.optDouble("employeeId");

        // "tags" may be an array or a single value. An array adds each element as a string;
        // otherwise the one value is added. A missing key still adds one entry, the "" that
        // optString returns.
        tags = new ArrayList<>();
        JSONArray tsa = json.optJSONArray("tags");
        if(tsa!=null){
            int len = tsa.length();
            for(int i=0;i<len;i++){
                String tag = tsa.optString(i);
                if(tag!=null){
                    tags.add(tag);
                }
            }
        }else{
            String tag = json.optString("tags");
            if(tag!=null){
                tags.add(tag);
            }
        }


        url = json.optString("url");
        totalCalls = json.optDouble("tc");
        tel = json.optString("tel");
        duration = json.optInt("duration");
        trackQty = json.optInt("trackQty");
        callId = json.optString("_id");
        pushState = json.optDouble("pushState");
        companyId = json.optDouble("companyId");
        entName = json.optString("entname");
        name = json.optString("name");
        // TaskInfo accepts null, so task is always set after this and getNumber can use it;
        // without a "task" object the name is "".
        task = new TaskInfo(json.optJSONObject("task"));
        addTime = json.optString("addTime");
        times = json.optInt("times");
        startTime = json.optString("startTime");
        category = json.optString("cate");
        scene = json.optDouble("scene");

        // A missing "state" gives "", which is compared against each code.
        String stateStr = json.optString("state");
        for(ContactState state:ContactState.values()){
            if(stateStr.equals(state.getCode())){
                this.state = state;
                break;
            }
        }
        // The fallback applies only while state is still null. On a second fromJson call, an
        // unmatched code keeps the earlier state.
        if(state == null){
            state = ContactState.ContactStateAll;
        }
        // Any nonzero readState counts as read.
        readState = json.optInt("readState")!=0?true:false;
    }

    @Override
    public String getName() {
        return entName;
    }

    @Override
    public String getNumber() {
        // The outer class may read the nested class's private field directly.
        return task.taskName;
    }

    @Override
    public int getCallStatus() {
        return times;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getRetryCount() {
        // A missing or non-numeric category gives 0, as optInt does for the other counts.
        try {
            return Integer.parseInt(category);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public long getStartTime() {
        // Converts addTime, not startTime, into milliseconds.
        return DurationFormatter.parseIsoToMillis(addTime);
    }

    @Override
    public ContactState getState() {
        return state;
    }

    @Override
    public Object getKey() {
        return getCallId();
    }
    /**
     * Task id and name nested in a call record; only the outer class can construct it.
     */
    public static class TaskInfo implements Serializable{
        private String taskId;
        /**
         * This default of "" stays when the JSON object is null.
         */
        private String taskName = "";
        private TaskInfo(JSONObject json){
            if(json == null) return;
            taskId = json.optString("_id");
            taskName = json.optString("name");

        }

        public String getTaskName() {
            return taskName;
        }
    }

    public String getCategory() {
        return category;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same duration value as getDuration, returned as an int.
     */
    public int getDuration3() {
        return duration;
    }

    public String getEntName() {
        return entName;
    }

    public TaskInfo getTask() {
        return task;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getTimes() {
        return times;
    }

    public String getCallId() {
        return callId;
    }

    public boolean isReadState() {
        return readState;
    }

}
