/*
 * Exposes to Gosu static shortcuts that forward to the platform's Solr server manager for
 * registering servers and looking up a client by document type.
 */
package gw.solr;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.solr.server.LegacySolrServer;

import gw.lang.PublishInGosu;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServer;

@PublishInGosu
public final class GWSolrServerMgr {

  /**
   * Any failure from the manager is rethrown wrapped in a SolrException.
   */
  public static void registerServers(String docId, String[] docTypes) throws SolrException {
    try {
      PLDependencies.getSolrServerMgr().registerServers(docId);
    } catch (Exception ex) {
      throw new SolrException(ex);
    }
  }

  public static SolrClient findSolrClient(String docType) {
    return PLDependencies.getSolrServerMgr().findServer(docType);
  }

  /**
   * Wraps the client for the same document type in a legacy SolrServer adapter.
   */
  @Deprecated
  public static SolrServer findServer(String docType) {
    return LegacySolrServer.create(GWSolrServerMgr.findSolrClient(docType));
  }

}
