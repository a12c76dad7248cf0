package com.evreza.pringo;

/**
 * Holds the permission name constants as plain strings for use in code.
 */
public final class Manifest {
  /** Permissions declared in the Manifest. */ 
  public static final class permission {
    public static final String C2D_MESSAGE="com.evreza.pringo.permission.C2D_MESSAGE";
  }
}
