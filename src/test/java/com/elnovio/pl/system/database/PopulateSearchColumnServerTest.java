/*
 * Copies the web application and the example configuration into a temporary root and starts a
 * server on it. It then inserts three addresses and four contacts straight into the server's H2
 * file database and starts PopulateSearchColumns over SOAP. The test polls the batch status until
 * it reports completion or thirty seconds pass. Each contact's primarycity must then equal the
 * city of its primary address, whether the old value was null, stale, already correct, or non-null
 * against a null city.
 */
package com.elnovio.pl.system.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * PopulateSearchColumns started over SOAP on a server whose configuration root has the example extension
 * (src/example/config): Contact's search column PrimaryCity gets the city of each contact's primary address.
 */
public class PopulateSearchColumnServerTest {

  @Test
  public void searchColumnsHoldTheLinkedValues() throws Exception {
    Path root = Files.createTempDirectory("root");
    copy(Paths.get("src/main/webapp"), root);
    // Copied after the web application with REPLACE_EXISTING, so example files overwrite any
    // same-named files under the configuration folder.
    copy(Paths.get("src/example/config"), root.resolve("modules/configuration/config"));
    try (ServerRun server = ServerRun.start("-Dgw.devroot.dir=" + root)) {
      // AUTO_SERVER lets this connection open the database file the running server already holds.
      try (Connection db = DriverManager.getConnection("jdbc:h2:file:" + server.folder() + "/work/db/server;AUTO_SERVER=TRUE", "", "");
           Statement statement = db.createStatement()) {
        statement.executeUpdate("INSERT INTO ab_address (id, publicid, retired, city) VALUES (201, 'run:a201', 0, 'Lyon'), (202, 'run:a202', 0, 'Porto'), (203, 'run:a203', 0, NULL)");
        // The four contacts cover a null column (301 to Lyon), a stale value (302 to Porto), an
        // already-correct value (303 stays Lyon) and a value whose address city is NULL (304 to
        // null).
        statement.executeUpdate("INSERT INTO ab_contact (id, publicid, retired, subtype, primaryaddressid, primarycity) VALUES "
            + "(301, 'run:c301', 0, 1, 201, NULL), (302, 'run:c302', 0, 0, 202, 'Stale'), (303, 'run:c303', 0, 2, 201, 'Lyon'), (304, 'run:c304', 0, 1, 203, 'Old')");
        String started = MaintenanceToolsImplTest.call(server, "startBatchProcess", "<processName>PopulateSearchColumns</processName>");
        Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(started);
        assertTrue(started, pid.find());
        String status = "";
        // The loop stops on completion or at the deadline; on timeout the status lacks the success
        // flag, so the next assertion fails and prints the last status.
        for (long deadline = System.currentTimeMillis() + 30000; !status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline; ) {
          Thread.sleep(300);
          status = MaintenanceToolsImplTest.call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
        }
        assertTrue(status, status.contains("<tns:success>true</tns:success>"));
        List<String> cities = new ArrayList<>();
        try (ResultSet rows = statement.executeQuery("SELECT primarycity FROM ab_contact WHERE id BETWEEN 301 AND 304 ORDER BY id")) {
          while (rows.next()) {
            cities.add(rows.getString(1));
          }
        }
        // Traced from the inserts: 201 gives Lyon twice, 202 gives Porto, and 203 gives null.
        assertEquals(Arrays.asList("Lyon", "Porto", "Lyon", null), cities);
      }
    }
  }

  /**
   * Mirrors every file and folder under from into to, overwriting existing files.
   */
  static void copy(Path from, Path to) throws Exception {
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk visits a directory before its contents, so each folder is created before
      // anything is copied into it.
      for (Path file : (Iterable<Path>) files::iterator) {
        // Resolving the relative path as a string lets it attach to a target on another file
        // system; for the starting folder itself it resolves to the target root.
        Path target = to.resolve(from.relativize(file).toString());
        if (Files.isDirectory(file)) {
          Files.createDirectories(target);
        } else {
          Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
