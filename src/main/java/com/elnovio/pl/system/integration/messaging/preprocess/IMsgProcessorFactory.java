/*
 * Factory that creates a message processor from a message context.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

public interface IMsgProcessorFactory {

  IMessageProcessor createProcessor(IMsgContext context);

}
