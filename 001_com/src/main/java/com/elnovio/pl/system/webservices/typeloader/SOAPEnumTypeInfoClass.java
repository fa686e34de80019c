/*
 * Supplies the reflective view of a SOAP enum type. Each enum value appears as a read-only static
 * property, named by its code, that returns that value. The methods are equals, hashCode, toString
 * and toCode, plus a static fromCode that delegates to the owning type. No constructors are
 * exposed, so values are reached only through those properties and fromCode.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.FeatureManagerTypeInfoBase;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.MethodInfoBuilder;
import gw.lang.reflect.ParameterInfoBuilder;
import gw.lang.reflect.PropertyInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SOAPEnumTypeInfoClass extends FeatureManagerTypeInfoBase<CaseInsensitiveCharSequence>
{
  private final SOAPEnumType _type;

  public SOAPEnumTypeInfoClass(SOAPEnumType ownersType) {
    super(ownersType);
    _type = ownersType;
  }

  /**
   * Property order follows getEnumValues; the cast relies on every value being a SOAPEnum, which
   * is what SOAPEnumType builds.
   */
  public List<? extends IPropertyInfo> getDeclaredProperties() {
    List<IEnumValue> enumValues = _type.getEnumValues();
    IPropertyInfo[] props = new IPropertyInfo[enumValues.size()];
    int idx = 0;
    for (IEnumValue enumValue : enumValues) {
      final SOAPEnum soapEnum = (SOAPEnum)enumValue;
      props[idx++] = new PropertyInfoBuilder()
          .withName(enumValue.getCode())
          .withType(_type)
          .withWritable(false)
          .withStatic(true)
          .withDescription(soapEnum.getDocumentation())
          .withDeprecated(SOAPLoader.getDeprecated(soapEnum.getDocumentation()))
          .withAccessor(new IPropertyAccessor() {
            public Object getValue(Object ctx) {
              return soapEnum;
            }
            // Writes throw UnsupportedOperationException, matching withWritable(false).
            public void setValue(Object ctx, Object value) {
              throw new UnsupportedOperationException();
            }
          }).build(this);
    }
    return Arrays.asList(props);
  }

  public List<? extends IMethodInfo> getDeclaredMethods() {
    List<IMethodInfo> methods = new ArrayList<IMethodInfo>();

    methods.add( new MethodInfoBuilder().like( Object.class, "equals", Object.class ).build( this ) );
    methods.add( new MethodInfoBuilder().like( Object.class, "hashCode" ).build( this ) );
    final IMethodInfo methodToString = new MethodInfoBuilder().like(Object.class, "toString").build(this);
    methods.add( methodToString );

    methods.add( new MethodInfoBuilder().like( SOAPEnum.class, "toCode" ).build( this ) );
    methods.add( new MethodInfoBuilder()
      .withName("fromCode")
      .withParameters(
      new ParameterInfoBuilder().withName("code").withType(String.class))
      .withStatic()
      .withReturnType(_type)
      .withCallHandler(new IMethodCallHandler() {
        // Looks up args[0] as a code; an unknown code returns null.
        public Object handleCall(Object ctx, Object... args) {
          return _type.fromCode((String) args[0]);
        }
      }).build(this) );
    return methods;
  }

  public List<? extends IConstructorInfo> getDeclaredConstructors() {
    return Collections.emptyList();
  }
}
