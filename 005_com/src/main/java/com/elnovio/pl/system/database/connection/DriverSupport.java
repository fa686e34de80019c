/*
 * Loads the JDBC driver class for a database type by name and can later remove from DriverManager
 * the drivers that one class loader brought in. DBCPConnectionPool calls initDrivers before
 * building its pool; unregisterJdbcDriversLoadedByClassLoader works independently over every
 * registered driver.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Utilities for JDBC Driver management: loading the driver for a database type and
 * deregistering the drivers loaded by a given class loader.
 */
public class DriverSupport {

  /**
   * Passed to Class.forName, so the matching driver jar must be on the classpath of this class's
   * loader.
   */
  public static final String SQL_SERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String ORACLE_THIN_DRIVER = "oracle.jdbc.OracleDriver";
  public static final String H2_DRIVER = "org.h2.Driver";
  public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";


  public static void initDrivers(DBType dbType) {
    switch (dbType) {
      case SQL_SERVER:
        loadDriver(SQL_SERVER_DRIVER);
        break;
      case ORACLE:
        loadDriver(ORACLE_THIN_DRIVER);
        break;
      case H2:
        loadDriver(H2_DRIVER);
        // This JVM-wide system property is set on each H2 initialisation and affects every H2
        // database in the process.
        System.setProperty("h2.optimizeInJoin", "false");
        break;
      case POSTGRESQL:
        loadDriver(POSTGRESQL_DRIVER);
        break;
      default:
        throw new DBException("Unable to recognize database type: " + dbType);
    }
  }

  private static void loadDriver(String driverName) {
    try {
      // Class.forName runs the driver's static initialiser, which by JDBC convention registers it
      // with DriverManager; the new instance is used only to log its version.
      final Driver jdbcDriver = (Driver) Class.forName(driverName).newInstance();
      PLLoggerCategory.SERVER_DATABASE.info("JDBC Driver: " + jdbcDriver.getClass().getName() + ", major version: " + jdbcDriver.getMajorVersion() + ", minor version: " + jdbcDriver.getMinorVersion());
    } catch (ClassNotFoundException e1) {
      throw new DBException("Unable to locate driver in classpath: " + driverName, e1);
    } catch (IllegalAccessException e2) {
      throw new DBException("Unable to access driver" + driverName, e2);
    } catch (InstantiationException e3) {
      throw new DBException("Unable to instantiate driver" + driverName, e3);
    }
  }

  public static void unregisterJdbcDriversLoadedByClassLoader(ClassLoader classLoader) {
    final Enumeration<Driver> drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
      final Driver driver = drivers.nextElement();
      // Identity comparison removes only drivers whose classes that exact loader defined, not
      // those from its parents; a failed deregistration is printed and the loop continues.
      if (driver.getClass().getClassLoader() == classLoader) {
        try {
          DriverManager.deregisterDriver(driver);
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
