package com.zallavia.pcbd.dao;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

import com.zallavia.paracloud.element.DeviceCapacitySavingsBatch;

/**
 * The per-device rows of capacity-savings batches, in each cloud's own database.
 */
@Repository
public class DeviceCapacitySavingsDao {

    private final CloudDatabases cloudDatabases;

    public DeviceCapacitySavingsDao(CloudDatabases cloudDatabases) {
        this.cloudDatabases = cloudDatabases;
    }

    /**
     * The device rows of one batch (batchId is the batch's hex id). The rows carry no product
     * type of their own: the batch, already chosen by its product type, decides it.
     */
    public List<DeviceCapacitySavingsBatch> getDeviceCapacitySavingsByBatchId(int cloudId, String batchId,
            String productType) {
        Query query = new Query(Criteria.where("batchId").is(batchId));
        return cloudDatabases.forCloud(cloudId).find(query, DeviceCapacitySavingsBatch.class);
    }

    /** The device rows of the listed batches (hex ids). */
    public List<DeviceCapacitySavingsBatch> getDeviceCapacitySavingsByBatchIds(int cloudId, List<String> batchIds) {
        Query query = new Query(Criteria.where("batchId").in(batchIds));
        return cloudDatabases.forCloud(cloudId).find(query, DeviceCapacitySavingsBatch.class);
    }
}
