package gw.api.integration.inbound;

import gw.api.integration.inbound.work.Handler;

import java.util.Map;

/**
 * An agent that consumes work from an external source (files, JMS, custom) and hands each item to
 * its {@link Handler}. The inbound integration service configures it; the integration plug-in sets
 * it up, gives it the handler, and starts and stops it.
 */
public interface WorkAgent {

  /**
   * Adds the given properties to the agent's configuration.
   */
  void setup(Map<String, Object> properties);

  /**
   * Releases what setup acquired.
   */
  void teardown();

  /**
   * Begins consuming work.
   */
  void start();

  /**
   * Stops consuming work; the agent can be started again.
   */
  void stop();

  /**
   * Sets the handler each item of work is passed to.
   */
  void setHandler(Handler handler);

  /**
   * @return whether the agent processes each item in a transaction
   */
  boolean transactional();

  /**
   * @return the factory that makes a unit of work from each item the agent receives
   */
  Factory factory();
}
