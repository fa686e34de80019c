package com.elnovio.pl.system.integration.plugins.internal;

/**
 * Marker interface of the plugin interfaces the server calls. The plugin config registers each
 * interface that extends it and hands out one implementation per interface; an implementation of
 * an external plugin (IPlugin) is wrapped behind it.
 */
public interface InternalPlugin {
}
