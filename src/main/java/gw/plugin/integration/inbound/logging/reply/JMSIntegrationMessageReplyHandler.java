/*
 * Acknowledges outbound messages whose sender reference equals the JMS message ID of each inbound
 * reply. setDestinationID and initTools must run before process, which reads the destination ID,
 * callback handler and message finder they store. The lookup and acknowledgement run inside the
 * callback handler's execute block; the lifecycle methods only log.
 */
package gw.plugin.integration.inbound.logging.reply;

import gw.plugin.PluginCallbackHandler;
import gw.plugin.integration.inbound.InboundIntegrationMessageReplyHandler;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageFinder;

import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSIntegrationMessageReplyHandler implements InboundIntegrationMessageReplyHandler {

  private static Logger log = LoggerFactory.getLogger(JMSIntegrationMessageReplyHandler.class);
  private PluginCallbackHandler _handler; //callback that lets you execute gosu code to modify the system state
  private MessageFinder _msgFinder; //lets you find a message given a your own correlation or the send ref ID
  /**
   * Limits the sender-reference lookup to one destination; it stays 0 until setDestinationID runs.
   */
  private int _destinationID;

  public JMSIntegrationMessageReplyHandler() {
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
          // The reply's JMS message ID serves as the sender reference; data that is not a
          // javax.jms.Message fails this cast outside the inner try.
          String msgCorrelator = Message.class.cast(data).getJMSMessageID();
          try {
            entity.Message msg = _msgFinder.findBySenderRefID(msgCorrelator, _destinationID);
            // A reply with no matching message is only logged and otherwise ignored.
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
      // Any Throwable escaping execute is logged and rewrapped, so callers of process see only
      // unchecked exceptions.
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
