/*
 * Callback through which the code of a permission request and its grant results are handed to an
 * implementer.
 */
package com.pelletix.acrotracker.utility;

public interface PermissionHandler {
    public void setPermissionResult(int requestCode,int[] permissionResult);
}
