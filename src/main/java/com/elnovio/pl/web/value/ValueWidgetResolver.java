/*
 * Maps a value type and format name to a value widget class, and that class to a widget or its
 * config.
 */
package com.elnovio.pl.web.value;

import gw.lang.reflect.IType;

public interface  ValueWidgetResolver {
  Class valueTypeToWidgetClass( IType type, String formatType );
  ValueWidget classToValueWidget( Class aValueWidgetClass, ValueWidgetConfig config );
  ValueWidgetConfig classToValueWidgetConfig( Class aValueWidgetClass );
}
