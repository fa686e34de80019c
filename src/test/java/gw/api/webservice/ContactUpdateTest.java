/*
 * Drives the import and data-extraction services, and one work queue, against a single server that
 * the class starts once and closes after its tests, changing the same stored Person and Company
 * again and again. call forwards to PublishedServicesTest.call with this class's server. importXml
 * wraps entities in an import document, and render keeps only the returned text. The steps of
 * storedPersonAndCompanyAreChanged depend on their order, since each assertion reads the state the
 * import before it left.
 */
package gw.api.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A person and a company already stored are changed on one running server: imported again as XML and as CSV, and a
 * person's phone numbers by the PHONENUMBERNORMALIZER work queue; each change is read back through data extraction.
 */
public class ContactUpdateTest {

  private static final String IMPORT = "gw/api/webservice/importTools/ImportToolsImpl";
  /**
   * Request arguments that select the Person upd:p1 with no template parameters; every render of
   * that person reuses them.
   */
  private static final String PERSON = "<entityType>Person</entityType><publicID>upd:p1</publicID><params/>";

  private static ServerRun server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = ServerRun.start();
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  @Test
  public void storedPersonAndCompanyAreChanged() throws Exception {
    // Both entities carry the surname text, so the one replace below renames the person and the
    // company together.
    String xml = "<Person public-id=\"upd:p1\"><FirstName>Mary</FirstName><LastName>Wollstonecraft</LastName>"
        + "<HomePhone>(415) 555-0132</HomePhone></Person><Company public-id=\"upd:c1\"><Name>Wollstonecraft and Co</Name></Company>";
    String imported = importXml(xml);
    assertTrue(imported, imported.contains("<tns:count>2</tns:count>"));
    // The same public IDs are imported again, so the renders below must show the new surname on
    // the stored records.
    String updated = importXml(xml.replace("Wollstonecraft", "Godwin"));
    assertTrue(updated, updated.contains("<tns:errorLog/>") && updated.contains("<tns:count>2</tns:count>"));
    assertEquals("Mary Godwin", render(PERSON, "${entityRoot.FirstName} ${entityRoot.LastName}"));
    assertEquals("Godwin and Co", render("<entityType>Company</entityType><publicID>upd:c1</publicID><params/>", "${entityRoot.Name}"));

    // Each entity block in the CSV starts with a header row whose first two columns are empty. The
    // rows under it give the entity type, data set 0, the public ID and then the values.
    String csv = call(IMPORT, "importCsvData", "<csvData>,,entityid,name\nCompany,0,upd:c1,Shelley and Co\n,,entityid,firstname,lastname\n"
        + "Person,0,upd:p1,Mary,Shelley\n</csvData><dataSet>0</dataSet><ignoreNullConstraintViolations>false</ignoreNullConstraintViolations>"
        + "<ignoreAllErrors>false</ignoreAllErrors>");
    assertTrue(csv, csv.contains("<tns:ok>true</tns:ok>") && csv.contains("<tns:count>2</tns:count>"));
    assertEquals("Mary Shelley", render(PERSON, "${entityRoot.FirstName} ${entityRoot.LastName}"));
    assertEquals("Shelley and Co", render("<entityType>Company</entityType><publicID>upd:c1</publicID><params/>", "${entityRoot.Name}"));

    // The unknown Nickname field is reported but does not stop the import: the LastName beside it
    // still changes Shelley back to Godwin.
    String unknown = importXml("<Person public-id=\"upd:p1\"><LastName>Godwin</LastName><Nickname>Polly</Nickname></Person>");
    assertTrue(unknown, unknown.contains("Unknown field 'Nickname' of entity 'Person' with ID 'upd:p1' was not imported"));
    assertEquals("Mary Godwin", render(PERSON, "${entityRoot.FirstName} ${entityRoot.LastName}"));

    // Starts the work queue that normalises phone numbers. The formatted number imported above,
    // (415) 555-0132, must come back as 4155550132 with country US.
    String started = call("gw/api/webservice/maintenanceTools/MaintenanceToolsImpl", "startBatchProcess", "<processName>PHONENUMBERNORMALIZER</processName>");
    assertTrue(started, started.contains("<tns:pid>"));
    String phone = "";
    // Polls every 300 ms for up to 30 s because the batch process runs after the call returns. The
    // loop stops early once the expected text renders.
    for (long deadline = System.currentTimeMillis() + 30000; !phone.equals("4155550132 US") && System.currentTimeMillis() < deadline; Thread.sleep(300)) {
      phone = render(PERSON, "${entityRoot.HomePhone} ${entityRoot.HomePhoneCountry.Code}");
    }
    assertEquals("4155550132 US", phone);
  }

  @Test
  public void personNeverMarkedPreferredRendersAsNotPreferred() throws Exception {
    importXml("<Person public-id=\"upd:p2\"><FirstName>Ada</FirstName><LastName>Byron</LastName></Person>");
    // Preferred was never given in the import, yet it renders as false.
    assertEquals("false", render("<entityType>Person</entityType><publicID>upd:p2</publicID><params/>", "${entityRoot.Preferred}"));
  }

  private static String importXml(String entities) throws Exception {
    return call(IMPORT, "importXmlData", "<xmlData><![CDATA[<import>" + entities + "</import>]]></xmlData>");
  }

  /**
   * Keeps only the text between the tns:return tags. (?s) lets the pattern span line breaks. When
   * there is no return element, the whole response is returned unchanged, and the equality checks
   * then fail on it.
   */
  private static String render(String entity, String template) throws Exception {
    String rendered = call("gw/api/webservice/pl/dataExtraction/DataExtractionAPI", "findEntityAndRenderWithTemplate", entity + "<template>" + template + "</template>");
    return rendered.replaceAll("(?s).*<tns:return>(.*)</tns:return>.*", "$1");
  }

  private static String call(String service, String operation, String arguments) throws Exception {
    return PublishedServicesTest.call(server, service, operation, arguments);
  }
}
