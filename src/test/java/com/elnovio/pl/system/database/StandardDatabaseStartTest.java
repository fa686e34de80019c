package com.elnovio.pl.system.database;

import com.elnovio.commons.jetty.ServerRun;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The server started on a new H2 database creates the schema, verifies it against the data
 * model, imports the default data and then runs the database consistency checks (checker="true" in
 * database-config.xml), all before it reaches MULTIUSER.
 */
public class StandardDatabaseStartTest {

  @Test
  public void startOnNewDatabaseCreatesSchemaImportsDefaultDataAndRunsConsistencyChecks() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      String ping = server.get("/ping?v=2");
      assertTrue(ping, ping.contains("\"runLevelName\": \"MULTIUSER\""));

      String log = server.log();
      assertTrue(log, log.contains("Database is new: performing a full upgrade."));
      assertTrue(log, log.contains("Create table ab_dbconsistcheckrun"));
      assertTrue(log, log.contains("Physical database matches the data model."));
      // The default-data importer runs the checks once its import has finished, so they follow the
      // start of the database and come before the daemons' run level.
      int databaseStarted = log.indexOf("Database dependency started");
      int checksRan = log.indexOf(" checks ran successfully");
      int daemons = log.indexOf("Increasing runlevel to 'DAEMONS'");
      assertTrue(log, databaseStarted >= 0 && databaseStarted < checksRan && checksRan < daemons);
      assertTrue(log, !log.contains("Inconsistencies found in the database"));
    }
  }
}
