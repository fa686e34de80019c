package com.elnovio.solr.server;

import com.elnovio.solr.auth.AuthCredentials;
import com.elnovio.solr.config.SolrServerConfig;
import com.elnovio.solr.util.SolrServerCreationException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps one Solr client per document type. The servers and document types come from
 * solrserver-config.xml:
 * <pre>
 * &lt;solrserver-config&gt;
 *   &lt;solrserver name="local" url="http://localhost:8983/solr"/&gt;
 *   &lt;document name="contact" solrserver="local" configname="contact_active"/&gt;
 * &lt;/solrserver-config&gt;
 * </pre>
 * A document's configname (the Solr core; defaults to the document name) is appended to its
 * server's URL. Clients are created by registerServers and closed by stop.
 */
public class SolrServerMgr {
  private static final String SOLRSERVER_ELEMENT = "solrserver";
  private static final String DOCUMENT_ELEMENT = "document";

  private final Map<String, SolrServerConfig> _serverConfigsByDocType = new HashMap<String, SolrServerConfig>();
  private final Map<String, String> _configNamesByDocType = new HashMap<String, String>();
  private final Map<String, SolrClient> _serversByDocType = new HashMap<String, SolrClient>();
  private boolean _production;

  /**
   * Reads the server configuration; clients are created later, per document type.
   */
  public synchronized void start(File configFile, boolean isProduction) throws Exception {
    _production = isProduction;
    _serverConfigsByDocType.clear();
    _configNamesByDocType.clear();
    Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
    Map<String, SolrServerConfig> serverConfigsByName = new HashMap<String, SolrServerConfig>();
    NodeList servers = config.getDocumentElement().getElementsByTagName(SOLRSERVER_ELEMENT);
    for (int i = 0; i < servers.getLength(); i++) {
      Element server = (Element) servers.item(i);
      serverConfigsByName.put(server.getAttribute("name"), new SolrServerConfig(server.getAttribute("name"), server.getAttribute("url")));
    }
    NodeList documents = config.getDocumentElement().getElementsByTagName(DOCUMENT_ELEMENT);
    for (int i = 0; i < documents.getLength(); i++) {
      Element document = (Element) documents.item(i);
      String docType = document.getAttribute("name");
      SolrServerConfig serverConfig = serverConfigsByName.get(document.getAttribute("solrserver"));
      if (serverConfig == null) {
        throw new SolrServerCreationException("Document " + docType + " in " + configFile + " names an unknown solrserver \"" + document.getAttribute("solrserver") + "\"");
      }
      String configName = document.getAttribute("configname");
      _serverConfigsByDocType.put(docType, serverConfig);
      _configNamesByDocType.put(docType, configName.length() == 0 ? docType : configName);
    }
  }

  public synchronized void stop() throws Exception {
    for (SolrClient server : _serversByDocType.values()) {
      server.close();
    }
    _serversByDocType.clear();
  }

  public boolean isProduction() {
    return _production;
  }

  /**
   * Creates the client for the document type unless it exists already.
   */
  public synchronized void registerServers(String docType) throws SolrServerCreationException {
    if (!_serversByDocType.containsKey(docType)) {
      SolrServerConfig serverConfig = _serverConfigsByDocType.get(docType);
      if (serverConfig == null) {
        throw new SolrServerCreationException("No Solr server is configured for document type " + docType);
      }
      _serversByDocType.put(docType, createSolrServer(serverConfig, _configNamesByDocType.get(docType)));
    }
  }

  /**
   * @return the client registered for the document type, or null if none is registered
   */
  public synchronized SolrClient findServer(String docType) {
    return _serversByDocType.get(docType);
  }

  protected SolrClient createSolrServer(SolrServerConfig serverConfig, String configName) throws SolrServerCreationException {
    ModifiableSolrParams params = new ModifiableSolrParams();
    SolrCredentialsProvider credentialsProvider = getCredentialsProvider();
    AuthCredentials credentials = credentialsProvider == null ? null : credentialsProvider.getCredentials();
    if (credentials != null) {
      params.set(HttpClientUtil.PROP_BASIC_AUTH_USER, credentials.getUsername());
      params.set(HttpClientUtil.PROP_BASIC_AUTH_PASS, credentials.getPassword());
    }
    String url = serverConfig.getUrl().endsWith("/") ? serverConfig.getUrl() + configName : serverConfig.getUrl() + "/" + configName;
    try {
      return new HttpSolrClient(url, HttpClientUtil.createClient(params));
    } catch (RuntimeException e) {
      throw new SolrServerCreationException("Could not create the Solr client for " + url + " on " + serverConfig, e);
    }
  }

  /**
   * @return the provider of the clients' credentials, or null to connect without authentication
   */
  protected SolrCredentialsProvider getCredentialsProvider() {
    return null;
  }
}
