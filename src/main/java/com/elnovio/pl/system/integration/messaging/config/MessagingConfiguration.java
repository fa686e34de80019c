package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;

/**
 * Returns configuration of all available destinations, if any.
 */
public interface MessagingConfiguration extends Startable {

  /**
   * @return the name of the default server (if any).  May be a node or group or null.
   */
  String getDefaultServer();

  /**
   * Returns all configured destinations.
   */
  DestinationConfig[] getDestinations();

  /**
   * Returns the configuration for the destination with the given ID, if defined.
   */
  DestinationConfig getDestination( int destID );

  /**
   * Returns the primary entity for this destination
   * @param destId id for the destination that we are looking for primary entity.
   * Can be null if no specific type managed by this destination.
   * Otherwise it is the primary Elnovio entity associated with the messages in the
   * destination.
   */
  IEntityType getPrimaryObjectType(int destId);

  /**
   * True when no destination resolved to an entity type, including when no destinations are
   * loaded.
   */
  boolean hasNoPrimaryObjectType();

  /**
   * Rebuilt at the end of each reset from the destinations just loaded.
   */
  PreprocessorConfiguration getPreprocessorConfig();

  /**
   * Re-reads the configuration. It fails on a parse error, a missing default server, or duplicate
   * destination IDs within the same env.
   */
  void reset() throws GWLifecycleException;

  /** Validate all configured messaging plugins.  For example, messagerequest plugins are expected to
   * implement MessageRequest interface.  This check is not performed at startup.
   */
  void validateMessagingPlugins() throws GWLifecycleException;

  /**
   * Only destinations loaded by the last reset are counted.
   */
  public boolean isHistoryDisabled(Integer destinationID);
}
