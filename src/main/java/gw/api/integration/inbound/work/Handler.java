package gw.api.integration.inbound.work;

/**
 * Processes one item of inbound work: a file, a line of a file or a message.
 */
public interface Handler {

  void process(Object data);
}
