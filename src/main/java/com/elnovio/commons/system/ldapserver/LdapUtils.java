package com.elnovio.commons.system.ldapserver;

/**
 * Timing of the server's cache refreshes.
 */
public final class LdapUtils
{
  private LdapUtils()
  {
  }

  public static long getStartTime()
  {
    return System.nanoTime();
  }

  /**
   * Milliseconds since a time given by getStartTime.
   */
  public static long getElapsedTime( long startTime )
  {
    return (System.nanoTime() - startTime) / 1_000_000L;
  }
}
