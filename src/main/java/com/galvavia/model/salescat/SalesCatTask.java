/*
 * Represents a call task parsed from JSON by fromJson and shown through IRobotTaskDisplayable. The
 * displayed counts come from fields with other names: total is the pool's quantity, done is
 * completeQty, failed is intentionQty, pending is scene and skipped is the number of robot ids.
 * getState derives a TaskState from status lazily, and fromJson must run before any getter that
 * reads pool or robots.
 */
package com.galvavia.model.salescat;

import com.galvavia.display.IRobotTaskDisplayable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// SalesCat 呼叫任务
public class SalesCatTask implements IRobotTaskDisplayable, java.io.Serializable {
    private String workDateEnd;
    private double lastInsertTime;
    private String category;
    private Pool pool;
    private String addTime;
    private String workDateStart;
    private double maxNumber;
    private ArrayList<Integer> weekdays;
    private int intentionQty;
    private String taskId;
    private String lastCid;
    private int scene;
    private String workTimeStart;
    private int status;
    private double employeeId;
    private double companyId;
    private String workTimeEnd;
    private String name;
    private TaskState state;
    private ArrayList<String> robots;
    private boolean distinct;
    private int completeQty;


    @Override
    public Object getKey() {
        return getTaskId();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TaskState getState() {
        // The state is computed once and then cached. fromJson does not clear it, so a later parse
        // with a new status still returns the earlier state. A status that matches no TaskState
        // code gives TaskNotStarted.
        if(state == null){
            state = TaskState.TaskNotStarted;
            for(TaskState state:TaskState.values()){
                if(status == state.getCode()){
                    this.state = state;
                    break;
                }
            }
        }
        return state;
    }

    @Override
    public int getTotal() {
        // The quantity is 0 when the pool JSON has no "qty".
        return pool.getQuantity();
    }

    @Override
    public int getDone() {
        return completeQty;
    }

    @Override
    public int getFailed() {
        return intentionQty;
    }

    @Override
    public int getPending() {
        return scene;
    }

    @Override
    public int getSkipped() {
        // Counts robot ids; a task without a "robots" key still counts 1, from the single "" entry
        // fromJson adds.
        return robots.size();
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void fromJson(JSONObject json){
        status = json.optInt("status");
        employeeId = json.optDouble("employeeId");

        robots = new ArrayList<>();
        // "robots" may be an array of ids or a single value. A missing key adds one "" entry.
        JSONArray rsa = json.optJSONArray("robots");
        if(rsa!=null){
            int len = rsa.length();
            for(int i=0;i<len;i++){
                String robotId = rsa.optString(i);
                if(robotId!=null){
                    robots.add(robotId);
                }
            }
        }else{
            String robotId = json.optString("robots");
            if(robotId!=null){
                robots.add(robotId);
            }
        }
        workDateEnd = json.optString("workDateEnd");
        workTimeStart = json.optString("workTimeStrat");
        lastInsertTime = json.optDouble("lastInsertTime");
        taskId = json.optString("_id");
        companyId = json.optDouble("companyId");
        category = json.optString("category");
        workTimeEnd = json.optString("workTimeEnd");
        name = json.optString("name");
        distinct = json.optBoolean("distinct");
        pool = new Pool(json.optJSONObject("pool"));
        addTime = json.optString("addTime");
        workDateStart = json.optString("workDateStrat");
        lastCid = json.optString("lastCid");
        maxNumber = json.optDouble("maxNumber");
        completeQty = json.optInt("completeQty");
        weekdays = new ArrayList<>();
        // "weekdays" may be an array of ints or a single int. A missing key yields a list holding
        // just 0.
        JSONArray dwsa = json.optJSONArray("weekdays");
        if(dwsa!=null){
            int len = dwsa.length();
            for(int i=0;i<len;i++){
                weekdays.add(dwsa.optInt(i));
            }
        }else{
            int d = json.optInt("weekdays");
            weekdays.add(d);
        }
        scene = json.optInt("scene");
        intentionQty = json.optInt("intentionQty");

    }


}
