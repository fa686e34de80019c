/*
 * Wraps a scope config and exposes its wildcard flag and location reference. Worksheet.inScope
 * reads these from each Scope child.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.util.PCFLocationReference;

public class Scope extends PCFElement<ScopeConfig>
{
  public Scope( ScopeConfig config )
    {
    super( config );
    }

  public boolean isWildcard()
    {
    return getConfig().isWildcard();
    }

  public PCFLocationReference getLocationRef()
    {
    return getConfig().getLocation();
    }
}
