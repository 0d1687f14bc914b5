package com.obterex.sdk.rum.events;

import com.lorlabex.tools.JsonUtil;

/**
 * One request to a service and how it went: its HTTP status (or a text such as "connect_error"),
 * latency in ms, sizes in bytes and, where given, the user, request id, game server, the request's
 * and response's times and an error code. The shorter forms leave the later fields out.
 */
public class RumServiceMonitoringEvent extends RumBaseEvent {

    public RumServiceMonitoringEvent(String serviceName, String serviceUrl, String httpStatus,
                                     int requestLatency, int requestSize, int responseSize) {
        super("service_monitoring");
        JsonUtil.put(details, "service_name", serviceName);
        JsonUtil.put(details, "service_url", serviceUrl);
        JsonUtil.put(details, "http_status", httpStatus);
        JsonUtil.put(details, "request_latency", requestLatency);
        JsonUtil.put(details, "request_size", requestSize);
        JsonUtil.put(details, "response_size", responseSize);
    }

    public RumServiceMonitoringEvent(String serviceName, String serviceUrl, String httpStatus,
                                     int requestLatency, int requestSize, int responseSize,
                                     String targetUserId) {
        this(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize);
        JsonUtil.put(details, "target_user_id", targetUserId);
    }

    public RumServiceMonitoringEvent(String serviceName, String serviceUrl, String httpStatus,
                                     int requestLatency, int requestSize, int responseSize,
                                     String targetUserId, String requestId, String gameServerId,
                                     long requestTs, long responseTs) {
        this(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, targetUserId);
        JsonUtil.put(details, "request_id", requestId);
        JsonUtil.put(details, "game_server_id", gameServerId);
        JsonUtil.put(details, "request_ts", requestTs);
        JsonUtil.put(details, "response_ts", responseTs);
    }

    public RumServiceMonitoringEvent(String serviceName, String serviceUrl, String httpStatus,
                                     int requestLatency, int requestSize, int responseSize,
                                     String targetUserId, String requestId, String gameServerId,
                                     long requestTs, long responseTs, String errorCode) {
        this(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize, targetUserId,
                requestId, gameServerId, requestTs, responseTs);
        JsonUtil.put(details, "error_code", errorCode);
    }
}
