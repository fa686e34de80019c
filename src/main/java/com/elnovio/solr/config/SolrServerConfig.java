package com.elnovio.solr.config;

/**
 * One Solr server of solrserver-config.xml: its name and the base URL of its cores, e.g.
 * {@code <solrserver name="local" url="http://localhost:8983/solr"/>}.
 */
public class SolrServerConfig {
  private final String _name;
  private final String _url;

  public SolrServerConfig(String name, String url) {
    _name = name;
    _url = url;
  }

  public String getName() {
    return _name;
  }

  public String getUrl() {
    return _url;
  }

  @Override
  public String toString() {
    return _name + " (" + _url + ")";
  }
}
