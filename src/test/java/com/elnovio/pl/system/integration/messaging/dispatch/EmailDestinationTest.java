package com.elnovio.pl.system.integration.messaging.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import gw.api.webservice.PublishedServicesTest;
import gw.api.webservice.maintenanceTools.MaintenanceToolsImplTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The README's example (the ExampleEmail batch process, started over SOAP) e-mails through EmailUtil; the e-mail
 * destination sends the message to the SMTP server of its plugin settings (Debian's aiosmtpd on localhost:2525, which
 * logs the envelope and the message), the message is acknowledged and moves to the message history, and a message
 * to an address the transport refuses is reported as an error with the transport's reason, which the messaging
 * service's statistics count.
 */
public class EmailDestinationTest {

  @Rule
  public TemporaryFolder _temp = new TemporaryFolder();

  @Test
  public void exampleEmailReachesTheMailServerAndIsAcknowledged() throws Exception {
    File smtpLog = _temp.newFile("smtp.log");
    Process smtp = new ProcessBuilder("/usr/bin/python3", "-m", "aiosmtpd", "-n", "-d", "-l", "127.0.0.1:2525")
        .redirectErrorStream(true).redirectOutput(smtpLog).start();
    try (ServerRun server = ServerRun.start("-Dh2.baseDir=" + _temp.getRoot(), "-Dexample.email.to=ann@example.com,bob@example.com;bad@")) {
      assertTrue(read(smtpLog), read(smtpLog).contains("Server is listening on 127.0.0.1:2525"));
      MaintenanceToolsImplTest.call(server, "startBatchProcess", "<processName>ExampleEmail</processName>");

      String history = "";
      String messages = "";
      try (Connection db = DriverManager.getConnection("jdbc:h2:file:" + _temp.getRoot() + "/work/db/server;AUTO_SERVER=TRUE", "", "")) {
        for (long deadline = System.currentTimeMillis() + 30000; System.currentTimeMillis() < deadline && !(history.contains("10/65") && messages.contains("4/")); Thread.sleep(500)) {
          history = rows(db, "SELECT Status, DestinationID FROM ab_messagehistory WHERE AckedTime IS NOT NULL");
          messages = rows(db, "SELECT Status, ErrorDescription FROM ab_message WHERE DestinationID = 65");
        }
      }
      assertTrue(history, history.equals("10/65 "));
      assertTrue(messages, messages.equals("4/Missing domain "));
      String mail = read(smtpLog);
      assertTrue(mail, mail.contains("sender: server@localhost") && mail.contains("recip: ann@example.com") && mail.contains("recip: bob@example.com"));
      assertTrue(mail, mail.contains("To: ann <ann@example.com>, bob <bob@example.com>") && mail.contains("Sent by the ExampleEmail batch process to ann@example.com,bob@example.com."));
      assertFalse(mail, mail.contains("bad@"));
      String statistics = PublishedServicesTest.call(server, "gw/api/webservice/messagingTools/MessagingToolsAPI", "getTotalStatistics", "<destID>65</destID>");
      assertTrue(statistics, statistics.contains("<tns:retry>1</tns:retry>"));
      String log = read(new File(server.folder(), "work/logs/server.log"));
      assertTrue(log, log.contains("Batch process completed {type=ExampleEmail"));
    } finally {
      smtp.destroy();
    }
  }

  private static String rows(Connection db, String query) throws Exception {
    StringBuilder rows = new StringBuilder();
    try (ResultSet result = db.createStatement().executeQuery(query)) {
      while (result.next()) {
        rows.append(result.getString(1)).append('/').append(result.getString(2)).append(' ');
      }
    }
    return rows.toString();
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
