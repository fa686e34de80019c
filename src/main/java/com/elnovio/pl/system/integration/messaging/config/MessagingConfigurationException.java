/*
 * Checked exception for plugin validation failures, holding only a message.
 */
package com.elnovio.pl.system.integration.messaging.config;

public class MessagingConfigurationException extends Exception {

  public MessagingConfigurationException( String s ) {
    super( s );
  }

}
