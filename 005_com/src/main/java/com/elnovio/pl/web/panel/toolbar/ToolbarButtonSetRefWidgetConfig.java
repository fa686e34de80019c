/*
 * Config for a reference to a toolbar button set, carrying a comma-separated list of iterator ids
 * that is split into an array after deserialization.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

public class ToolbarButtonSetRefWidgetConfig extends PanelRefWidgetConfig
{
  private String _iterators;
  @SuppressWarnings( { "MismatchedQueryAndUpdateOfCollection", "FieldCanBeLocal" } )
  private transient String[] _iteratorsArray;

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return ToolbarButtonSetWidgetConfig.class;
  }

  public String[] getIterators()
  {
    return _iteratorsArray;
  }

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    if( _iterators != null && _iterators.length() > 0 )
    {
      // Spaces are removed before splitting, so "a, b" yields ["a","b"]; a null or empty value
      // leaves the array null.
      String iters = _iterators.replaceAll( " ", "" );
      _iteratorsArray = iters.split( "," );
    }
  }

}
