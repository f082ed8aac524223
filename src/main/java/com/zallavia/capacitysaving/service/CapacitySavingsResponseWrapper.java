/*
 * Wraps a list of capacity-savings history elements in one object with a plain getter and setter;
 * the list is stored and returned as given, with no checks.
 */
package com.zallavia.capacitysaving.service;

import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;

import java.util.List;

public class CapacitySavingsResponseWrapper {
    
    private List<CapacitySavingsHistoryElement> capacitySavingsHistoryElement;

    public List<CapacitySavingsHistoryElement> getCapacitySavingsHistoryElement() {
        return capacitySavingsHistoryElement;
    }

    public void setCapacitySavingsHistoryElement(List<CapacitySavingsHistoryElement> capacitySavingsHistoryElement) {
        this.capacitySavingsHistoryElement = capacitySavingsHistoryElement;
    }

}
