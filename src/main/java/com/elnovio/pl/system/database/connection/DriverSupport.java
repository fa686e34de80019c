/*
 * Loads the JDBC driver class that matches a database type and logs the driver's name and version.
 * For H2, it also sets a system property. Failures to find, access or instantiate the class are
 * rethrown as DBException with the driver name. A second helper walks the drivers registered with
 * DriverManager and deregisters those whose class was loaded by a given class loader.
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
 * Set-up and tools used to help with JDBC Driver Management
 */
public class DriverSupport {

  public static final String SQL_SERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String ORACLE_THIN_DRIVER = "oracle.jdbc.OracleDriver";
  public static final String H2_DRIVER = "org.h2.Driver";
  public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";

  /**
   * Loads the JDBC driver for the given database type up front and logs its version.
   */
  public static void initDrivers(final DBType dbType) {
    switch (dbType) {
      case SQL_SERVER:
        loadDriver(SQL_SERVER_DRIVER);
        break;
      case ORACLE:
        loadDriver(ORACLE_THIN_DRIVER);
        break;
      case H2:
        loadDriver(H2_DRIVER);
        // h2 database requires explicit directive to allow paths related to the current directory
        System.setProperty("h2.implicitRelativePath", "true");
        break;
      case POSTGRESQL:
        loadDriver(POSTGRESQL_DRIVER);
        break;
      default:
        throw new DBException("Unable to recognize database type: " + dbType);
    }
  }

  private static void loadDriver(final String driverName) {
    try {
      // Class.forName runs the driver's static initializer, which is where JDBC drivers register
      // themselves with DriverManager. The extra instance is created only to read its version
      // numbers for the log.
      Driver jdbcDriver = (Driver) Class.forName(driverName).newInstance();
      PLLoggerCategory.SERVER_DATABASE.info("JDBC Driver: " + jdbcDriver.getClass().getName() +
        ", major version: " + jdbcDriver.getMajorVersion() + ", minor version: " + jdbcDriver.getMinorVersion());
    } catch (ClassNotFoundException e) {
      throw new DBException("Unable to locate driver in classpath: " + driverName, e);
    } catch (IllegalAccessException e) {
      throw new DBException("Unable to access driver" + driverName, e);
    } catch (InstantiationException e) {
      throw new DBException("Unable to instantiate driver" + driverName, e);
    }
  }

  public static void unregisterJdbcDriversLoadedByClassLoader(ClassLoader classLoader) {

    final Enumeration<Driver> drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
      final Driver driver = drivers.nextElement();
      // The class loaders are compared by identity, so drivers loaded by a parent or other loader
      // stay registered.
      if (driver.getClass().getClassLoader() == classLoader) {
        try {
          DriverManager.deregisterDriver(driver);
        } catch (SQLException e) {
          // A failed deregistration is only printed, and the loop moves on to the remaining
          // drivers.
          e.printStackTrace();
        }
      }
    }
  }

}
