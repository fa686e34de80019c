package com.elnovio.solr.server;

import com.elnovio.solr.auth.AuthCredentials;

/**
 * Supplies the credentials for a Solr client when the client is created.
 */
@FunctionalInterface
public interface SolrCredentialsProvider {
  /**
   * @return the credentials, or null if the client is to connect without authentication
   */
  AuthCredentials getCredentials();
}
