/*
 * Holds permission name strings as constants so other code can refer to them by field name.
 */
package com.lormeza.ehelper;

public final class Manifest {
public static final class permission {
    public static final String FORCE_STOP_PACKAGES = "android.permission.FORCE_STOP_PACKAGES";
    public static final String JPUSH_MESSAGE = "com.lormeza.ehelper.permission.JPUSH_MESSAGE";
  }
}
