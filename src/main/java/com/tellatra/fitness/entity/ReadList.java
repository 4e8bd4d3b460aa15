/*
 * Record with public mutable fields that default to zero, empty strings and an empty list. It
 * extends Entity, so instances are Serializable.
 */
package com.tellatra.fitness.entity;

import java.util.ArrayList;

public class ReadList extends Entity {

    public int id = 0;
    public int tradeStatus = 0;
    public int buyNum = 0;
    public int totalPayPrice = 0;
    public int orderType = 0;
    public int orderServiceType = 0;
    public String orderNo = "";
    public String title = "";
    public String tradeStatusStr = "";
    public String smallPic = "";
    public String createTime = "";
    public String url = "";
    public String evaluationUrl = "";
    public String orderApplyUrl = "";
    /**
     * The list is created per instance, so records never share one image list.
     */
    public ArrayList<String> imgs = new ArrayList<>();

    public ReadList() {
    }
}
