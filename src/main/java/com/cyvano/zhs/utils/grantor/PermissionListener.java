/*
 * Receives all requested permissions when every one is granted, otherwise only the refused ones.
 */
package com.cyvano.zhs.utils.grantor;

/**
 * 权限申请结果
 */
public interface PermissionListener {

    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}
