/*
 * Each static check compares the current ExternalUserAccess parameter value with one mode.
 */
package gw.api.system;

/**
 * Listing of all modes for use in ExternalUserAccess
 */
public enum ExternalUserAccessMode
{
  FULLYRESTRICTED,
  PROTECTINTERNAL,
  ALLOWINTERNAL;

  public static boolean isFullyRestricted() {
    // Calling equals on the constant means a null parameter value yields false rather than an
    // exception.
    return FULLYRESTRICTED.equals( PLConfigParameters.ExternalUserAccess.getValue() );
  }

  public static boolean isProtectInternal() {
    return PROTECTINTERNAL.equals( PLConfigParameters.ExternalUserAccess.getValue() );
  }

  public static boolean isAllowInternal() {
    return ALLOWINTERNAL.equals( PLConfigParameters.ExternalUserAccess.getValue() );
  }
}
