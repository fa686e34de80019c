/*
 * Supplies the reflective view of a SOAP entity type: one property per bean property of the WSDL
 * entry, no methods, and a single constructor. Property reads and writes go through the instance's
 * ISOAPEntity property map, keyed by variable name. The constructor creates a SOAPFaultEntity for
 * fault types or a SOAPEntity otherwise. Descriptions and deprecation both come from documentation
 * text, with deprecation extracted through SOAPLoader.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.api.webservice.WebMethodQName;
import gw.config.CommonServices;
import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.ConstructorInfoBuilder;
import gw.lang.reflect.FeatureManagerTypeInfoBase;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorHandler;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.axis.wsdl.toJava.Utils;

public class SOAPEntityTypeInfoClass extends FeatureManagerTypeInfoBase<CaseInsensitiveCharSequence>
{
  private final IWSDLObjectType _typeEntry;
  private final SOAPEntityType _type;

  public SOAPEntityTypeInfoClass(SOAPEntityType ownersType, IWSDLObjectType typeEntry) {
    super(ownersType);
    _typeEntry = typeEntry;
    _type = ownersType;
  }

  public String getDescription()
  {
    return _typeEntry.getDocumentation();
  }

  public String getDeprecatedReason() {
    return SOAPLoader.getDeprecated(getDescription());
  }

  public boolean isDeprecated() {
    return getDeprecatedReason() != null;
  }

  /**
   * Rebuilt on every call, in the order the entry lists its properties; each property's type is
   * looked up by full name in the type system.
   */
  public List<? extends IPropertyInfo> getDeclaredProperties() {
    IPropertyInfo[] props = new IPropertyInfo[_typeEntry.getProperties().size()];
    int idx = 0;
    for (final WSDLObjectBeanProperty soapBeanProperty : _typeEntry.getProperties()) {
      final String varName = soapBeanProperty.getVariableName();
      final String propertyTypeName = soapBeanProperty.getType();
      final String comments = soapBeanProperty.getDocumentation();
      final IType type = TypeSystem.getByFullName(propertyTypeName);
      // Each property also records its QName as a WebMethodQName annotation: the namespace URI,
      // plus the last local part taken through Axis Utils.getLastLocalPart.
      PropertyInfoBuilder pib = new PropertyInfoBuilder()
          .withName(varName)
          .withType(type)
          .withDescription(comments)
          .withDeprecated(SOAPLoader.getDeprecated(comments))
        .withAnnotations(new IAnnotationInfo[]{GosuShop.getAnnotationInfoFactory().create(
            TypeSystem.get(WebMethodQName.class),
                new Object[]{soapBeanProperty.getPropertyQName().getNamespaceURI(), Utils.getLastLocalPart(soapBeanProperty.getPropertyQName().getLocalPart())})})
          .withAccessor(new IPropertyAccessor() {
            public Object getValue(Object ctx) {
              Object propValue = ((ISOAPEntity)ctx).getProperty(varName);
              // A missing value for a primitive-typed property becomes the coercion manager's
              // primitive value for null instead of null, which a primitive cannot hold.
              if (propValue == null && type.isPrimitive()) {
                propValue = CommonServices.getCoercionManager().convertNullAsPrimitive(type, false);
              }
              return propValue;
            }
            public void setValue(Object ctx, Object value) {
              ((ISOAPEntity)ctx).setProperty(varName, value);
            }
          });
      props[idx++] = pib.build(this);
    }
    return Arrays.asList(props);
  }

  public List<? extends IMethodInfo> getDeclaredMethods() {
    return Collections.emptyList();
  }

  /**
   * Constructor arguments are ignored, so every instance starts with an empty property map; the
   * enclosing-instance form simply delegates to the plain form.
   */
  public List<? extends IConstructorInfo> getDeclaredConstructors()
  {
    IConstructorHandler handler = new IConstructorHandler()
    {
      public Object newInstance( Object... args )
      {
        return _type.isFault() ? new SOAPFaultEntity(getOwnersType()) : new SOAPEntity( getOwnersType() );
      }

      public Object newInstance( IGosuClassInstance enclosingClassInstance, Object... args )
      {
        return newInstance( args );
      }
    };
    return Collections.<IConstructorInfo>singletonList( new ConstructorInfoBuilder().withConstructorHandler( handler ).build(this) );
  }

}
