package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;

import java.lang.reflect.Method;

/**
 * An entity property accessor with cached Java getter and setter, accessing the bean dynamically otherwise
 */
class SimpleEntityPropertyAccessor extends EntityPropertyAccessorBase {

  // cache for the java accessors
  private final Method _javaGetter = getGetterIfExists();
  /**
   * These initializers run after the superclass constructor, so the property info is already set
   * when the lookups run. Each lookup happens once per accessor.
   */
  private final Method _javaSetter = getSetterIfExists();
  
  public SimpleEntityPropertyAccessor( com.elnovio.commons.entity.type2.IEntityPropInfoInternal propInfo ) {
    super( propInfo );
  }

  /**
   * The same cached method serves every context object.
   */
  @Override
  protected Method getJavaGetter( Object ctx ) {
    return _javaGetter;
  }
  
  @Override
  protected Method getJavaSetter( Object ctx) {
    return _javaSetter;
  }
  
  /**
   * Used when no Java method is cached; it goes through the bean's codegen field access.
   */
  @Override
  protected Object getValueDynamically( Object ctx ) {
    return ( (Bean)ctx ).getFieldValueForCodegen( getProperty() );
  }

  @Override
  protected void setValueDynamically( Object ctx, Object value ) {
    ( (Bean)ctx ).setFieldValueForCodegen( getProperty(), value );
  }
}
