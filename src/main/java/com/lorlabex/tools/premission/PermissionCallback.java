package com.lorlabex.tools.premission;

import java.util.Map;

/** The answer to a request: each group maps to 1 when all its permissions are granted, else 0. */
public interface PermissionCallback {
    void onPermission(Map<PermissionType, Integer> result);
}
