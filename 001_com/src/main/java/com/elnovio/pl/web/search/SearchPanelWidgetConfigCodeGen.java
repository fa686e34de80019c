/*
 * Generates the type members of a search panel. After the section's own members, it adds a
 * writable property for the criteria value and a read-only property for the results value. Each
 * property is named and typed from the config. Each accessor finds the live SearchPanelWidget for
 * the given context and reads or writes its values.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.SectionWidgetConfigCodeGen;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyAccessor;

import java.io.Serializable;
import java.util.List;

public class SearchPanelWidgetConfigCodeGen extends SectionWidgetConfigCodeGen
{
  private SearchPanelWidgetConfig _config;

  public SearchPanelWidgetConfigCodeGen( SearchPanelWidgetConfig config )
  {
    super( config );
    _config = config;
  }

  public void populateType( PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore )
  {
    super.populateType( pcfType, includeCodeBlock, varsToIgnore );

    // Criteria property: reads and writes go to the widget's criteria value, and an assigned value
    // is cast to Serializable, so a non-serializable value fails with ClassCastException.
    pcfType.addProperty( _config, CaseInsensitiveCharSequence.get( _config.getSearchCriteriaName() ),
            _config.getSearchCriteriaType(), true,
            new IPropertyAccessor()
            {
              public Object getValue( Object ctx )
              {
                return ((SearchPanelWidget) PCFType.getWidget( _config, ctx )).getCriteriaValue();
              }

              public void setValue( Object ctx, Object value )
              {
                ((SearchPanelWidget) PCFType.getWidget( _config, ctx )).setCriteriaValue( (Serializable) value );
              }
            }, false
    );
    // Results property: reads return the widget's results value, and any assignment throws
    // UnsupportedOperationException.
    pcfType.addProperty( _config, CaseInsensitiveCharSequence.get( _config.getSearchResultsName() ),
            _config.getSearchResultsType(), false,
            new IPropertyAccessor() {
              public Object getValue( Object ctx )
              {
                return ((SearchPanelWidget) PCFType.getWidget( _config, ctx )).getResultsValue();
              }

              public void setValue( Object ctx, Object value )
              {
                throw new UnsupportedOperationException();
              }
            }, false
    );
  }
}
