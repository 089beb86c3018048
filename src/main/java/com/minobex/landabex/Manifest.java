/*
 * Holds the permission name constant inside the nested permission class.
 */
package com.minobex.landabex;

public final class Manifest {
  public static final class permission {
    public static final String landabex = "getui.permission.GetuiService.com.minobex.landabex";
  }
}
