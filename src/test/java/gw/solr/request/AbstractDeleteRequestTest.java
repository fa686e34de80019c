package gw.solr.request;

import static org.junit.Assert.assertEquals;

import gw.solr.utils.PLSolrUtils;
import gw.solr.utils.SolrUpdateMessage;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

/**
 * A delete message carries its query terms as JSON strings, so Solr reads each term as it was added.
 */
public class AbstractDeleteRequestTest {

  @Test
  public void queryTermWithQuoteAndBackslashReachesSolrUnchanged() throws Exception {
    AbstractDeleteRequest request = new AbstractDeleteRequest() {
      @Override
      public String getDocumentType() {
        return "contact";
      }
    };
    request.addQuery("name", "\"O'Brien \\& Co\"");

    SolrUpdateMessage message = SolrUpdateMessage.parse(request.toMessage());
    JSONObject payload = (JSONObject) new JSONParser().parse(message.getJsonPayload());

    JSONObject delete = (JSONObject) payload.get(PLSolrUtils.SOLR_DELETE);
    assertEquals("name:\"O'Brien \\& Co\"", delete.get(PLSolrUtils.SOLR_QUERY));
  }
}
