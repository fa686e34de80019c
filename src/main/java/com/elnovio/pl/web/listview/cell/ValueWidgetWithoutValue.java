package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;

/**
 * A ValueWidget, based on a ValueWidgetConfig, with no value.
 */
public abstract class ValueWidgetWithoutValue<T extends ValueWidgetConfig> extends ValueWidget<T> {

  /**
   * The constructor is protected, so only subclasses are instantiated.
   */
  protected ValueWidgetWithoutValue( T config ){
    super( config );
  }

}
