package com.zallavia.report.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.paracloud.element.SchedulerJobDeleteDto;
import com.zallavia.paracloud.element.SchedulerJobRequestDto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Client of the report scheduler behind the API gateway. Each report scheduler is a job named
 * after the scheduler: {baseUrl}/scheduler/jobs/{schedulerName}, sent as JSON with the token as a
 * bearer token.
 */
@Service
public class ExternalApiService {

    private static final Logger logger = LoggerFactory.getLogger(ExternalApiService.class);

    private static final String JOBS_PATH = "/scheduler/jobs/";

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Creates or replaces the job (PUT, with {@code enabled} as a query parameter) and gives the
     * scheduler's answer.
     */
    public String callUpdateScheduler(String token, String baseUrl, String schedulerName, boolean enabled,
            SchedulerJobRequestDto requestDto) {
        return send("PUT", jobUrl(baseUrl, schedulerName) + "?enabled=" + enabled, token, requestDto);
    }

    /**
     * Deletes the job (DELETE, the job's identity as the JSON body) and gives the scheduler's
     * answer.
     */
    public String callDeleteScheduler(String token, String baseUrl, String schedulerName,
            SchedulerJobDeleteDto deleteDto) {
        return send("DELETE", jobUrl(baseUrl, schedulerName), token, deleteDto);
    }

    private static String jobUrl(String baseUrl, String schedulerName) {
        if (StringUtils.isBlank(baseUrl)) {
            throw new IllegalArgumentException("No gateway URL for the scheduler");
        }
        String name = URLEncoder.encode(StringUtils.defaultString(schedulerName), StandardCharsets.UTF_8)
                .replace("+", "%20");
        return StringUtils.removeEnd(baseUrl, "/") + JOBS_PATH + name;
    }

    /**
     * Sends the body as JSON to the scheduler and gives the answer's body. An answer other than 2xx
     * throws.
     */
    public static String send(String method, String url, String token, Object body) {
        String json;
        try {
            json = MAPPER.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write the scheduler request as JSON", e);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(TIMEOUT)
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json))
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
        logger.debug("{} {} answered {}", method, url, response.statusCode());
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException(method + " " + url + " answered " + response.statusCode() + ": "
                    + response.body());
        }
        return response.body();
    }
}
