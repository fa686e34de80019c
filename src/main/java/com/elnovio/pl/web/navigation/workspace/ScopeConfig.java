/*
 * Stores a worksheet scope's location reference and wildcard flag. It reports that single
 * reference as its set of references to other files.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;

import java.util.Collection;
import java.util.Collections;

public class ScopeConfig extends PCFElementConfig implements OtherFileRefConfig
{
  // ^^^ Instance Variables
  private PCFLocationReference _location;
  private boolean _wildcard;
  private static final String ALL_SCOPES_STRING = "*";
  // $$$

  // ^^^ Getters and Setters
  public boolean isWildcard()
    {
    return _wildcard;
    }

  public PCFLocationReference getLocation()
    {
    return _location;
    }
  // $$$

  public Collection<PCFLocationReference> getRefExpressions()
    {
    // The set always has one element, even when _location is null, because Collections.singleton
    // accepts null.
    return Collections.<PCFLocationReference>singleton( _location );
    }
}
