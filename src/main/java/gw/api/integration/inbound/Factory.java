package gw.api.integration.inbound;

/**
 * Makes the unit of work for one item a work agent received (a file, a line, a message).
 */
public interface Factory {

  /**
   * @param item the item received
   * @return the work that passes the item to the agent's handler
   */
  Runnable create(Object item);
}
