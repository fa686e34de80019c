/*
 * Backs the zone entity. Code, country, name, zone type and LoadCommandID are scalar fields read
 * and written through getFieldValueForCodegen and setFieldValueForCodegen. ForwardLinkedZones and
 * ReverseLinkedZones are arrays of ZoneLink: each is read whole with getFieldValue and changed one
 * element at a time through addArrayElement and removeArrayElement. Forward links are those in
 * which this zone appears first, and reverse links those in which it appears second.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

/**
 * A geographic zone with a code, country, name and type, linked to other zones.
 */
@SuppressWarnings({"serial", "deprecation"})
abstract public class ZoneStub extends AbstractVersionableBeanProxy implements ZoneStubI {

  public String getCode() {
    return (String)getFieldValueForCodegen(CODE_PROP.get());
  }

  public void setCode(String value) {
    setFieldValueForCodegen(CODE_PROP.get(), value);
  }

  public Country getCountry() {
    return (Country)getFieldValueForCodegen(COUNTRY_PROP.get());
  }

  public void setCountry(Country value) {
    setFieldValueForCodegen(COUNTRY_PROP.get(), value);
  }

  public ZoneLink[] getForwardLinkedZones() {
    // Returns the whole array cast to ZoneLink[]. No setter exists, so membership changes only
    // through the add and remove methods below.
    return (ZoneLink[]) getFieldValue(FORWARDLINKEDZONES_PROP.get());
  }

  public void addToForwardLinkedZones(ZoneLink element) {
    addArrayElement(FORWARDLINKEDZONES_PROP.get(), element);
  }

  // Loads the ZoneLink for the key from this bean's bundle, then removes it from the array just as
  // the ZoneLink overload does.
  public void removeFromForwardLinkedZones(Key elementID) {
    removeArrayElement(FORWARDLINKEDZONES_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromForwardLinkedZones(ZoneLink element) {
    removeArrayElement(FORWARDLINKEDZONES_PROP.get(), element);
  }

  // As in ZoneLinkStub, LoadCommandID has a setter here although the interface declares only the
  // getter.
  public Integer getLoadCommandID() {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  public String getName() {
    return (String)getFieldValueForCodegen(NAME_PROP.get());
  }

  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  public ZoneLink[] getReverseLinkedZones() {
    return (ZoneLink[]) getFieldValue(REVERSELINKEDZONES_PROP.get());
  }

  public void addToReverseLinkedZones(ZoneLink element) {
    addArrayElement(REVERSELINKEDZONES_PROP.get(), element);
  }

  // Uses the same bundle lookup by key as the forward removal, applied to the reverse array.
  public void removeFromReverseLinkedZones(Key elementID) {
    removeArrayElement(REVERSELINKEDZONES_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromReverseLinkedZones(ZoneLink element) {
    removeArrayElement(REVERSELINKEDZONES_PROP.get(), element);
  }

  public ZoneType getZoneType() {
    return (ZoneType)getFieldValueForCodegen(ZONETYPE_PROP.get());
  }

  public void setZoneType(ZoneType value) {
    setFieldValueForCodegen(ZONETYPE_PROP.get(), value);
  }

}
