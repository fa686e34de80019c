/*
 * Gives parameter-key finders a lazily built map from name to ParameterKey, which subclasses
 * supply through initParamDefsByName. Every lookup, listing and iteration goes through that one
 * cached map.
 */
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.ParameterKey;
import gw.util.concurrent.LockingLazyVar;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class AbstractParameterKeyFinderImpl
    implements ParameterKeyFinder, Serializable
{

  /**
   * Built on the first get by calling initParamDefsByName; clear resets it, so the next access
   * builds the map again.
   */
  private final LockingLazyVar<Map<String, ParameterKey>> _paramDefsByName =
      new LockingLazyVar<Map<String, ParameterKey>>()
      {
        protected Map<String, ParameterKey> init()
        {
          return initParamDefsByName();
        }
      };


  protected AbstractParameterKeyFinderImpl()
  {
  }


  protected abstract Map<String, ParameterKey> initParamDefsByName();

  @Override
  public Set<String> getParamNames()
  {
    return _paramDefsByName.get().keySet();
  }

  @Override
  public Collection<ParameterKey> getParamDefs()
  {
    return _paramDefsByName.get().values();
  }

  @Override
  public ParameterKey getParamDef(String name)
  {
    return _paramDefsByName.get().get(name);
  }

  @Override
  public void clear()
  {
    _paramDefsByName.clear();
  }

  @Override
  public Iterator<ParameterKey> iterator()
  {
    return getParamDefs().iterator();
  }

}
