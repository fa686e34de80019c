/*
 * Server manager for Solr that registers itself as the platform's Solr dependency through init.
 * start hands the configured Solr server XML file and the production-mode flag to the inherited
 * start, then registers the SolrMBean with the management agent; stop reverses this, unregistering
 * by the bean's name prefix. Both are synchronized on the instance, so a start and a stop cannot
 * overlap.
 */
package com.elnovio.pl.system.solr;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.solr.server.SolrServerConfig;
import com.elnovio.solr.server.SolrServerMgr;
import com.elnovio.solr.util.SolrServerCreationException;

import org.apache.solr.client.solrj.SolrServer;

public class PLSolrServerMgr extends SolrServerMgr implements Startable, ImInUrData {
  public static void init() {
    PLDependencies.setSolrServerMgr(new PLSolrServerMgr());
  }

  @Override
  protected SolrServer createSolrServer(SolrServerConfig serverConfig, String docType)
      throws SolrServerCreationException {
    // Returns the server built by the superclass unchanged.
    SolrServer solrServer = super.createSolrServer(serverConfig, docType);

    return solrServer;
  }

  @Override
  public synchronized void start() throws Exception {
    super.start(PLConfigResourceKeys.SOLRSERVER_CONFIG_XML.getFile(), PLDependencies.getServerMode().isProduction());

    ServerDependencies.getManagementAgent().registerBean(new SolrMBean());
  }

  @Override
  public synchronized void stop() throws Exception {
    super.stop();

    // Unregisters by the SOLR_MBEAN_NAME prefix, matching the bean that start registered under
    // that name.
    ServerDependencies.getManagementAgent().unregisterBeanByNamePrefix(SolrMBean.SOLR_MBEAN_NAME);
  }

}
