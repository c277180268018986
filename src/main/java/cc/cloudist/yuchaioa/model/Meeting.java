/*
 * Gson target for one meeting booking. Each package-private string field is filled from the
 * uppercase JSON key in its annotation, and getter and setter pairs expose the fields. appli_id
 * takes the APPLY_ID key although its spelling differs. Gson never runs the long constructor, so
 * instances it creates get their values only from the JSON keys.
 */
package cc.cloudist.yuchaioa.model;

import com.google.gson.annotations.SerializedName;

public class Meeting extends Model {
    @SerializedName("MEETING_NAME")
    String meeting_name;

    @SerializedName("APPLICANT")
    String applicant;

    @SerializedName("APPLY_DEPT_NAME")
    String apply_dept_name;

    @SerializedName("ROOM_NAME")
    String room_name;

    @SerializedName("START_TIME")
    String start_time;

    @SerializedName("END_TIME")
    String end_time;

    @SerializedName("APPLY_STATUS")
    String apply_status;

    @SerializedName("LEAVE_ADDRESS")
    String leave_address;

    public String getMeeting_name() {
        return meeting_name;
    }

    public void setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getApply_dept_name() {
        return apply_dept_name;
    }

    public void setApply_dept_name(String apply_dept_name) {
        this.apply_dept_name = apply_dept_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setLeave_address(String leave_address) {
        this.leave_address = leave_address;
    }

    public String getLeave_address() {
        return leave_address;
    }

    /**
     * This field is declared after the accessors but is mapped like the others; declaration order
     * does not affect how Gson fills fields.
     */
    @SerializedName("APPLY_ID")
    String appli_id;

    public String getApply_status() {
        return apply_status;
    }

    public void setApply_status(String apply_status) {
        this.apply_status = apply_status;
    }

    public String getAppli_id() {
        return appli_id;
    }

    public void setAppli_id(String appli_id) {
        this.appli_id = appli_id;
    }

    /**
     * Copies its arguments into the matching fields. All parameters are Strings, so arguments
     * passed in the wrong order still compile and silently land in the wrong fields. Because this
     * is the only declared constructor, the class has no no-arg constructor.
     */
    public Meeting(String appli_id, String meeting_name, String oa_doc_id, String oa_notice_doc_id, String applicant,
                   String apply_dept_name, String room_id, String room_name, String creation_date, String start_time,
                   String end_time, String auto_notify_mode, String apply_status, String leave_address) {
        this.appli_id = appli_id;
        this.meeting_name = meeting_name;
        this.applicant = applicant;
        this.apply_dept_name = apply_dept_name;
        this.room_name = room_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.apply_status = apply_status;
        this.leave_address = leave_address;
    }
}
