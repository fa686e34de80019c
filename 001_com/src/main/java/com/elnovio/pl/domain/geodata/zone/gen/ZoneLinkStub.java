/*
 * Backs a link entity joining two zones, Zone1 and Zone2, and also holds a LoadCommandID column.
 * Each zone reference can be read either as a Key or as a Zone, and both forms come from the same
 * link property.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Represents a single link between two zones.
 **/
@SuppressWarnings({"serial", "deprecation"})
abstract public class ZoneLinkStub extends AbstractVersionableBeanProxy implements ZoneLinkStubI {

  public Integer getLoadCommandID() {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  // LoadCommandID has a setter here even though ZoneLinkStubI declares only its getter.
  public void setLoadCommandID(Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  // Calls the one-argument getFieldValue and casts the result to Key. getZone1 reads the same
  // ZONE1_PROP with the extra true flag and casts to Zone.
  public Key getZone1ID() {
    return (Key) getFieldValue(ZONE1_PROP.get());
  }

  public Zone getZone1() {
    return (Zone)getFieldValue(ZONE1_PROP.get(), true);
  }

  @Override
  public void setZone1(Zone value) {
    // Writes the link with the same true flag that getZone1 passes when reading.
    setFieldValue(ZONE1_PROP.get(), value, true); 
  }

 public Key getZone2ID() {
    return (Key) getFieldValue(ZONE2_PROP.get());
  }

  public Zone getZone2() {
    return (Zone)getFieldValue(ZONE2_PROP.get(), true);
  }

  @Override
  public void setZone2(Zone value) {
    setFieldValue(ZONE2_PROP.get(), value, true); 
  }

}
