package com.zallavia.unified.client.service;

import com.zallavia.unified.client.element.SchedulerRequestDto;

/**
 * The gateway scheduler: keeps the backup schedules of each policy.
 */
public interface SchedulerService {

    /**
     * Sends the policy's schedules to the scheduler behind the gateway at baseUrl, signed in with
     * the token. Throws when the scheduler cannot be reached or refuses the request.
     */
    void updateSchedule(String token, SchedulerRequestDto requestDto, String baseUrl);
}
