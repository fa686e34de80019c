/*
 * Handles inbound work by writing each received item to the log at info level; it keeps no state
 * and does no other processing.
 */
package gw.plugin.integration.inbound.logging.file.line;

import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileIntegrationLogger implements InboundIntegrationHandlerPlugin {

  private static final Logger log = LoggerFactory.getLogger(FileIntegrationLogger.class);

  public void init() {
    log.info("SampleLineProcessor init()");
  }

  public void process(final Object line) {
    log.info("process(): {}", line);
  }
}
