package com.elnovio.pl.logging;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Message;

import gw.logging.TraceabilityIDCreationPoint;
import gw.logging.TraceabilityIDGenerator;
import gw.plugin.logging.TraceabilityIDPlugin;

import java.util.Optional;

/**
 * Enum to handle the pluggability of tracing IDs, calling the configured plugin and falling back to a default
 * if needed.
 */
public enum TraceabilityIDPluginWrapper implements TraceabilityIDGenerator {

  /**
   * The only instance; the enum form keeps it a single shared object.
   */
  INSTANCE;

  @Override
  public String withTraceabilityID(final TraceabilityIDCreationPoint creationPoint, final Optional<String> maybeCurrentTID) {
    // Falls back to "UNDEFINED_TID" in three cases: the plugin config is null, no enabled plugin
    // is registered, or the plugin itself returns null. The plugin is looked up again on every
    // call.
    return Optional.ofNullable(PLDependencies.getPluginConfig())
        .map(p -> p.isPluginEnabled(TraceabilityIDPlugin.class) ? p.getPlugin(TraceabilityIDPlugin.class) : null)
        .flatMap(p -> Optional.ofNullable(p.withTraceabilityID(creationPoint, maybeCurrentTID)))
        .orElse("UNDEFINED_TID");
  }

  @Override
  public String withTraceabilityID(final TraceabilityIDCreationPoint creationPoint, final Optional<String> maybeCurrentTID, final Optional<Message> message) {
    // Same fallback chain as the two-argument form, with the message passed through to the plugin
    // unchanged.
    return Optional.ofNullable(PLDependencies.getPluginConfig())
        .map(p -> p.isPluginEnabled(TraceabilityIDPlugin.class) ? p.getPlugin(TraceabilityIDPlugin.class) : null)
        .flatMap(p -> Optional.ofNullable(p.withTraceabilityID(creationPoint, maybeCurrentTID, message)))
        .orElse("UNDEFINED_TID");
  }

  @Override
  public String withTraceabilityID(final TraceabilityIDCreationPoint creationPoint, final Optional<String> maybeCurrentTID, final String pluginName) {
    // Same fallback chain again, with the plugin name passed through to the plugin unchanged.
    return Optional.ofNullable(PLDependencies.getPluginConfig())
        .map(p -> p.isPluginEnabled(TraceabilityIDPlugin.class) ? p.getPlugin(TraceabilityIDPlugin.class) : null)
        .flatMap(p -> Optional.ofNullable(p.withTraceabilityID(creationPoint, maybeCurrentTID, pluginName)))
        .orElse("UNDEFINED_TID");
  }

}
