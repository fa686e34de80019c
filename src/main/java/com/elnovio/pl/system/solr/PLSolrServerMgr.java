/*
 * Platform wrapper for the Solr server manager. init registers one instance with PLDependencies.
 * start launches the base manager from the Solr server config file, in production or
 * non-production mode, and registers a Solr monitoring bean, while stop reverses both steps.
 * Basic-auth credentials are fetched from a credentials plugin under a fixed key.
 */
package com.elnovio.pl.system.solr;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.solr.auth.AuthCredentials;
import com.elnovio.solr.config.SolrServerConfig;
import com.elnovio.solr.server.SolrCredentialsProvider;
import com.elnovio.solr.server.SolrServerMgr;
import com.elnovio.solr.util.SolrServerCreationException;

import gw.api.system.PLLoggerCategory;
import gw.plugin.credentials.CredentialsUtil;
import gw.plugin.credentials.UsernamePasswordPairBase;

import org.apache.solr.client.solrj.SolrClient;

/**
 * Wrapper around com.elnovio.solr.server.SolrServerMgr
 * with platform specific code for start up and shut down.
 */
public class PLSolrServerMgr extends SolrServerMgr implements Startable, ImInUrData {
  public static final String SOLR_CREDENTIALS_KEY = "SOLR";

  public static void init() {
    PLDependencies.setSolrServerMgr(new PLSolrServerMgr());
  }

  protected SolrClient createSolrServer(SolrServerConfig serverConfig, String configName) throws SolrServerCreationException {
    return super.createSolrServer(serverConfig, configName);
  }

  public synchronized void start() throws Exception {
    // The production flag comes from the server mode, so non-production servers start the base
    // manager in its non-production mode.
    super.start(PLConfigResourceKeys.SOLRSERVER_CONFIG_XML.getFile(), PLDependencies.getServerMode().isProduction());
    ServerDependencies.getManagementAgent().registerBean(new SolrMBean());
  }

  public synchronized void stop() throws Exception {
    super.stop();
    // Unregisters by the same name prefix the SolrMBean reports as its bean name, which pairs this
    // call with the registration in start.
    ServerDependencies.getManagementAgent().unregisterBeanByNamePrefix(SolrMBean.SOLR_MBEAN_NAME);
  }

  protected SolrCredentialsProvider getCredentialsProvider() {
    // Yields null when the plugin has no SOLR entry or lookup fails. Errors are logged, not
    // thrown, so a client can still be created without credentials.
    return () -> {
      AuthCredentials authCredentials = null;

      try {
        UsernamePasswordPairBase credentials = CredentialsUtil.getCredentialsFromPlugin(SOLR_CREDENTIALS_KEY);
        if (credentials != null) {
          authCredentials = AuthCredentials.createBasicAuthCredentials(credentials.getUsername(), credentials.getPassword());
        }
      } catch (Exception ex) {
        PLLoggerCategory.SOLR.error("Error accessing credentials plugin when initializing Solr client support.", ex);
      }

      return authCredentials;
    };
  }
}
