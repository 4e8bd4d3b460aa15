/*
 * Plain data holder with getter and setter pairs for one record. Every field starts as an empty
 * string, zero or a new empty JSONArray, so a fresh instance returns no nulls unless a setter is
 * given null.
 */
package com.tellatra.fitness.entity;

import org.json.JSONArray;

public class PartnerTraining {
    private String id = "";
    private int reservation = 0;
    /**
     * The setter stores the caller's JSONArray reference, so later changes to that array show up
     * here too.
     */
    private JSONArray pic_array = new JSONArray();
    private String remark = "";
    private int is_coach = 0;
    private String mem_headpic = "";
    private String mem_name = "";
    /**
     * Stored as a long, so values beyond the int range fit without overflow.
     */
    private long create_time = 0;
    /**
     * Like pic_array, this holds whatever array reference was last passed to its setter.
     */
    private JSONArray label_array = new JSONArray();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getReservation() {
        return reservation;
    }

    public void setReservation(int reservation) {
        this.reservation = reservation;
    }

    public JSONArray getPic_array() {
        return pic_array;
    }

    public void setPic_array(JSONArray pic_array) {
        this.pic_array = pic_array;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIs_coach() {
        return is_coach;
    }

    public void setIs_coach(int is_coach) {
        this.is_coach = is_coach;
    }

    public String getMem_headpic() {
        return mem_headpic;
    }

    public void setMem_headpic(String mem_headpic) {
        this.mem_headpic = mem_headpic;
    }

    public String getMem_name() {
        return mem_name;
    }

    public void setMem_name(String mem_name) {
        this.mem_name = mem_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public JSONArray getLabel_array() {
        return label_array;
    }

    public void setLabel_array(JSONArray label_array) {
        this.label_array = label_array;
    }
}
