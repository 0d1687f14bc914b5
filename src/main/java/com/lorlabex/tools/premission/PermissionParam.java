package com.lorlabex.tools.premission;

/** The permission group of one request. */
public class PermissionParam {
    final PermissionType type;

    public PermissionParam(PermissionType type) {
        this.type = type;
    }
}
