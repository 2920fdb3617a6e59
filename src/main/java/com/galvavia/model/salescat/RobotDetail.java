/*
 * Builds one robot's detail record from JSON and exposes it through IRobotDisplayable. Today's
 * figures come from a nested SummaryCall, the fetch and complete times from two LastFetchTask
 * objects, the task name from a nested Robot, and a RobotState from the numeric status. fromJson
 * does all the parsing, including the status lookup and turning lastCallTime into milliseconds, so
 * the getters only read fields or combine today's counts. As a Parcelable, writeToParcel and the
 * parcel constructor must list fields in the same order with the same types, and nested objects
 * travel through their own creators.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvavia.display.IRobotDisplayable;
import com.galvavia.support.DurationFormatter;

import org.json.JSONObject;

import java.math.BigDecimal;

public class RobotDetail implements Parcelable,IRobotDisplayable{
    private String detailId;
    private String socketId;
    private long deptId;
    private String mac;
    /**
     * Raw numeric status from JSON; fromJson maps it to state.
     */
    private int status;
    private ClientVersion clientVersion;
    private long employeeId;
    private double callNum;
    private int used;
    private int carrier;
    private LastFetchTask lastFetchTask;
    private LastFetchTask lastCompleteTask;
    private double customerNum;
    private double transferTotal;
    private Robot task;
    private String addTime;
    private double transferPrice;
    private int totalUsed;
    /**
     * Today's call summary. It stays null until a "today" object is parsed, and while it is null
     * every getter based on it returns 0.
     */
    private SummaryCall today;
    private String comment;
    private String area;
    private boolean isPrivate;
    private double smsTotal;
    private String name;
    private String lastCallTime;
    /**
     * lastCallTime converted by DurationFormatter.parseIsoToMillis, or 0 when the text is empty.
     */
    private long lastCallMillis;
    private int total;
    private double companyId;
    private String city;
    private String employeeName;
    private double transferUsed;
    private boolean matchCarrier;
    private double smsUsed;
    private double smsPrice;
    private int warnNum;
    private String identity;
    private String ip;
    private String phone;
    private String expires;
    private String companyName;
    private String clientLastTime;
    /**
     * Derived from status in fromJson; it can stay null when no RobotState matches.
     */
    private RobotState state;
    /**
     * Like remainMin and packageMin, money changes only when its key is present in the JSON.
     */
    private float money;

    private int remainMin;
    private int packageMin;
    private String series;
    private String type;

    public RobotDetail(){
    }

    @Override
    public int getUsedCount() {
        return used;
    }

    @Override
    public int getSuccessRate() {
        // Divides today's duration by its through times, rounding half up to two places, and
        // intValue then drops the fraction. For example, a duration of 125 over 4 through times
        // gives 31.25, returned as 31. A missing summary or zero through times return 0 before any
        // division.
        if(today == null || today.getThroughTimes() == 0)return 0;
        return new BigDecimal(today.getDuration()).divide(new BigDecimal(today.getThroughTimes()),2,BigDecimal.ROUND_HALF_UP).intValue();
    }

    @Override
    public int getTodayValue() {
        // Today's fee minutes, or 0 without a summary.
        return today!=null?today.getFeeMins():0;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public long getLastFetchTime() {
        // Millisecond time of the last fetch task, or 0 when none was parsed.
        return lastFetchTask!=null?lastFetchTask.getLastFetchTime():0;
    }

    @Override
    public long getLastCompleteTime(){
        // The complete task is also a LastFetchTask, so its time comes from the same accessor.
        return lastCompleteTask != null ? lastCompleteTask.getLastFetchTime() : 0;
    }

    @Override
    public long getLastCallTimeMillis(){
        return lastCallMillis;
    }

    @Override
    public float getMoney() {
        return money;
    }

    @Override
    public int getRemainMin() {
        return remainMin;
    }

    @Override
    public String getTaskName() {
        // Empty string when no "task" object was parsed.
        return task!=null?task.getRobotName():"";
    }

    @Override
    public String getSocketId2() {
        // Same socketId that getSocketId returns.
        return socketId;
    }

    @Override
    public String getIdentity(){ return identity; }

    /** The robot's identity, as IRobotBaseDisplayable describes a robot; empty when absent. */
    public String getDescription(){ return identity != null ? identity : ""; }

    public RobotDetail(JSONObject json) {
        // Delegates to fromJson, so a null object gives an instance that keeps its default values.
        fromJson(json);
    }

    @Override
    public void fromJson(JSONObject json) {
        // A null object leaves every field unchanged.
        if(json==null) return;
        deptId = json.optLong("deptId");
        mac = json.optString("mac");
        detailId = json.optString("_id");
        // A nested object is replaced only when the key holds a JSON object. Otherwise the earlier
        // value stays, which is null on a new instance. Scalar fields are always overwritten.
        if(json.optJSONObject("clientVersion")!=null){
            clientVersion = new ClientVersion(json.optJSONObject("clientVersion"));
        }
        employeeId = json.optLong("employeeId");
        // For missing keys, optDouble gives NaN, optInt and optLong give 0, optBoolean gives false
        // and optString gives "". This applies to every scalar field here.
        callNum = json.optDouble("callNum");
        used = json.optInt("used");
        carrier = json.optInt("carrier");
        if(json.optJSONObject("lastFetchTask")!=null){
            lastFetchTask = new LastFetchTask(json.optJSONObject("lastFetchTask"));
        }
        customerNum = json.optDouble("customerNum");
        transferTotal = json.optDouble("transferTotal");
        if(json.optJSONObject("task")!=null){
            task = new Robot(json.optJSONObject("task"));
        }
        addTime = json.optString("addTime");
        transferPrice = json.optDouble("transferPrice");
        totalUsed = json.optInt("totalUsed");
        if(json.optJSONObject("today")!=null){
            today = new SummaryCall(json.optJSONObject("today"));
        }
        comment = json.optString("comment");
        area = json.optString("area");
        isPrivate = json.optBoolean("isPrivate");
        smsTotal = json.optDouble("smsTotal");
        name = json.optString("name");
        lastCallTime = json.optString("lastCallTime");
        total = json.optInt("total");
        status = json.optInt("status");
        companyId = json.optDouble("companyId");
        city = json.optString("city");
        employeeName = json.optString("employeeName");
        socketId = json.optString("socketId");
        transferUsed = json.optDouble("transferUsed");
        matchCarrier = json.optBoolean("matchCarrier");
        if(json.optJSONObject("lastCompleteTask")!=null){
            lastCompleteTask = new LastFetchTask(json.optJSONObject("lastCompleteTask"));
        }
        smsUsed = json.optDouble("smsUsed");
        smsPrice = json.optDouble("smsPrice");
        warnNum = json.optInt("warnNum");
        identity = json.optString("identity");
        ip= json.optString("ip");
        phone = json.optString("phone");
        expires = json.optString("expires");
        companyName = json.optString("companyName");
        clientLastTime = json.optString("clientLastTime");

        series = json.optString("series");
        type = json.optString("type");
        // These three fields are assigned only when json.has finds the key. Otherwise they keep
        // their current values (0 on a new object).
        if(json.has("money")){
            money = (float) json.optDouble("money");
        }
        if(json.has("packageMin")){
            packageMin = json.optInt("packageMin");
        }
        if(json.has("remainMin")){
            remainMin = json.optInt("remainMin");
        }

        // Maps status to the first RobotState whose state value parses to the same number. Entries with
        // an empty state value are skipped. A non-numeric one throws NumberFormatException. If
        // nothing matches, state stays as it was, which is null on a new object.
        for(RobotState state:RobotState.values()){
            if(!TextUtils.isEmpty(state.getStateValue()) && Integer.parseInt(state.getStateValue()) == status){
                this.state = state;
                break;
            }
        }

        // An empty lastCallTime resets the millisecond value to 0, so a value from an earlier
        // parse does not linger.
        if(!TextUtils.isEmpty(lastCallTime)){
            lastCallMillis = DurationFormatter.parseIsoToMillis(lastCallTime);
        }else{
            lastCallMillis = 0;
        }
    }

    @Override
    public RobotState getState() {
        return state;
    }

    @Override
    public long getDeptId() {
        return deptId;
    }

    @Override
    public long getOwnerId() {
        return employeeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getTodayTotal() {
        // Today's intent count.
        return today != null ?today.getIntentNum() : 0;
    }

    @Override
    public int getTodayUsed() {
        // Today's call count, which is the denominator of getUsagePercent.
        return today != null ? today.getCallTimes() : 0;
    }

    @Override
    public int getTodayCalls() {
        // Today's through times, which is the numerator of getUsagePercent.
        return today != null ? today.getThroughTimes() : 0;
    }

    @Override
    public int getUsagePercent() {
        // Share of today's calls that went through, truncated to an int: 3 of 8 gives 37.5,
        // returned as 37. With no calls it returns 0, which avoids dividing by zero.
        if(getTodayUsed() == 0)
            return 0;
        else {
            return (int) (getTodayCalls() * 100f / getTodayUsed());
        }
    }

    @Override
    public Object getKey() {
        // Records are keyed by the "_id" value.
        return getDetailId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getSocketId() {
        return socketId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format that the parcel constructor reads back. A new
        // field must be added at the same position on both sides.
        dest.writeLong(this.deptId);
        dest.writeString(this.mac);
        dest.writeString(this.detailId);
        // writeParcelable also records null, so a nested object that was never parsed comes back
        // as null.
        dest.writeParcelable(this.clientVersion, flags);
        dest.writeLong(this.employeeId);
        dest.writeDouble(this.callNum);
        dest.writeInt(this.used);
        dest.writeInt(this.carrier);
        dest.writeParcelable(this.lastFetchTask, flags);
        dest.writeDouble(this.customerNum);
        dest.writeDouble(this.transferTotal);
        dest.writeParcelable(this.task, flags);
        dest.writeString(this.addTime);
        dest.writeDouble(this.transferPrice);
        dest.writeInt(this.totalUsed);
        dest.writeParcelable(this.today, flags);
        dest.writeString(this.comment);
        dest.writeString(this.area);
        // Booleans travel as a byte, 1 or 0, and are read back as true for any nonzero byte.
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.smsTotal);
        dest.writeString(this.name);
        dest.writeString(this.lastCallTime);
        dest.writeLong(this.lastCallMillis);
        dest.writeInt(this.total);
        dest.writeInt(this.status);
        dest.writeDouble(this.companyId);
        dest.writeString(this.city);
        dest.writeString(this.employeeName);
        dest.writeString(this.socketId);
        dest.writeDouble(this.transferUsed);
        dest.writeByte(this.matchCarrier ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.lastCompleteTask, flags);
        dest.writeDouble(this.smsUsed);
        dest.writeDouble(this.smsPrice);
        dest.writeInt(this.warnNum);
        dest.writeString(this.identity);
        dest.writeString(this.ip);
        dest.writeString(this.phone);
        dest.writeString(this.expires);
        dest.writeString(this.companyName);
        dest.writeString(this.clientLastTime);
        // State travels as its ordinal, with -1 for null. The reader indexes RobotState.values(),
        // so both sides must share the same constant order.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeFloat(this.money);
        dest.writeInt(this.remainMin);
        dest.writeInt(this.packageMin);
        dest.writeString(this.series);
        dest.writeString(this.type);
    }

    protected RobotDetail(Parcel in) {
        this.deptId = in.readLong();
        this.mac = in.readString();
        this.detailId = in.readString();
        // Each nested object is read with its own class's loader, so readParcelable can find that
        // class's creator.
        this.clientVersion = in.readParcelable(ClientVersion.class.getClassLoader());
        this.employeeId = in.readLong();
        this.callNum = in.readDouble();
        this.used = in.readInt();
        this.carrier = in.readInt();
        this.lastFetchTask = in.readParcelable(LastFetchTask.class.getClassLoader());
        this.customerNum = in.readDouble();
        this.transferTotal = in.readDouble();
        this.task = in.readParcelable(Robot.class.getClassLoader());
        this.addTime = in.readString();
        this.transferPrice = in.readDouble();
        this.totalUsed = in.readInt();
        this.today = in.readParcelable(SummaryCall.class.getClassLoader());
        this.comment = in.readString();
        this.area = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.smsTotal = in.readDouble();
        this.name = in.readString();
        this.lastCallTime = in.readString();
        this.lastCallMillis = in.readLong();
        this.total = in.readInt();
        this.status = in.readInt();
        this.companyId = in.readDouble();
        this.city = in.readString();
        this.employeeName = in.readString();
        this.socketId = in.readString();
        this.transferUsed = in.readDouble();
        this.matchCarrier = in.readByte() != 0;
        this.lastCompleteTask = in.readParcelable(LastFetchTask.class.getClassLoader());
        this.smsUsed = in.readDouble();
        this.smsPrice = in.readDouble();
        this.warnNum = in.readInt();
        this.identity = in.readString();
        this.ip = in.readString();
        this.phone = in.readString();
        this.expires = in.readString();
        this.companyName = in.readString();
        this.clientLastTime = in.readString();
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : RobotState.values()[tmpState];
        this.money = in.readFloat();
        this.remainMin = in.readInt();
        this.packageMin = in.readInt();
        this.series = in.readString();
        this.type = in.readString();
    }

    /**
     * readParcelable and the system use this creator to rebuild instances through the parcel
     * constructor.
     */
    public static final Creator<RobotDetail> CREATOR = new Creator<RobotDetail>() {
        @Override
        public RobotDetail createFromParcel(Parcel source) {
            return new RobotDetail(source);
        }

        @Override
        public RobotDetail[] newArray(int size) {
            return new RobotDetail[size];
        }
    };
}
