/*
 * Stores one scheduled report as a mutable bean with a BSON ObjectId, its creator, email ids and
 * timing fields. Setters store values unchecked and getters return them, so a scheduler has a null
 * id until setId is called. None of the timing fields is derived from another here.
 */
package com.zallavia.pcbd.domain;

import java.util.List;

import org.bson.types.ObjectId;

public class ReportScheduler {
    private ObjectId id;
    private String schedulerName;
    private String displayName;
    private String createdBy;
    private String productType;
    /**
     * Kept as the caller's list, not copied, and null until set.
     */
    private List<String> emailIds;
    /**
     * time, date, days, dayOfMonth and timeZone are free strings with no parsing; days is one
     * string while months is a list.
     */
    private String time;
    private String date;
    private String days;
    private List<String> months;
    private String dayOfMonth;
    private String timeZone;
    /**
     * Set on its own and never built here from the other timing fields, so it can disagree with
     * them; the accessors make the bean property cronExprestion, so renaming them changes the name
     * other code reads it by.
     */
    private String cronExprestion;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public List<String> getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public List<String> getMonths() {
        return months;
    }

    public void setMonths(List<String> months) {
        this.months = months;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCronExprestion() {
        return cronExprestion;
    }

    public void setCronExprestion(String cronExprestion) {
        this.cronExprestion = cronExprestion;
    }
}
