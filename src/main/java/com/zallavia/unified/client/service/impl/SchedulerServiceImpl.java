package com.zallavia.unified.client.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.unified.client.element.SchedulerRequestDto;
import com.zallavia.unified.client.service.SchedulerService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Client of the gateway scheduler: PUT {baseUrl}/scheduler/schedules with the request as JSON and
 * the token as a bearer token.
 */
@Service
public class SchedulerServiceImpl implements SchedulerService {

    private static final Logger logger = LoggerFactory.getLogger(SchedulerServiceImpl.class);

    static final String SCHEDULES_PATH = "/scheduler/schedules";

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void updateSchedule(String token, SchedulerRequestDto requestDto, String baseUrl) {
        if (StringUtils.isBlank(baseUrl)) {
            throw new IllegalArgumentException("No gateway URL for the scheduler");
        }
        String url = StringUtils.removeEnd(baseUrl, "/") + SCHEDULES_PATH;
        String body;
        try {
            body = MAPPER.writeValueAsString(requestDto);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write the schedule request as JSON", e);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(TIMEOUT)
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response;
        try {
            response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new UncheckedIOException("Scheduler at " + url + " not reached", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while calling the scheduler at " + url, e);
        }
        logger.debug("Scheduler {} answered {}", url, response.statusCode());
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("Scheduler at " + url + " answered " + response.statusCode() + ": "
                    + response.body());
        }
    }
}
