package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvavia.display.IRobotDisplayable;
import com.galvavia.support.DurationFormatter;

import org.json.b;

import java.math.BigDecimal;

/**
 * Status record for one robot, built from a single JSON object. Nested objects become
 * ClientVersion, LastFetchTask, Robot and SummaryCall values. State is derived from the numeric
 * status.
 */
public class RobotDetail implements Parcelable,IRobotDisplayable{
    private String detailId;
    private String socketId;
    private long deptId;
    private String mac;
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
    private SummaryCall today;
    private String comment;
    private String area;
    private boolean isPrivate;
    private double smsTotal;
    private String name;
    private String lastCallTime;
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
    private RobotState state;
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
        // The zero guard avoids dividing by zero. Otherwise it is today's duration over its
        // through-times count, rounded half-up to two places and then truncated. For example, 125
        // / 4 = 31.25 gives 31.
        if(today == null || today.getThroughTimes() == 0)return 0;
        return new BigDecimal(today.getDuration()).divide(new BigDecimal(today.getThroughTimes()),2,BigDecimal.ROUND_HALF_UP).intValue();
    }

    @Override
    public int getTodayValue() {
        // Returns 0 when no "today" summary has been read.
        return today!=null?today.getFeeMins():0;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public long getLastFetchTime() {
        // 0 means no fetch task was read. Callers cannot tell this apart from a fetch at the
        // epoch.
        return lastFetchTask!=null?lastFetchTask.getLastFetchTime():0;
    }

    @Override
    public long getLastCompleteTime(){
        // Same 0 fallback as getLastFetchTime, using the complete-task record.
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
        // Returns an empty string, not null, when no task object was read.
        return task!=null?task.getRobotName():"";
    }

    @Override
    public String getSocketId2() {
        return socketId;
    }

    @Override
    public String getIdentity(){ return identity; }

    public RobotDetail(b json) {
        fromJson(json);
    }

    @Override
    public void fromJson(b json) {
        // A null argument leaves every field unchanged, so the JSON constructor then yields an
        // all-default object.
        if(json==null) return;
        deptId = json.q("deptId");
        mac = json.r("mac");
        detailId = json.r("_id");
        // Nested objects are replaced only when present. Otherwise any value from an earlier
        // fromJson call stays.
        if(json.p("clientVersion")!=null){
            clientVersion = new ClientVersion(json.p("clientVersion"));
        }
        employeeId = json.q("employeeId");
        callNum = json.m("callNum");
        used = json.n("used");
        carrier = json.n("carrier");
        if(json.p("lastFetchTask")!=null){
            lastFetchTask = new LastFetchTask(json.p("lastFetchTask"));
        }
        customerNum = json.m("customerNum");
        transferTotal = json.m("transferTotal");
        if(json.p("task")!=null){
            task = new Robot(json.p("task"));
        }
        addTime = json.r("addTime");
        transferPrice = json.m("transferPrice");
        totalUsed = json.n("totalUsed");
        if(json.p("today")!=null){
            today = new SummaryCall(json.p("today"));
        }
        comment = json.r("comment");
        area = json.r("area");
        isPrivate = json.l("isPrivate");
        smsTotal = json.m("smsTotal");
        name = json.r("name");
        lastCallTime = json.r("lastCallTime");
        total = json.n("total");
        status = json.n("status");
        companyId = json.m("companyId");
        city = json.r("city");
        employeeName = json.r("employeeName");
        socketId = json.r("socketId");
        transferUsed = json.m("transferUsed");
        matchCarrier = json.l("matchCarrier");
        if(json.p("lastCompleteTask")!=null){
            lastCompleteTask = new LastFetchTask(json.p("lastCompleteTask"));
        }
        smsUsed = json.m("smsUsed");
        smsPrice = json.m("smsPrice");
        warnNum = json.n("warnNum");
        identity = json.r("identity");
        ip= json.r("ip");
        phone = json.r("phone");
        expires = json.r("expires");
        companyName = json.r("companyName");
        clientLastTime = json.r("clientLastTime");

        series = json.r("series");
        type = json.r("type");
        // These three fields are assigned only when the json.i check passes. Otherwise they keep
        // their current values (0 on a new object).
        if(json.i("money")){
            money = (float) json.m("money");
        }
        if(json.i("packageMin")){
            packageMin = json.n("packageMin");
        }
        if(json.i("remainMin")){
            remainMin = json.n("remainMin");
        }

        // Maps status to the first RobotState whose value3 parses to the same number. Entries with
        // an empty value3 are skipped. A non-numeric value3 throws NumberFormatException. If
        // nothing matches, state stays as it was, which is null on a new object.
        for(RobotState state:RobotState.values()){
            if(!TextUtils.isEmpty(state.getValue3()) && Integer.parseInt(state.getValue3()) == status){
                this.state = state;
                break;
            }
        }

        // A null or empty lastCallTime gives 0 instead of being parsed.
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
    public String getName() {
        return name;
    }

    @Override
    public int getTodayTotal() {
        return today != null ?today.getIntentNum() : 0;
    }

    @Override
    public int getTodayUsed() {
        return today != null ? today.getCallTimes() : 0;
    }

    @Override
    public int getTodayCalls() {
        return today != null ? today.getThroughTimes() : 0;
    }

    @Override
    public int getUsagePercent() {
        // Without this guard the float division gives Infinity, which casts to Integer.MAX_VALUE.
        if(getTodayUsed() == 0)
            return 0;
        else {
            // Connected calls as a truncated percentage of calls made. For example, 3 of 8 gives
            // 37.5, which becomes 37.
            return (int) (getTodayCalls() * 100f / getTodayUsed());
        }
    }

    @Override
    public Object getKey() {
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
        dest.writeLong(this.deptId);
        dest.writeString(this.mac);
        dest.writeString(this.detailId);
        // Null nested objects are written as null and come back as null from readParcelable.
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
        // Stores the enum ordinal, or -1 for null. Reordering RobotState constants changes which
        // state a parcelled value restores to.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeFloat(this.money);
        dest.writeInt(this.remainMin);
        dest.writeInt(this.packageMin);
        dest.writeString(this.series);
        dest.writeString(this.type);
    }

    /**
     * Mirrors writeToParcel step by step. Any mismatch shifts every later field.
     */
    protected RobotDetail(Parcel in) {
        this.deptId = in.readLong();
        this.mac = in.readString();
        this.detailId = in.readString();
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
        // Reverses the ordinal encoding: -1 becomes null, anything else indexes
        // RobotState.values().
        this.state = tmpState == -1 ? null : RobotState.values()[tmpState];
        this.money = in.readFloat();
        this.remainMin = in.readInt();
        this.packageMin = in.readInt();
        this.series = in.readString();
        this.type = in.readString();
    }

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
