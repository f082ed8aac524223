/*
 * Wraps a single day number as a boxed Integer, which stays null until set.
 */
package com.zallavia.paracloud.element;

public class ScheduleDaysArrayElement {
    private Integer day;

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }
}
