/*
 * Configuration for a list view input, referring to ListViewWidgetConfig and holding a
 * customization flag and an optional style name.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewInputWidgetConfig extends PanelInputWidgetConfig
{

  private boolean _disableUserCustomization;
  private String  _listViewStyle;

  public Optional<ListViewStyleEnum> getListViewStyle()
  {
    // Null gives an empty Optional; a name matching no ListViewStyleEnum constant makes valueOf
    // throw IllegalArgumentException.
    return Optional.ofNullable( _listViewStyle == null ? null : ListViewStyleEnum.valueOf( _listViewStyle ) );
  }

  public boolean isDisableUserCustomization()
  {
    return _disableUserCustomization;
  }

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return ListViewWidgetConfig.class;
  }
}
