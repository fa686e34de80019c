/*
 * Checks how Oracle thin JDBC URLs split into password, server, port and database name, both
 * through the instance getters with an overridden URL and through the static parser.
 */
package com.elnovio.pl.system.database.connection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Parses a configured Oracle thin JDBC URL into the database properties.
 */
public class OracleDBInfoTest {

  @Test
  public void keepsTheCaseOfThePassword() {
    DBInfo info = new OracleDBInfo(null) {
      @Override
      public String getJdbcUrl() {
        return "jdbc:oracle:thin:app/SecretPw@db1:1521:orcl";
      }
    };
    assertEquals("SecretPw", info.getDBPassword());
    assertEquals("db1", info.getDBServer());
    assertEquals("1521", info.getDBPort());
    assertEquals("orcl", info.getDBName());
  }

  @Test
  public void readsAnEasyConnectUrlWithoutAPort() {
    OracleDBInfo.OracleDBProps props = OracleDBInfo.getDBPropsFromURL("jdbc:oracle:thin:app/pw@//db1/orcl");
    assertEquals("db1", props.dbServer);
    // The easy-connect form without a port leaves the port null instead of filling in a default.
    assertNull(props.dbPort);
    assertEquals("orcl", props.dbName);
  }
}
