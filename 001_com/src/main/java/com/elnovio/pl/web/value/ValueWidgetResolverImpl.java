/*
 * Chooses which value widget class shows a value of a given type, and builds that widget's config
 * and the widget itself. valueTypeToWidgetClass first checks the illegal-type list, throwing if
 * any entry matches. It then runs through a fixed chain of type checks, and the first one that
 * matches wins. The other two methods hand off to the PCF class map, which creates the config, and
 * to the config, which generates the widget. init must run before any code asks PLDependencies for
 * the resolver.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.custom.DateCriteria;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.pcftemplate.TemplateValueWidget;

import gw.api.financials.IMoney;
import gw.api.web.WebFile;
import gw.config.CommonServices;
import gw.lang.EncryptedString;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collection;

public class ValueWidgetResolverImpl implements ValueWidgetResolver {
  private ArrayList _illegalAutoResolveTypes = new ArrayList();

  /**
   * Registers a fresh instance as the shared resolver, which every later
   * PLDependencies.getValueWidgetResolver call returns.
   */
  public static void init() {
    PLDependencies.setValueWidgetResolver(new ValueWidgetResolverImpl());
  }

  /**
   * Hook that receives a collection; this version adds nothing to it.
   */
  protected void getIllegalAutoResolveTypes(Collection illegalAutoResolveTypes) {
  }

  /**
   * Pairs a type that must not be resolved automatically with the prefix used in the error
   * message. Matching uses assignability, so subtypes of the stored type match too.
   */
  protected static class IllegalValuePair {
    private String _xsdPrefix;
    private IType _valueType;

    public IllegalValuePair(String xsdPrefix, IType valueType) {
      _xsdPrefix = xsdPrefix;
      _valueType = valueType;
    }

    public String getXsdPrefix() {
      return _xsdPrefix;
    }

    public IType getValueType() {
      return _valueType;
    }
  }

  /**
   * Branch order decides ties. For example, a numeric type such as Integer reaches the
   * string-or-numeric branch and gets TextValueWidget. Boolean matches only the exact Boolean or
   * boolean types, not by assignability. A type no branch claims also falls back to
   * TextValueWidget.
   */
  public Class valueTypeToWidgetClass(IType valueType, String valueExpression) {
    IllegalValuePair il = getIllegalResolveType(valueType);
    if (il != null) {
      // The message suggests two widget names, made by appending "Input" and "Cell" to the matched
      // pair's prefix.
      throw new IllegalArgumentException("Cannot resolve \"" + valueExpression
          + "\" automatically: use " + il.getXsdPrefix() + "Input or  " + il.getXsdPrefix() + "Cell");
    }
    if (TypeSystem.get(IMoney.class).isAssignableFrom(valueType)) {
      return CurrencyValueWidget.class;
    } else if (TypeSystem.get(EncryptedString.class).isAssignableFrom(valueType)) {
      return PrivacyValueWidget.class;
    } else if (IJavaType.STRING.isAssignableFrom(valueType)
        || TypeSystem.isNumericType(valueType)) {
      return TextValueWidget.class;
    } else if (IJavaType.BOOLEAN.equals(valueType)
        || IJavaType.pBOOLEAN.equals(valueType)) {
      return BooleanValueWidget.class;
    } else if (IJavaType.DATE.isAssignableFrom(valueType)) {
      return DateValueWidget.class;
    } else if (CommonServices.getEntityAccess().isTypekey(valueType)) {
      return TypeKeyValueWidget.class;
    } else if (TypeSystem.get(WebFile.class).isAssignableFrom(valueType)) {
      return FileValueWidget.class;
    }
    if (Contact.TYPE.get().isAssignableFrom(valueType)) {
    }
    // DateCriteria is tested before the template lookup, so a template registered for a
    // DateCriteria type is not used.
    if (DateCriteria.TYPE.get().isAssignableFrom(valueType)) {
      return DateCriterionChoiceValueWidget.class;
    }
    else if(PLDependencies.getPCFClassMap().hasTemplateForType(valueType)){
      return TemplateValueWidget.class;
    }
    return TextValueWidget.class;
  }

  /**
   * Linear scan in list order; the first entry whose type is assignable from valueType wins.
   * Returns null when nothing matches, including when the list is empty.
   */
  private IllegalValuePair getIllegalResolveType(IType valueType) {
    for (int i = 0; i < _illegalAutoResolveTypes.size(); i++) {
      IllegalValuePair entry = (IllegalValuePair) _illegalAutoResolveTypes.get(i);
      if (entry.getValueType().isAssignableFrom(valueType)) {
        return entry;
      }
    }
    return null;
  }

  public ValueWidget classToValueWidget(Class valueWidgetClass, ValueWidgetConfig config) {
    // Generates the element with a one-element argument array holding null. The cast requires the
    // generated element to be a ValueWidget.
    return (ValueWidget)config.generatePCFElements(valueWidgetClass, new Object[1]);
  }

  public ValueWidgetConfig classToValueWidgetConfig(Class valueWidgetClass) {
    // The PCF class map builds the config for the element class; the cast requires it to be a
    // ValueWidgetConfig.
    return (ValueWidgetConfig) PLDependencies.getPCFClassMap().createPCFElementConfig(valueWidgetClass);
  }
}
