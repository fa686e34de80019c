package com.elnovio.pl.web.config;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A widget class without a registered printer uses the printer of its nearest registered
 * superclass, and DefaultWidgetPrinter when none is registered.
 */
public class PCFPrinterClassMapImpl implements PCFPrinterClassMap
{
  private final Map<Class, Class> _printerClasses = new ConcurrentHashMap<Class, Class>();

  protected void registerPrinterClassForWidgetClass( Class printerClass, Class widgetClass )
  {
    _printerClasses.put( widgetClass, printerClass );
  }

  public Class getPrinterClassForWidgetClass( Class widgetClass )
  {
    for( Class c = widgetClass; c != null; c = c.getSuperclass() )
    {
      Class printerClass = _printerClasses.get( c );
      if( printerClass != null )
      {
        return printerClass;
      }
    }
    return DefaultWidgetPrinter.class;
  }
}
