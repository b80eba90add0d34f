package com.cylanex.sdk.core.permissions;

import java.util.List;

/**
 * Both methods are called for one request when some permissions are granted and others denied.
 */
public interface PermissionCallbacks {

    /**
     * @param perms 本次请求中被授予的权限
     */
    void onPermissionsGranted(int requestCode, List<String> perms);

    /**
     * @param perms 本次请求中被拒绝的权限
     */
    void onPermissionsDenied(int requestCode, List<String> perms);
}
