/*
 * Treats each inbound item as a file path whose file name is the sender reference of an outbound
 * message, and acknowledges that message. setDestinationID and initTools must run before process,
 * which reads the destination ID, callback handler and message finder they store. The lookup and
 * acknowledgement run inside the callback handler's execute block; the lifecycle methods only log.
 */
package gw.plugin.integration.inbound.logging.reply;

import entity.Message;

import gw.plugin.PluginCallbackHandler;
import gw.plugin.integration.inbound.InboundIntegrationMessageReplyHandler;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageFinder;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileIntegrationMessageReplyHandler implements InboundIntegrationMessageReplyHandler {

  private static Logger log = LoggerFactory.getLogger(FileIntegrationMessageReplyHandler.class);
  private PluginCallbackHandler _handler; //callback that lets you execute gosu code to modify the system state
  private MessageFinder _msgFinder; //lets you find a message given a your own correlation or the send ref ID
  /**
   * Scopes the sender-reference lookup to one destination; it stays 0 until setDestinationID is
   * called.
   */
  private int _destinationID;

  public FileIntegrationMessageReplyHandler() {
    log.info("init");
  }

  @Override
  public void setDestinationID(final int destinationID) {
    _destinationID = destinationID;
  }

  @Override
  public void initTools(PluginCallbackHandler handler, MessageFinder msgFinder) {
    _handler = handler;
    _msgFinder = msgFinder;
  }

  public void process(final Object data) {
    try {
      _handler.execute(new PluginCallbackHandler.Block() {
        @Override
        public void run() throws Throwable {
          //an example of using the response data to know which message is being replied to
          log.info("received ack request for SenderRefID: " + data);
          // Only the last path element is used, so /out/ack/MSG-1 gives the correlator MSG-1; data
          // that is not a Path fails this cast outside the inner try.
          String msgCorrelator = Path.class.cast(data).getFileName().toString();
          try {
            Message msg = _msgFinder.findBySenderRefID(msgCorrelator, _destinationID);
            // A reply with no matching message is only logged, so it is dropped without error.
            if (msg != null) {
              log.info("Found gw message id:{} SenderRefID:{} msg:{}", msg.getID(), msg.getSenderRefID(), msg);
              msg.reportAck();
            } else {
              log.info("Didn't find message with SenderRefID: {}", msgCorrelator);
            }
          } catch (Exception e) {
            log.error("reportAck", e);
            throw new RuntimeException(e);
          }
        }
      });
    } catch (Throwable t) {
      // Any Throwable escaping execute is logged and wrapped in a RuntimeException, so callers of
      // process see only unchecked exceptions.
      log.error("Error processing ack", t);
      throw new RuntimeException(t);
    }
  }

  @Override
  public void shutdown() {
    log.info("shutdown");
  }

  @Override
  public void suspend() {
    log.info("suspend");
  }

  @Override
  public void resume() throws InitializationException {
    log.info("resume");
  }
}
