package gw.api.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.File;

import org.junit.Test;

/**
 * A SOAP client that Debian's python3-zeep makes from each WSDL the web services' index lists (wsdl_client.py) calls
 * its service on data made for the run, with the endpoint given to it: the WSDLs import the SOAP headers schema the
 * index lists, and overloads are told apart by their parameters' names.
 */
public class WsdlClientTest {

  @Test
  public void clientsMadeFromTheWsdlsCallEachService() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      File script = new File(WsdlClientTest.class.getResource("wsdl_client.py").toURI());
      Process client = new ProcessBuilder("/usr/bin/python3", script.getPath(), server.url("/ws/").toString(), "su", "gw")
          .redirectErrorStream(true).start();
      String out = ServerRun.read(client.getInputStream());
      assertEquals(out, 0, client.waitFor());
      for (String expected : new String[]{"'gw/xsd/elnovio/soapheaders.xsd'",
          "ImportToolsImpl importXmlData { 'details': { 'Entry': [ { 'entityName': 'Contact', 'externalID': 'wsdl:p1'",
          "DataExtractionAPI findEntityAndRenderWithTemplate Hello Alan Turing\n",
          "MaintenanceToolsImpl startBatchProcess 1\n", "'type': 'ProcessCompletionMonitor' }\n",
          "requestTerminationOfBatchProcess Fault: Java.MaintenanceTools.BatchProcess\n",
          "requestTerminationOfBatchProcess Fault: Java.IllegalArgument.NotFound\n",
          "MessagingToolsAPI getTotalStatistics { 'failed': 0, 'inflight': 0, 'retry': 0, 'unsent': 0 }\n",
          "TableImportImpl getLoadHistoryDownloadsInfo ['Public ID: ab:1, Load operation type: INTEGRITYCHECKED, Error count: NULL",
          "WorkflowAPIImpl suspend None\nWorkflowAPIImpl suspend Fault: Java.Workflow.InvalidStateChangeRequested\n",
          "DataChangeAPI updateDataChangeGosu ab:1\nDataChangeAPI getDataChangeStatus Open\n", "ExportEntities getPublicIds []\n",
          "LoginAPI logout None\n", "SystemToolsImpl getServerRoles ['scheduler', 'ui', 'batch', 'workqueue', 'messaging']\n",
          "SystemToolsImpl getServerRoles Fault: This webservice call requires authentication\n"}) {
        assertTrue(expected + " in\n" + out, out.contains(expected));
      }
      // Both forms of the overload answer: the batch process by name, then by the ID it was started as.
      assertTrue(out, out.matches("(?s).*(MaintenanceToolsImpl requestTerminationOfBatchProcess (True|False)\n){2}.*"));
    }
  }
}
