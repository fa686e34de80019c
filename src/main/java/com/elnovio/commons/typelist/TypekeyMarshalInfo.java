/*
 * Decides how a typelist type is marshalled for web services, through one shared factory. When the
 * service info asks for the enum to be exposed as a string, an xsd:string simple-value marshaller
 * backed by GosuTypekeySimpleValueFactory is used. Otherwise this EnumMarshalInfo subclass is
 * used, and its enum data is the typelist's internal view.
 */
package com.elnovio.commons.typelist;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.ITypeList;
import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.internal.xml.ws.server.marshal.EnumMarshalInfo;
import gw.internal.xml.ws.server.marshal.MarshalInfo;
import gw.internal.xml.ws.server.marshal.MarshalInfoFactory;
import gw.internal.xml.ws.server.marshal.SimpleValueMarshalInfo;
import gw.lang.reflect.IEnumData;
import gw.lang.reflect.IType;

import javax.xml.namespace.QName;

public class TypekeyMarshalInfo extends EnumMarshalInfo {
  private static final MarshalInfoFactory FACTORY_INSTANCE
    = new MarshalInfoFactory() {
    public MarshalInfo createMarshalInfoForType(IType type, boolean component, WsiServiceInfo serviceInfo) {
      MarshalInfo marshalInfo;
      // A null serviceInfo always takes the enum path.
      if (serviceInfo != null && serviceInfo.exposeEnumAsString(type)) {
        marshalInfo = new SimpleValueMarshalInfo(type, new QName("http://www.w3.org/2001/XMLSchema", "string"),
                new GosuTypekeySimpleValueFactory((ITypeList)type), null, component);
      } else {
        marshalInfo = new TypekeyMarshalInfo(type, component);
      }
      return marshalInfo;
    }
  };

  private TypekeyMarshalInfo(IType type, boolean component) {
    super(type, component);
  }

  public static MarshalInfoFactory getFactoryInstance(){
    return FACTORY_INSTANCE;
  }

  protected IEnumData getEnumData() {
    return InternalMethods.asITypeListTypeInternal((ITypeList) getType());
  }
}
