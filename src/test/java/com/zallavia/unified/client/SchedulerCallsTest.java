/*
 * Runs the scheduler clients against a loopback HttpServer that records each request and answers
 * with a small JSON body. The tests then check the method, path, Authorization header and JSON
 * body that each call built. Before every test, startServer binds a free port, sets baseUrl and
 * fetches a token from a CachedTokenGenerator; stopServer stops the server after each test. Calls
 * whose path ends in /refused get status 500, which lets a test check the failure path.
 */
package com.zallavia.unified.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;
import com.zallavia.report.service.ExternalApiService;
import com.zallavia.unified.client.element.ScheduleDto;
import com.zallavia.unified.client.element.SchedulerRequestDto;
import com.zallavia.unified.client.service.impl.SchedulerServiceImpl;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The gateway scheduler calls reach a local HTTP server with the request that the code built.
 */
class SchedulerCallsTest {

    /**
     * One captured request: path keeps the query string, and authorization is the raw header
     * value.
     */
    private record Received(String method, String path, String authorization, String body) {
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The server's handler adds to this list on its own thread while the test thread reads it, so
     * the list has to be thread-safe.
     */
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String baseUrl;
    private String token;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("Authorization"), body));
            boolean refused = exchange.getRequestURI().getPath().endsWith("/refused");
            // A path ending in /refused gets 500 with an error body; every other path gets 200
            // with a status of ok.
            byte[] answer = (refused ? "{\"error\":\"no\"}" : "{\"status\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            // The declared length is the answer's byte count, so the client reads a fixed-length
            // body.
            exchange.sendResponseHeaders(refused ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // baseUrl ends with a slash, yet the recorded paths are expected to start with a single
        // slash.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The token is made once per test and serves as the bearer value in every call.
        token = new CachedTokenGenerator(new AzureTokenGenerator()).getToken("client", "secret", "scope", "tenant");
    }

    @AfterEach
    void stopServer() {
        // stop(0) ends the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void tokenStandInIsStablePerKey() {
        // A fresh cache over a fresh generator must yield the same token for the same client,
        // secret, scope and tenant.
        assertEquals(token, new CachedTokenGenerator(new AzureTokenGenerator())
                .getToken("client", "secret", "scope", "tenant"));
    }

    @Test
    void updateScheduleSendsThePolicySchedules() throws Exception {
        ScheduleDto schedule = new ScheduleDto();
        schedule.setScheduleName("nightly");
        schedule.setTime("02:30");
        schedule.setTimeZone("UTC");
        schedule.setDayArray(List.of(1, 3));
        schedule.setBackupType("FULL");
        SchedulerRequestDto request = new SchedulerRequestDto();
        request.setCloudId(7);
        request.setCloudName("acme");
        request.setHostName("portal.acme");
        request.setPolicyName("office");
        request.setPolicySave(true);
        request.setSchedules(List.of(schedule));

        // The recorded request must be a PUT carrying the request as JSON, with dayArray kept as a
        // JSON array of numbers.
        new SchedulerServiceImpl().updateSchedule(token, request, baseUrl);

        Received call = received.get(0);
        assertEquals("PUT", call.method());
        assertEquals("/scheduler/schedules", call.path());
        assertEquals("Bearer " + token, call.authorization());
        JsonNode body = MAPPER.readTree(call.body());
        assertEquals(7, body.get("cloudId").asInt());
        assertEquals("office", body.get("policyName").asText());
        assertEquals(true, body.get("policySave").asBoolean());
        assertEquals("nightly", body.get("schedules").get(0).get("scheduleName").asText());
        assertEquals("[1,3]", body.get("schedules").get(0).get("dayArray").toString());
    }

    @Test
    void reportSchedulerJobIsUpdatedAndDeleted() throws Exception {
        ExternalApiService api = new ExternalApiService();
        SchedulerJobRequestDto job = new SchedulerJobRequestDto();
        job.setCloudId("7");
        job.setSchedulerId("65a0c0ffee");
        job.setSchedulerName("sendBackupHistoryReportTimer");
        job.setCronExpression("0 30 14 ? * MON");
        job.setTimeZone("UTC");
        // callUpdateScheduler returns the response body as text, and the enabled flag travels as a
        // query parameter on the job path.
        assertEquals("{\"status\":\"ok\"}",
                api.callUpdateScheduler(token, baseUrl, "sendBackupHistoryReportTimer", true, job));

        SchedulerJobDeleteDto delete = new SchedulerJobDeleteDto();
        delete.setCloudId("7");
        delete.setSchedulerId("65a0c0ffee");
        api.callDeleteScheduler(token, baseUrl, "sendBackupHistoryReportTimer", delete);

        Received update = received.get(0);
        assertEquals("PUT", update.method());
        assertEquals("/scheduler/jobs/sendBackupHistoryReportTimer?enabled=true", update.path());
        assertEquals("Bearer " + token, update.authorization());
        assertEquals("0 30 14 ? * MON", MAPPER.readTree(update.body()).get("cronExpression").asText());
        Received deletion = received.get(1);
        // Deletion is sent as DELETE with a JSON body that carries the schedulerId.
        assertEquals("DELETE", deletion.method());
        assertEquals("/scheduler/jobs/sendBackupHistoryReportTimer", deletion.path());
        assertEquals("65a0c0ffee", MAPPER.readTree(deletion.body()).get("schedulerId").asText());

        // The 500 answer for the refused path is expected to surface as an IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> api.callDeleteScheduler(token, baseUrl, "refused", delete));
    }
}
