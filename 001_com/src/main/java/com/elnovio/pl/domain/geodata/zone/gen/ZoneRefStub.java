/*
 * Holds the code, country and zone type of a zone reference as a component embedded in an owning
 * bean. The component is identified by the owner and the component reference property given at
 * construction. Accessors read and write through ComponentBase using descriptors bound to the
 * ZoneRef type.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.aspect.ComponentBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.IComponentRefPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Contains all entity properties for {@link ZoneRef}.
 * 
 */
@java.lang.SuppressWarnings("deprecation")
abstract public class ZoneRefStub extends ComponentBase implements ZoneRefStubI {

protected ZoneRefStub(BeanProxy owner, IComponentRefPropertyInfo ref) {
    super(owner, ref);
  }

  /**
   * Reports ZoneRef as the component's type, whatever the owner's type is.
   */
  @Override
  public IType getIntrinsicType() {
    return ZoneRefStubI.TYPE.get();
  }

  public String getCode() {
    // Uses the TYPE-bound CODE_PROP, not CODE_COMPONENT_PROP, when reading through ComponentBase.
    return (String)getFieldValue(CODE_PROP.get());
  }

  public void setCode(String value) {
    setFieldValue(CODE_PROP.get(), value);
  }

  public Country getCountry() {
    return (Country)getFieldValue(COUNTRY_PROP.get());
  }

  public void setCountry(Country value) {
    setFieldValue(COUNTRY_PROP.get(), value);
  }

  public ZoneType getZoneType() {
    return (ZoneType)getFieldValue(ZONETYPE_PROP.get());
  }

  public void setZoneType(ZoneType value) {
    setFieldValue(ZONETYPE_PROP.get(), value);
  }
}
