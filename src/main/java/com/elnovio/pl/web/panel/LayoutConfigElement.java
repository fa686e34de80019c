/*
 * Evaluates a layout configuration element's optional colspan and table cell class expressions
 * against this element, returning empty when an expression is not configured.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;

import java.util.Optional;

public class LayoutConfigElement extends PCFElement<LayoutConfigElementConfig>
{
  public LayoutConfigElement( LayoutConfigElementConfig config )
  {
    super( config );
  }

  public Optional<Integer> getColspan()
  {
    if( getConfig().getColspan() == null )
    {
      return Optional.empty();
    }
    else
    {
      // Unlike getTdClass, the result of a configured expression is cast to Integer and wrapped
      // with Optional.of rather than ofNullable.
      return Optional.of( (Integer)getConfig().getColspan().invoke( this ) );
    }
  }
  
  public Optional<String> getTdClass()
  {
    if( getConfig().getTdClass() != null )
    {
      // A configured expression that yields null also gives an empty result.
      return Optional.ofNullable((String) getConfig().getTdClass().invoke(this));
    }
    else
    {
      return Optional.empty();
    }

  }
}
