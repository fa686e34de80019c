package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

/**
 * Base class for value widgets which have no value.
 */
public abstract class ValueWidgetWithoutValue<T extends ValueWidgetConfig> extends ValueWidget<T> {

  protected ValueWidgetWithoutValue( T config ) {
    super( config );
  }

  @Override
  protected boolean shouldHaveValue() {
    // Widgets of this kind never hold a value of their own.
    return false;
  }
}
