package gw.solr;

import gw.lang.PublishInGosu;

/**
 * A failure while talking to Solr (registering servers, indexing or searching).
 */
@PublishInGosu
public class SolrException extends Exception {

  public SolrException(String message) {
    super(message);
  }

  public SolrException(Throwable cause) {
    super(cause);
  }
}
