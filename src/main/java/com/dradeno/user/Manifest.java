/*
 * Exposes the app's push-message permission name as a string constant.
 */
package com.dradeno.user;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dradeno.user.permission.JPUSH_MESSAGE";
  }
}
