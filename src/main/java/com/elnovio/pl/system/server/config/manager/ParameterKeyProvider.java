package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;

/**
 * This interface should be implemented by any class that is expected to provide ParameterKey instances.
 * Any instance must implement Iterable as it is expected the caller should be able to iterate over all
 * ParameterKeys provided by this provider.
 *
 * @see com.elnovio.pl.system.server.config.manager.AbstractParameterKeyFinderImpl
 * @see com.elnovio.pl.system.server.config.manager.ParameterKeyFinder
 *
 */
public interface ParameterKeyProvider extends Iterable<ParameterKey>
{
}
