/*
 * Tests the storage reports of PGInfoService over PGInfo records in the database of cloud 3005. It
 * checks the latest size per registered gateway and the daily trends over a date range for three
 * series: gateway, on-demand and blob storage. The last two series live in collections named by
 * PGInfoDao. Records are built by pgInfo and timestamped by at, which parses an MM/dd/yyyy day and
 * adds hours, so a record can sit just inside or outside a day boundary.
 */
package com.zallavia.bp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallavia.AbstractContextTest;
import com.zallavia.paracloud.element.PGInfoElement;
import com.zallavia.paracloud.element.PrivacyGatewayElement;
import com.zallavia.pcbd.dao.PGInfoDao;
import com.zallavia.pcbd.domain.PGInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Storage per privacy gateway and the size trends by day (PGInfoController).
 */
class PGInfoServiceTest extends AbstractContextTest {

    private static final int CLOUD_ID = 3005;
    private static final String CLOUD_NAME = "tgw-pginfo";
    /**
     * One hour in milliseconds; at multiplies it by the hour of day, and 24 * HOUR places a record
     * a day ahead of now.
     */
    private static final long HOUR = 3_600_000L;

    @Autowired
    private PGInfoService pgInfoService;

    @Autowired
    private PrivacyGatewayService privacyGatewayService;

    private MongoTemplate db;

    @BeforeEach
    void clearCloud() {
        // db is set here because JUnit builds a new instance for each test method; dropping it
        // empties every series collection.
        db = cloudDatabases.forCloud(CLOUD_ID);
        db.getDb().drop();
    }

    @Test
    void eachGatewayReportsItsLatestSizeAndOneWithoutRecordsReportsZero() throws Exception {
        // Both gateways are registered through PrivacyGatewayService, and the report lists each of
        // them even when it has no records.
        storeGateway("10.0.0.1");
        storeGateway("10.0.0.2");
        db.insert(pgInfo("10.0.0.1", 100, at("01/10/2024", 12)));
        db.insert(pgInfo("10.0.0.1", 150, at("01/11/2024", 12)));

        Map<String, Double> sizes = pgInfoService.getTotalStoragePerPG(CLOUD_ID, CLOUD_NAME).stream()
                .collect(Collectors.toMap(PGInfoElement::getGatewayName, PGInfoElement::getSizeInMB));

        assertEquals(Map.of("10.0.0.1", 150.0, "10.0.0.2", 0.0), sizes);
    }

    @Test
    void gatewayTrendTakesWholeDaysOfTheRange() throws Exception {
        // 23:00 on 01/09 and 01:00 on 01/16 fall outside 01/10 to 01/15, while 00:00 on 01/10 and
        // 23:00 on 01/15 fall inside, so both end days count in full.
        db.insert(pgInfo("10.0.0.1", 10, at("01/09/2024", 23)));
        db.insert(pgInfo("10.0.0.1", 20, at("01/10/2024", 0)));
        db.insert(pgInfo("10.0.0.2", 30, at("01/15/2024", 23)));
        db.insert(pgInfo("10.0.0.1", 40, at("01/16/2024", 1)));

        List<PGInfoElement> trend = pgInfoService.getPGInfo(CLOUD_ID, CLOUD_NAME, "01/10/2024", "01/15/2024");

        assertEquals(List.of("01/10/2024", "01/15/2024"), trend.stream().map(PGInfoElement::getDate).toList());
        assertEquals(List.of("10.0.0.1", "10.0.0.2"), trend.stream().map(PGInfoElement::getGatewayName).toList());
        assertEquals(30.0, trend.get(1).getSizeInMB());
    }

    @Test
    void anEmptyRangeTakesEverythingUpToNow() throws Exception {
        db.insert(pgInfo("10.0.0.1", 10, at("01/09/1990", 12)));
        db.insert(pgInfo("10.0.0.1", 20, at("01/10/2024", 12)));
        // With an empty start and a null end, the range reaches back to include the 1990 record
        // but stops at now, so the record a day ahead is left out.
        db.insert(pgInfo("10.0.0.1", 30, System.currentTimeMillis() + 24 * HOUR));

        assertEquals(List.of(10.0, 20.0), pgInfoService.getPGInfo(CLOUD_ID, CLOUD_NAME, "", null).stream()
                .map(PGInfoElement::getSizeInMB).toList());
    }

    @Test
    void onDemandAndBlobStorageTrendsReadTheirOwnSeries() throws Exception {
        db.insert(pgInfo("10.0.0.1", 10, at("01/10/2024", 12)));
        // The two-argument insert writes into the named collection instead of the default PGInfo
        // one, keeping each series apart.
        db.insert(pgInfo("od-1", 20, at("01/10/2024", 12)), PGInfoDao.OD_INFO_COLLECTION);
        db.insert(pgInfo("od-1", 25, at("01/11/2024", 12)), PGInfoDao.OD_INFO_COLLECTION);
        db.insert(pgInfo("blob", 30, at("01/10/2024", 12)), PGInfoDao.BLOB_STORAGE_INFO_COLLECTION);

        // Only the on-demand collection is read here: the gateway record of 10 and the blob record
        // of 30 are not in the result.
        assertEquals(List.of(20.0, 25.0), pgInfoService.getODInfo(CLOUD_ID, CLOUD_NAME, "01/01/2024", "01/31/2024")
                .stream().map(PGInfoElement::getSizeInMB).toList());
        List<PGInfoElement> blob = pgInfoService.getBlobStorageInfo(CLOUD_ID, CLOUD_NAME, "01/01/2024", "01/31/2024");
        assertEquals(1, blob.size());
        assertEquals("blob", blob.get(0).getGatewayName());
        assertEquals("01/10/2024", blob.get(0).getDate());
    }

    private void storeGateway(String name) {
        PrivacyGatewayElement gateway = new PrivacyGatewayElement();
        gateway.setGatewayName(name);
        gateway.setProductType("bluvault");
        privacyGatewayService.saveorUpdateGateway(CLOUD_ID, gateway, CLOUD_NAME);
    }

    private static long at(String day, int hour) throws Exception {
        // The day is parsed in the JVM default time zone; hour * HOUR is a long product, so it
        // cannot overflow int.
        return new SimpleDateFormat("MM/dd/yyyy").parse(day).getTime() + hour * HOUR;
    }

    private static PGInfo pgInfo(String gatewayName, double sizeInMB, long timeStamp) {
        PGInfo info = new PGInfo();
        info.setGatewayName(gatewayName);
        info.setSizeInMB(sizeInMB);
        info.setTimeStamp(timeStamp);
        return info;
    }
}
