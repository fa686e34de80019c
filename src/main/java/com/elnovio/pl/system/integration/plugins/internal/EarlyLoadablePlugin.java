package com.elnovio.pl.system.integration.plugins.internal;

/**
 * A marker interface indicating that an internal plugin should be loaded as soon as possible during startup. Plugins
 * that use this need to be very careful to make sure that they do not reference any services or other components that
 * are not immediately available at such an early point.
 */
public interface EarlyLoadablePlugin extends InternalPlugin {}
