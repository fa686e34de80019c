package gw.api.system.logging;

import org.slf4j.Logger;

/**
 * @deprecated Use SLF4J Logger directly. {@link #getLogger(Logger)} method called with top-level logger is deprecated.
 */
@Deprecated
public class LoggerFactory
{
  /**
   * @deprecated Use SLF4J Logger directly.
   */
  @Deprecated
  public static Logger getLogger (Logger base)
  {
    return base;
  }

  /**
   * @deprecated Use SLF4J Logger directly.
   */
  @Deprecated
  public static Logger getLogger (Logger base, String subLevel)
  {
    // A null or empty subLevel returns base unchanged. Otherwise a child logger is made, e.g. base
    // "Server" with subLevel "Jobs" gives "Server.Jobs".
    if (subLevel != null && subLevel.length() != 0)
    {
      return org.slf4j.LoggerFactory.getLogger(base.getName() + "." + subLevel);
    }
    else
    {
      return base;
    }
  }
}
