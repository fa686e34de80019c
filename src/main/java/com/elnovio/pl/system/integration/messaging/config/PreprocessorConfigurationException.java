/*
 * Checked exception for invalid distributed processing settings, message only.
 */
package com.elnovio.pl.system.integration.messaging.config;

public class PreprocessorConfigurationException extends Exception {

  public PreprocessorConfigurationException( String s ) {
    super( s );
  }

}
