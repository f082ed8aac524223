package com.zallavia.unified.client.service.impl;

import com.zallavia.report.service.ExternalApiService;
import com.zallavia.unified.client.element.SchedulerRequestDto;
import com.zallavia.unified.client.service.SchedulerService;

import org.apache.commons.lang3.StringUtils;

/**
 * Client of the gateway scheduler: PUT {baseUrl}/scheduler/schedules with the request as JSON and
 * the token as a bearer token.
 */
public class SchedulerServiceImpl implements SchedulerService {

    private static final String SCHEDULES_PATH = "/scheduler/schedules";

    @Override
    public void updateSchedule(String token, SchedulerRequestDto requestDto, String baseUrl) {
        if (StringUtils.isBlank(baseUrl)) {
            throw new IllegalArgumentException("No gateway URL for the scheduler");
        }
        ExternalApiService.send("PUT", StringUtils.removeEnd(baseUrl, "/") + SCHEDULES_PATH, token, requestDto);
    }
}
