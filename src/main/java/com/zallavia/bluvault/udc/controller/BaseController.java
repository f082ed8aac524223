package com.zallavia.bluvault.udc.controller;

import com.zallavia.cloud.security.service.AuthorizationService;
import com.zallavia.cloud.security.to.CloudLicenseTo;
import com.zallavia.pcbd.domain.AuthorizationTokens;
import com.zallavia.pcbd.domain.User;

import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * What every controller shares: the licence and token checks, which set the refusal on the response
 * themselves, and the JSON answer with its paging block.
 */
public class BaseController {

    private static final Logger logger = LogManager.getLogger(BaseController.class);

    @Autowired
    protected AuthorizationService authorizationService;

    /** False, with the licence status set on the response, unless the cloud's licence is valid. */
    protected boolean checkLicense(CloudLicenseTo cl, HttpServletResponse response) {
        if (cl.getCloudLicenseStatus() != CloudLicenseTo.LICENSE_VALID) {
            response.setStatus(cl.getCloudLicenseStatus());
            return false;
        }
        return true;
    }

    /** Checks the session token of the request, and the Azure AD token where that fails. */
    protected boolean getAuthToken(String cloudName, int cloudId, String token, HttpServletResponse response,
            String userName, String azureToken) {
        return performAuthorization(cloudId, cloudName, token, response, userName)
                || validToken(azureToken, cloudId, response);
    }

    /**
     * An Azure AD token is never accepted, with 401 set on the response: only the sign-in service
     * could verify it, and none is reachable from here.
     */
    protected boolean validToken(String azureToken, int cloudId, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        return false;
    }

    protected boolean performAuthorization(int cloudId, String cloudName, String token, HttpServletResponse response) {
        return performAuthorization(cloudId, cloudName, token, response, null);
    }

    /**
     * True when the token is stored and, where a user name is given, was issued to that user. Else 401
     * (no or unknown token) or 403 (another user's token) is set on the response.
     */
    protected boolean performAuthorization(int cloudId, String cloudName, String token, HttpServletResponse response,
            String userName) {
        return performAuthorization(cloudId, cloudName, token, null, response, userName);
    }

    /** As above, and fills user with the token's user. */
    protected boolean performAuthorization(int cloudId, String cloudName, String token, User user,
            HttpServletResponse response, String userName) {
        AuthorizationTokens authorizationTokens = authorizationService.getTokenDetailsForToken(cloudId, cloudName,
                token);
        if (authorizationTokens == null || authorizationTokens.getUser() == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        if (StringUtils.isNotEmpty(userName)
                && !userName.equalsIgnoreCase(authorizationTokens.getUser().getUserName())) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return false;
        }
        if (user != null) {
            BeanUtils.copyProperties(authorizationTokens.getUser(), user);
        }
        return true;
    }

    /**
     * False, with failureStatus (403 when 0) set on the response, for a missing or inactive user.
     */
    protected boolean checkIfUserIsValid(User user, int failureStatus, HttpServletResponse response) {
        if (user == null || !user.isActive()) {
            response.setStatus(failureStatus == 0 ? HttpServletResponse.SC_FORBIDDEN : failureStatus);
            return false;
        }
        return true;
    }

    /** Logs the message, unless the cloud keeps its logs brief. */
    protected void printLogs(String message, boolean brevityLogging) {
        if (!brevityLogging) {
            logger.info(message);
        }
    }

    /** A client agent's token: valid when stored. */
    protected boolean performAgentTokenAuthorization(int cloudId, String cloudName, String token) {
        return authorizationService.getTokenDetailsForToken(cloudId, cloudName, token) != null;
    }

    /** The status that the failed token check set on the response. */
    protected int getTokenValidationResponseStatusCode(HttpServletResponse response) {
        return response.getStatus();
    }

    protected String decodeBase64UTFString(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    protected Map<String, Object> toJSON(int status) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", status);
        return json;
    }

    protected Map<String, Object> toJSON(int status, Object data) {
        Map<String, Object> json = toJSON(status);
        json.put("data", data);
        return json;
    }

    protected Map<String, Object> toJSON(int status, Map<String, Object> metadata, Object data) {
        Map<String, Object> json = toJSON(status, data);
        json.put("metadata", metadata);
        return json;
    }

    /**
     * The paging block of a paged answer: page size and number, the total count and pages, and the
     * links to this, the previous and the next page (the request's URI and parameters with the page
     * number replaced).
     */
    protected Map<String, Object> getMetadataElement(int pageSize, int pageNumber, long totalCount, String uri,
            Map<String, String[]> parameters) {
        long totalPages = pageSize > 0 ? (totalCount + pageSize - 1) / pageSize : 0;
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("pageSize", pageSize);
        metadata.put("pageNumber", pageNumber);
        metadata.put("totalCount", totalCount);
        metadata.put("totalPages", totalPages);
        metadata.put("self", pageLink(uri, parameters, pageNumber));
        if (pageNumber > 1) {
            metadata.put("previous", pageLink(uri, parameters, pageNumber - 1));
        }
        if (pageNumber < totalPages) {
            metadata.put("next", pageLink(uri, parameters, pageNumber + 1));
        }
        return metadata;
    }

    private static String pageLink(String uri, Map<String, String[]> parameters, int pageNumber) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromPath(uri);
        parameters.forEach((name, values) -> builder.queryParam(name, (Object[]) values));
        return builder.replaceQueryParam("pageNumber", pageNumber).build().toUriString();
    }
}
