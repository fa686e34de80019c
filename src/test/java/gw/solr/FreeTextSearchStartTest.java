package gw.solr;

import com.elnovio.commons.jetty.ServerRun;
import com.sun.tools.attach.VirtualMachine;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In the running server: with the FreeTextSearchEnabled parameter on, the start reads the Solr
 * server configuration (config/solr/solrserver-config.xml) through PLSolrServerMgr and registers
 * the Solr monitor bean, whose counters answer over JMX. In production mode, the server's default,
 * the SolrDataImport batch process refuses to run.
 */
public class FreeTextSearchStartTest {

  @Test
  public void freeTextSearchStartsTheSolrServerManager() throws Exception {
    try (ServerRun server = ServerRun.start("-Dgw.config.FreeTextSearchEnabled=true")) {
      VirtualMachine vm = VirtualMachine.attach(String.valueOf(server.process().pid()));
      String address;
      try {
        address = vm.startLocalManagementAgent();
      } finally {
        vm.detach();
      }
      try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(address))) {
        MBeanServerConnection connection = connector.getMBeanServerConnection();
        ObjectName solr = new ObjectName("com.elnovio.pl.system.solr:type=solr");
        assertTrue(connection.queryNames(new ObjectName("com.elnovio.pl.system.*:*"), null).toString(), connection.isRegistered(solr));
        assertEquals(0L, connection.getAttribute(solr, "TotalSends"));
        assertEquals(0L, connection.getAttribute(solr, "TotalSearches"));
      }
      String refused = SolrDataImportTest.run(server, "SolrDataImport");
      assertTrue(refused, refused.contains("<tns:success>false</tns:success>"));
      assertTrue(server.log(), server.log().contains("SolrDataImport may not be run if server is in production mode"));
      assertEquals(0, server.stop());
      // The parameter is a built-in one: its system-property override is not reported as unknown.
      assertFalse(server.log().contains("Unknown parameter specified (will be ignored): gw.config.FreeTextSearchEnabled"));
    }
  }
}
