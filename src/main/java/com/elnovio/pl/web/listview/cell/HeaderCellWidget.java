/*
 * Header cell of a list view that, once created, picks the child value widget that sets its
 * default horizontal alignment and keeps any filter child apart. With one child, that child is
 * looked up as the value widget. With several children, the first ValueWidget that is not the
 * filter widget is used. With no children, alignment falls back to LEFT. Vertical alignment is
 * always reported as BOTTOM.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

/**
 * A cell widget in the header of a list view.
 */
public class HeaderCellWidget<T extends HeaderCellWidgetConfig> extends CellWidget<T> {

  public HeaderCellWidget( T config ){
    super( config );
  }

  @Override
  protected void onPostCreate( final PCFVerificationContext context ){
    super.onPostCreate( context );
    if( getNumChildren() == 1 ) {
      // getChild may return null here, for example when the single child is not a ValueWidget, so
      // ofNullable turns that case into an empty Optional.
      _valueWidget = Optional.ofNullable( getChild( ValueWidget.class ) );
    } else if( getNumChildren() > 1 ) {
      _filterValueWidget = getChild( HeaderCellFilterValueWidget.class );
      // The filter widget is itself a ValueWidget, so it is filtered out by identity; without this
      // the filter could end up driving the alignment.
      _valueWidget = getChildren( ValueWidget.class ).stream()
        .filter( widget -> widget != _filterValueWidget )
        .findFirst();
    } else {
      _valueWidget = Optional.empty();
    }
  }

  @Override
  protected WidgetAlignment getDefaultAlignment(){
    // The child's config is cast to ValueWidgetConfig to decide alignment from its value, for
    // example its type.
    if( _valueWidget.isPresent() ) {
      return determineDefaultAlignment( (ValueWidgetConfig)_valueWidget.get().getConfig() );
    }
    return WidgetAlignment.LEFT;
  }

  @Override
  protected WidgetVerticalAlignment getDefaultVerticalAlignment() {
    return null;
  }

  @Override
  public WidgetVerticalAlignment getVerticalAlign(){
    return WidgetVerticalAlignment.BOTTOM;
  }

  public HeaderCellFilterValueWidget getFilterValueWidget(){
    return _filterValueWidget;
  }

  @Override
  public boolean isUseHeaderStyle() {
    return true;
  }

  private HeaderCellFilterValueWidget _filterValueWidget;
  /**
   * Set only in onPostCreate, so getDefaultAlignment relies on onPostCreate having run first.
   */
  private Optional<ValueWidget> _valueWidget;
}
