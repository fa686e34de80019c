/*
 * Implements the RegionZone entity's fields. Code, country, zone type and load command ID go
 * through getFieldValueForCodegen, and the link to the owning Region goes through getFieldValue. A
 * key getter and a bean getter read that link over the same REGION_PROP, and the bean forms pass
 * true.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

public abstract class RegionZoneStub
  extends AbstractVersionableBeanProxy
  implements RegionZoneStubI
{
  public String getCode()
  {
    return (String)getFieldValueForCodegen(CODE_PROP.get());
  }
  
  public void setCode(String value)
  {
    setFieldValueForCodegen(CODE_PROP.get(), value);
  }
  
  public Country getCountry()
  {
    return (Country)getFieldValueForCodegen(COUNTRY_PROP.get());
  }
  
  public void setCountry(Country value)
  {
    setFieldValueForCodegen(COUNTRY_PROP.get(), value);
  }
  
  public Integer getLoadCommandID()
  {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  
  public void setLoadCommandID(Integer value)
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  
  /**
   * Returns the stored Key of the owning region. getRegion below reads the same property but
   * returns the Region bean.
   */
  public Key getRegionID()
  {
    return (Key)getFieldValue(REGION_PROP.get());
  }
  
  public Region getRegion()
  {
    return (Region)getFieldValue(REGION_PROP.get(), true);
  }
  
  /**
   * Only a bean setter exists for the link, so this class cannot set the region by key alone.
   */
  public void setRegion(Region value)
  {
    setFieldValue(REGION_PROP.get(), value, true);
  }
  
  public ZoneType getZoneType()
  {
    return (ZoneType)getFieldValueForCodegen(ZONETYPE_PROP.get());
  }
  
  public void setZoneType(ZoneType value)
  {
    setFieldValueForCodegen(ZONETYPE_PROP.get(), value);
  }
}
