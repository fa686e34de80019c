package com.elnovio.solr.server;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.util.NamedList;

/**
 * Presents a SolrClient as the deprecated SolrServer type, for callers still written against it.
 * Every request goes to the wrapped client.
 */
@Deprecated
public class LegacySolrServer extends SolrServer {
  private final SolrClient _client;

  private LegacySolrServer(SolrClient client) {
    _client = client;
  }

  /**
   * @return the wrapper, or null if client is null
   */
  public static SolrServer create(SolrClient client) {
    return client == null ? null : new LegacySolrServer(client);
  }

  @Override
  public NamedList<Object> request(SolrRequest request, String collection) throws SolrServerException, IOException {
    return _client.request(request, collection);
  }

  @Override
  public void shutdown() {
    _client.shutdown();
  }

  @Override
  public void close() throws IOException {
    _client.close();
  }
}
