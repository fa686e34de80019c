/*
 * Holds the logging settings a page edits for the Microsoft JDBC driver and applies them in one
 * call. The constructor keeps the database's support object only when the database type is SQL
 * Server. The setters store their strings without checks. setMicrosoftJdbcDriverLogging then
 * passes level, file location and formatter together and turns the outcome into messages for
 * display.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.MicrosoftSupport;

import java.util.List;
import java.util.logging.Level;

public class MicrosoftDriverLoggingPageHelper {
  /**
   * Stays null unless the database type is SQL Server; the cast in the constructor depends on that
   * check.
   */
  private MicrosoftSupport _msSupport = null;
  private String _loggingLevel = Level.FINEST.getName();
  private String _logFileLocation = "c:/temp/msjdbctrace%u.log";
  private String _formatter = "Simple";

  public MicrosoftDriverLoggingPageHelper() {
    Database database = DatabaseDependencies.getDatabase();
    if (supportsMicrosoftDriverLogging()) {
      _msSupport = (MicrosoftSupport) database.getDBSupport();
    }
  }

  public static boolean supportsMicrosoftDriverLogging() {
    return DatabaseDependencies.getDatabase().getDBType().isSQLServer();
  }

  /**
   * These are the java.util.logging level names offered for _loggingLevel. FINEST, the default, is
   * among them.
   */
  public String[] getAvailableLoggingLevels() {
    return new String[]{
        Level.FINE.getName(),
        Level.FINER.getName(),
        Level.FINEST.getName(),
        Level.ALL.getName(),
        Level.OFF.getName()
    };
  }

  public String[] getAvailableLoggingFormatters() {
    return new String[]{"Simple", "XML"};
  }

  public String getLoggingLevel() {
    return _loggingLevel;
  }

  public void setLoggingLevel(String loggingLevel) {
    _loggingLevel = loggingLevel;
  }

  public String getLogFileLocation() {
    return _logFileLocation;
  }

  public void setLogFileLocation(String logFileLocation) {
    _logFileLocation = logFileLocation;
  }

  public String getFormatter() {
    return _formatter;
  }

  public void setFormatter(String formatter) {
    _formatter = formatter;
  }

  /**
   * On success, returns the support object's messages in their list order. Any RuntimeException
   * instead yields a one-element array holding that exception's message.
   */
  public String[] setMicrosoftJdbcDriverLogging() {
    List<String> msgList;
    try {
      msgList = _msSupport.setMSJdbcDriverLogging(_loggingLevel, _logFileLocation, _formatter);
    } catch (RuntimeException e) {
      return new String[]{e.getMessage()};
    }

    return msgList.toArray(new String[msgList.size()]);
  }
}
