/*
 * Header cell of a list column that, after creation, splits its children into an optional filter
 * widget and the value widget that displays the header. The value widget's config decides the
 * default alignment, and the filter widget is exposed to the header renderers.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

public class HeaderCellWidget<T extends HeaderCellWidgetConfig>
  extends CellWidget<T>
{
  private HeaderCellFilterValueWidget _filterValueWidget;
  private Optional<ValueWidget> _valueWidget = Optional.empty();

  public HeaderCellWidget( T config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    // With one child, that child is taken as the value widget and no filter is recorded. With
    // several, the filter child is found first and the value widget is the first ValueWidget that
    // is not that filter.
    if( getNumChildren() == 1 ) {
      _valueWidget = Optional.ofNullable(getChild( ValueWidget.class ));
    }
    else if( getNumChildren() > 1 ) {
      _filterValueWidget = getChild( HeaderCellFilterValueWidget.class );
      _valueWidget = getChildren( ValueWidget.class ).stream().filter( widget -> widget != _filterValueWidget )
                                                     .findFirst();
    }
    else {
      _valueWidget = Optional.empty();
    }
  }

  @Override
  protected WidgetAlignment getDefaultAlignment()
  {
    // Without a value widget the header aligns left.
    return _valueWidget.isPresent() ? determineDefaultAlignment((ValueWidgetConfig)_valueWidget.get().getConfig()) :
           WidgetAlignment.LEFT;
  }

  public HeaderCellFilterValueWidget getFilterValueWidget()
  {
    return _filterValueWidget;
  }

  @Override
  public boolean isUseHeaderStyle()
  {
    return true;
  }
}
