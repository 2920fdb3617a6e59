package com.galvavia.model.salescat;

import com.galvavia.display.ITaskCalledDisplayable;
import com.galvavia.model.type.ContactState;
import com.galvavia.support.DurationFormatter;

import org.json.a;
import org.json.b;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A single call record. Fields are set only by fromJson, so getters that dereference task or parse
 * category need fromJson to have run first.
 */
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
    public void fromJson(b json){
        feeMins = json.m("feeMins");
        // Robot accepts null, so a missing "robot" gives a Robot with null fields rather than a
        // null field.
        robot = new Robot(json.p("robot"));
        status = json.n("status");
        employeeId = json.m("employeeId");

        // A fresh list on every call. "tags" may be an array, whose null entries are dropped, or a
        // single value stored as a one-element list.
        tags = new ArrayList<>();
        a tsa = json.o("tags");
        if(tsa!=null){
            int len = tsa.a();
            for(int i=0;i<len;i++){
                String tag = tsa.k(i);
                if(tag!=null){
                    tags.add(tag);
                }
            }
        }else{
            String tag = json.r("tags");
            if(tag!=null){
                tags.add(tag);
            }
        }


        url = json.r("url");
        totalCalls = json.m("tc");
        tel = json.r("tel");
        duration = json.n("duration");
        trackQty = json.n("trackQty");
        callId = json.r("_id");
        pushState = json.m("pushState");
        companyId = json.m("companyId");
        entName = json.r("entname");
        name = json.r("name");
        // TaskInfo accepts null, leaving taskName "" and taskId null.
        task = new TaskInfo(json.p("task"));
        addTime = json.r("addTime");
        times = json.n("times");
        startTime = json.r("startTime");
        category = json.r("cate");
        scene = json.m("scene");

        // An unknown code falls back to ContactStateAll, so a state is always set after fromJson.
        String stateStr = json.r("state");
        for(ContactState state:ContactState.values()){
            if(stateStr.equals(state.getCode())){
                this.state = state;
                break;
            }
        }
        if(state == null){
            state = ContactState.ContactStateAll;
        }
        // Any nonzero "readState" counts as read.
        readState = json.n("readState")!=0?true:false;
    }

    @Override
    public String getName() {
        return entName;
    }

    @Override
    public String getNumber() {
        // Needs fromJson to have run first, since task is null until then.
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
        // category must hold a decimal integer string, or parseInt throws NumberFormatException.
        return Integer.parseInt(category);
    }

    @Override
    public long getStartTime() {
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
    public static class TaskInfo implements Serializable{
        private String taskId;
        private String taskName = "";
        private TaskInfo(b json){
            if(json == null) return;
            taskId = json.r("_id");
            taskName = json.r("name");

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
