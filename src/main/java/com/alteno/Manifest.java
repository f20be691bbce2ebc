package com.alteno;

public final class Manifest {
  /**
   * Holds the permission name string declared for this package.
   */
  public static final class permission {
    /**
     * Named under the com.alteno package prefix.
     */
    public static final String C2D_MESSAGE="com.alteno.permission.C2D_MESSAGE";
  }
}
