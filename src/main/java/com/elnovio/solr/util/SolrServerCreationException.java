package com.elnovio.solr.util;

/**
 * A Solr client for a document type could not be created.
 */
public class SolrServerCreationException extends Exception {
  public SolrServerCreationException(String message) {
    super(message);
  }

  public SolrServerCreationException(String message, Throwable cause) {
    super(message, cause);
  }
}
