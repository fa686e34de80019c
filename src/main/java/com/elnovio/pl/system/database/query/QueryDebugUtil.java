package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.logging.PLLoggerCategory;

/**
 * Logs the SQL that the builders and statement handlers run: to the database log when the query
 * asks for it, and to the SQL logger set through setLOGGER (the upgrader sets one to collect the
 * statements of an upgrade) whatever the query asks.
 */
public class QueryDebugUtil {

  /**
   * Receives every statement passed to logSQL while it is set.
   */
  public interface SQLLogger {
    void log(String sql);
  }

  private static volatile SQLLogger LOGGER;

  private QueryDebugUtil() {
  }

  /**
   * @param logger the logger to receive the statements from now on, or null for none
   */
  public static void setLOGGER(SQLLogger logger) {
    LOGGER = logger;
  }

  public static void logSQL(boolean isLogSQL, CharSequence sql, Object parameterValues) {
    if (isLogSQL) {
      PLLoggerCategory.SERVER_DATABASE.info("SQL: " + sql + " parameters: " + parameterValues);
    }
    SQLLogger logger = LOGGER;
    if (logger != null) {
      logger.log(sql.toString());
    }
  }
}
