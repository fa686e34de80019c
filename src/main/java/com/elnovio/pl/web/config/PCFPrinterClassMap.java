package com.elnovio.pl.web.config;

/**
 * Maps each widget class to the class that prints it, held in PLDependencies.
 */
public interface PCFPrinterClassMap
{
  Class getPrinterClassForWidgetClass(Class widgetClass);
}
