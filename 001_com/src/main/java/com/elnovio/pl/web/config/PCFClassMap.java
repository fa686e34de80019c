/*
 * Declares the lookups a PCF configuration loader uses. These turn element and class names into
 * element, printer, config and value-widget classes, and into templates by type or tag name. It
 * also declares factories for configs, elements, action listeners and miscellaneous objects.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.pcftemplate.PCFTemplate;

import gw.lang.reflect.IType;

import java.util.Collection;
import java.util.Set;

public interface PCFClassMap
{

  Class getPCFElementClassForName( String className );

  Class getPrinterClassForName( String className );

  Class getPrinterClassForWidgetClass( Class widgetClass );

  ActionListener buildActionListener( PCFElementConfig elementConfig, String functionName, String functionClassName );

  /**
   * Declares IllegalArgumentException for a type string that cannot be parsed.
   */
  IType parseType( String type )
    throws IllegalArgumentException;

  Class getMiscClass( String className );

  Object instantiateMiscClass( String className );

  PCFElementConfig createPCFElementConfig( Class widgetClass );

  Class getConfigClassFromElementClass( Class widgetClass );

  /**
   * The args are handed to the created element along with its config.
   */
  PCFElement createPCFElement( Class widgetClass, PCFElementConfig elementConfig, Object[] args );

  Class getValueWidgetClassByElementName( String elementName );

  /**
   * Takes an untyped collection, while the template lookups below return PCFTemplate.
   */
  void registerTemplates(Collection templates);

  PCFTemplate getTemplateForType(IType intrinsicType);

  PCFTemplate getTemplateForTagName(String tagName);

  boolean hasTemplateForType(IType intrinsicType);

  String[] getNodePackages();

  Collection<Class> getAllConfigClasses();

  Set<String> getNamesForPCFElementConfigClass(Class configClass);
}
