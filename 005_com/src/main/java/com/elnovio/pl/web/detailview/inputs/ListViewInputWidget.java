/*
 * Input that embeds a list view panel, adding config-driven customization and style settings. When
 * the label is placed above the input, it offers that label as the list view title.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.TitledListViewContainer;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import java.util.Optional;

public class ListViewInputWidget<T extends ListViewInputWidgetConfig> extends PanelInputWidget<T> implements IInput,
    TitledListViewContainer
{
  public ListViewInputWidget( T config )
  {
    super( config );
  }

  @Override
  protected Class<? extends ListViewWidget> getReferenceType()
  {
    return ListViewWidget.class;
  }

  public boolean isDisableUserCustomizations()
  {
    return getConfig().isDisableUserCustomization();
  }

  public Optional<ListViewStyleEnum> getListViewStyle()
  {
    return getConfig().getListViewStyle();
  }

  @Override
  public Optional<String> getListViewTitle()
  {
    if( isLabelAbove() )
    {
      // This pairs with ListViewInputWidgetRenderer, which hides the ordinary label in the same
      // case so the text is not shown twice.
      return Optional.of( getLabel() );
    }
    return Optional.empty();
  }
}
