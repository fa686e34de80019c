/*
 * Decides whether a list of typekey values satisfies a dependent field's include rules, matching
 * values by index to the dependent keys. The constructor also builds one path per key by joining
 * the root-relative name and the key's typekey name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.DependentKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IncludeNode;

import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.List;

class DependencyFilter implements IDependencyFilter
{
  private List<DependentKeyNode> _dependentKeys;
  private List<String> _paths;

  public DependencyFilter( String rootRelativeName, List<DependentKeyNode> dependentKeys )
  {
    _dependentKeys = dependentKeys;
    _paths = new ArrayList<String>( _dependentKeys.size() );

    for( DependentKeyNode dependentKey : _dependentKeys )
    {
      // For example, root "Address" with typekey "Country" gives "Address.Country".
      _paths.add( rootRelativeName + "." + dependentKey.getTypekey() );
    }
  }

  public List<String> getPathsToFilteringTypeKeys()
  {
    return _paths;
  }

  public boolean include( List<TypeKey> leafTypekeyValues )
  {
    // Callers must pass exactly one value per dependent key, in the same order as the keys.
    if( leafTypekeyValues.size() != _dependentKeys.size() )
    {
      throw new IllegalArgumentException( "Dependent field requires " + _dependentKeys.size() + " typekey values" );
    }

    for( int i = 0; i < _dependentKeys.size(); i++ )
    {
      DependentKeyNode dependentKey = _dependentKeys.get( i );
      TypeKey tk = leafTypekeyValues.get( i );

      // A missing value for any key rejects the whole set.
      if( tk == null )
      {
        return false;
      }

      boolean foundMatch = false;

      for( IncludeNode include : dependentKey.getIncludes() )
      {
        // A code include matches the typekey code ignoring case, so "ca" matches include "CA". An
        // include with only a category matches when any of the typekey's categories has that code.
        // An include with neither never matches.
        if( include.getCode() != null )
        {
          if( tk.getCode().equalsIgnoreCase( include.getCode() ) )
          {
            foundMatch = true;
          }
        }
        else if( include.getCategory() != null )
        {
          for( int k = 0; k < tk.getCategories().length; k++ )
          {
            TypeKey catKey = tk.getCategories()[k];
            if( catKey.getCode().equalsIgnoreCase( include.getCategory() ) )
            {
              foundMatch = true;
              break;
            }
          }
        }
        if( foundMatch )
        {
          break;
        }
      }

      // Every key needs at least one matching include; the first key without one rejects.
      if( !foundMatch )
      {
        return false;
      }
    }

    return true;
  }
}
