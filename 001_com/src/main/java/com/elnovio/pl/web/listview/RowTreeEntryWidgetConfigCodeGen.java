/*
 * Adds the read-only __container property to the generated page type for tree row entries, typed
 * by the tree's container type, before the inherited entry members are added.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfigCodeGen;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyAccessor;

import java.util.List;

public class RowTreeEntryWidgetConfigCodeGen extends IteratorEntryWidgetConfigCodeGen
{
  public RowTreeEntryWidgetConfigCodeGen( RowTreeEntryWidgetConfig config )
  {
    super( config );
  }

  @Override
  public void populateType( PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore )
  {
    // The name matches RowTreeEntryWidget.CONTAINER. The getter finds the row widget for the
    // context and returns its value, the tree node's data, and any write throws
    // UnsupportedOperationException.
    pcfType.addProperty(
        _config,
        CaseInsensitiveCharSequence.get( "__container" ),
        ((RowTreeEntryWidgetConfig)_config).getIteratorConfig().getContainerTypeReference(),
        false,
        new IPropertyAccessor()
        {
          public Object getValue( Object ctx )
          {
            return ((RowTreeEntryWidget)PCFType.getWidget( _config, ctx )).getValue();
          }
          public void setValue( Object ctx, Object value )
          {
            throw new UnsupportedOperationException();
          }
        },
        false
    );

    super.populateType( pcfType, includeCodeBlock, varsToIgnore );
  }
}
