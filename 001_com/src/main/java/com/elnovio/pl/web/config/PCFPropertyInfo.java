/*
 * Exposes a PCF page variable as a readable Gosu property whose name, type and writability come
 * from the variable. Reads and writes go through an accessor that first resolves the widget for
 * the variable's config from the given context, then gets or sets the value on that widget.
 */
package com.elnovio.pl.web.config;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.PropertyInfoBase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PCFPropertyInfo extends PropertyInfoBase
{
  private PCFVariableSymbol _pageVariable;

  public PCFPropertyInfo( PCFTypeInfo typeInfo, PCFVariableSymbol pageVariable )
  {
    super( typeInfo );
    _pageVariable = pageVariable;
  }

  @Override
  public boolean isReadable()
  {
    return true;
  }

  @Override
  public boolean isWritable(IType whosAskin)
  {
    return _pageVariable.isWritable();
  }

  @Override
  public IPropertyAccessor getAccessor()
  {
    // A new accessor is created on every call; it holds no state beyond the enclosing page
    // variable.
    return new IPropertyAccessor()
    {
      @Override
      public Object getValue( Object ctx ) {
        PCFElement widget = PCFType.getWidget( _pageVariable.getConfig(), ctx);
        return _pageVariable.getValue( widget );
      }

      @Override
      public void setValue( Object ctx, Object value ) {
        PCFElement widget = PCFType.getWidget( _pageVariable.getConfig(), ctx );
        _pageVariable.setValue( widget, value );
      }
    };
  }

  /**
   * Always empty: the property carries no annotations.
   */
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public boolean hasAnnotation( IType type ) {
    return false;
  }

  public String getName() {
    return _pageVariable.getName();
  }

  public IType getFeatureType() {
    return _pageVariable.getType();
  }
}
