/*
 * Maps a database type to its JDBC driver class name and loads that class by reflection, logging
 * the driver version, so the driver is available before connections open. Each of the three
 * handled types maps to exactly one driver, and any other type raises DBException. For H2 it also
 * sets a JVM-wide system property before loading.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages registration of JDBC drivers in a single location.
 */
public class DriverSupport {

  public static final String MICROSOFT_2005_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String ORACLE_DRIVER_THIN = "oracle.jdbc.OracleDriver";
  public static final String H2_DRIVER = "org.h2.Driver";

  public static final String JDBC_DRIVERS_PROP = "jdbc.drivers";

  public static void initDrivers(DBType dbType) {
    List<String> drivers = getDrivers(dbType);
    // getDrivers returns one name for each handled type and throws for others, so this guards only
    // an empty list.
    if (drivers.size() == 0) {
      throw new DBException("No suitable drivers located for " + dbType);
    }

    if (dbType.isH2()) {
      // Set before the driver class loads, and it applies to the whole JVM.
      System.setProperty("h2.optimizeInJoin", "false");
    }

    initDrivers(drivers);
  }

  public static List<String> getDrivers(DBType dbType) {
    List<String> drivers = new ArrayList<String>();
    switch (dbType) {
      case SQL_SERVER:
        drivers.add(MICROSOFT_2005_DRIVER);
        break;
      case ORACLE:
        drivers.add(ORACLE_DRIVER_THIN);
        break;
      case H2:
        drivers.add(H2_DRIVER);
        break;
      default:
        throw new DBException("Unable to recognize database type?");
    }
    return drivers;
  }


  private static void initDrivers(List<String> driverList) throws DBException {

    StringBuffer prop = new StringBuffer();
    for (String driver : driverList) {
      if (prop.length() > 0) {
        prop.append(":");
      }
      prop.append(driver);
    }

    // Initialize the JDBC drivers.
    for (String driver : driverList) {
      try {
        // Loading the class runs its static initializer, which for JDBC drivers registers them
        // with DriverManager. The instance is used here only to log its versions.
        Driver jdbcDriver = (Driver) Class.forName(driver).newInstance();
        PLLoggerCategory.SERVER_DATABASE.info("JDBC Driver: " + jdbcDriver.getClass().getName() + ", major version: " + jdbcDriver.getMajorVersion() + ", minor version: " + jdbcDriver.getMinorVersion());
      }
      catch (ClassNotFoundException e) {
        // Each reflective failure is wrapped in a DBException naming the class, and loading stops
        // at the first driver that fails.
        throw new DBException("Unable to locate driver in classpath: " + driver, e);
      }
      catch (IllegalAccessException e) {
        throw new DBException("Unable to access driver" + driver, e);
      }
      catch (InstantiationException e) {
        throw new DBException("Unable to instantiate driver" + driver, e);
      }
    }
  }

}
