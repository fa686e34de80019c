package gw.solr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * On the running server (dev mode, free-text search on) and the Solr server of this machine (.ci/solr.sh):
 * the SolrDataImport batch process, started over SOAP, loads the contacts of the database into the Solr core
 * of config/solr/solrbatchload-config.xml; the search example (gw.processes.SolrSearchExample, as a search
 * plug-in would search) then finds the contacts whose name starts with S.
 */
public class SolrDataImportTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void importedContactsAreFoundBySearch() throws Exception {
    try (ServerRun server = ServerRun.start("-Dh2.baseDir=" + tmp.getRoot().getAbsolutePath(), "-Dgw.server.mode=dev",
        "-Dgw.config.FreeTextSearchEnabled=true")) {
      while (!server.log().contains("Elnovio ready") && server.process().isAlive()) {
        Thread.sleep(200);
      }
      try (Connection connection = DriverManager.getConnection("jdbc:h2:file:" + tmp.getRoot() + "/work/db/server;AUTO_SERVER=TRUE", "", "");
           PreparedStatement insert = connection.prepareStatement("insert into ab_contact (id, publicid, retired, subtype, beanversion, name, emailaddress1) values (?, ?, 0, 0, 1, ?, ?)")) {
        String[] names = {"Smith and Sons", "Sanchez Ltd", "Jones Bakery"};
        for (int i = 0; i < names.length; i++) {
          insert.setLong(1, 101 + i);
          insert.setString(2, "test:" + (101 + i));
          insert.setString(3, names[i]);
          insert.setString(4, "contact" + i + "@example.com");
          insert.executeUpdate();
        }
      }
      assertTrue(server.log(), run(server, "SolrDataImport").contains("<tns:success>true</tns:success>"));
      assertTrue(server.log(), server.log().contains("Loaded 3 documents of type contact into Solr"));

      String search = run(server, "SolrSearchExample");
      assertTrue(search, search.contains("<tns:opsCompleted>2</tns:opsCompleted>"));
      assertTrue(server.log(), server.log().contains("Found contact 101: Smith and Sons <contact0@example.com>"));
      assertTrue(server.log(), server.log().contains("Found contact 102: Sanchez Ltd <contact1@example.com>"));
      assertFalse(server.log(), server.log().contains("Found contact 103"));
    }
  }

  /** Starts the batch process over SOAP and answers its status once it is complete. */
  static String run(ServerRun server, String process) throws Exception {
    Matcher pid = Pattern.compile("<tns:pid>(\\d+)</tns:pid>").matcher(MaintenanceToolsImplTest.call(server, "startBatchProcess", "<processName>" + process + "</processName>"));
    assertTrue(pid.find());
    String status = "";
    long deadline = System.currentTimeMillis() + 30000;
    while (!status.contains("<tns:complete>true</tns:complete>") && System.currentTimeMillis() < deadline) {
      Thread.sleep(500);
      status = MaintenanceToolsImplTest.call(server, "batchProcessStatusByID", "<pid><pid>" + pid.group(1) + "</pid></pid>");
    }
    return status;
  }
}
