package gw.processes;

import gw.api.system.PLLoggerCategory;
import gw.solr.GWSolrServerMgr;
import gw.solr.utils.PLSolrUtils;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.common.SolrDocument;

import typekey.BatchProcessType;

/**
 * An example of the application's part of the free-text search, not platform code: it searches the
 * "contact" documents as a search plug-in would (GWSolrServerMgr.findSolrClient, PLSolrUtils.buildSearchParams),
 * for the contacts whose name starts with S, and writes each hit to the log. It runs in the server as the
 * batch process of its name, which the batch process factory finds under its type code.
 */
public class SolrSearchExample extends BatchProcessBase {

  public SolrSearchExample() {
    super(BatchProcessType.get("SolrSearchExample"));
  }

  @Override
  protected void doWork() {
    try {
      GWSolrServerMgr.registerServers("contact", new String[] {"contact"});
      SolrClient client = GWSolrServerMgr.findSolrClient("contact");
      for (SolrDocument hit : client.query(PLSolrUtils.buildSearchParams("name_s:S*", "version_l:[0 TO *]", null, 0, 10, false)).getResults()) {
        PLLoggerCategory.SOLR_QUERY.info("Found contact " + hit.get("id") + ": " + hit.get("name_s") + " <" + hit.get("email_s") + ">");
        incrementOperationsCompleted();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
