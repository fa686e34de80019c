/*
 * Each printer is built by reflection the first time its class is asked for, then cached, so later
 * calls with that class return the same instance.
 */
package com.elnovio.pl.web.print;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one shared printer per printer class; printers keep no state of their own.
 */
public class WidgetPrinterFactory
{
  public static final WidgetPrinterFactory INSTANCE = new WidgetPrinterFactory();

  private final Map<Class, WidgetPrinter> _printers = new ConcurrentHashMap<Class, WidgetPrinter>();

  private WidgetPrinterFactory()
  {
  }

  public WidgetPrinter getPrinter( Class printerClass )
  {
    // The concurrent map's computeIfAbsent creates at most one printer per class; if creation
    // throws, nothing is cached.
    return _printers.computeIfAbsent( printerClass, c -> {
      try
      {
        java.lang.reflect.Constructor ctor = c.getDeclaredConstructor();
        // This lets a printer whose no-argument constructor is private still be built.
        ctor.setAccessible( true );
        return (WidgetPrinter) ctor.newInstance();
      }
      catch( ReflectiveOperationException e )
      {
        throw new IllegalStateException( "Cannot create widget printer " + c.getName(), e );
      }
    } );
  }
}
