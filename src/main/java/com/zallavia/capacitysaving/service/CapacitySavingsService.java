/*
 * Declares one lookup that returns capacity-savings history for a cloud, narrowed by product type,
 * batch id, status and action.
 */
package com.zallavia.capacitysaving.service;

import com.zallavia.paracloud.element.CapacitySavingsHistoryElement;

import java.util.List;

public interface CapacitySavingsService {
    List<CapacitySavingsHistoryElement> getAllCapacitySavingBatches(int cloudId, String productType, String expand,
            String batchId, String status, String action);

}
