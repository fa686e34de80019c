/*
 * Models one zone element of the zone XML config. The parser fills it through the attribute
 * setters and addChild, and setParent links it to the Zones that owns it. Its three optional
 * children hold the zone code expression, the address-to-value expression and the outgoing links.
 * validate adds problems to a shared error list instead of throwing. It must run before
 * getAddressZoneValue, because the address expression object is only built while that child is
 * validated.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.parser2.BaseAbstractNode;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Zone extends AbstractNode implements ParentNode {

  private Links _links = null;
  private ZoneCode _zoneCode = null;
  private AddressZoneValue _addressZoneValue = null;
  private String code;
  private Integer _regionMatchOrder = null;
  private Integer _fileColumn = null;
  private Zones zones = null;
  private boolean unique = false;
  private Integer granularity = null;
  private boolean orgZone = false;


  public boolean isUnique() {
    return unique;
  }

  public void setUnique(boolean unique) {
    this.unique = unique;
  }


  @Override
  public void setParent(BaseAbstractNode parent)
  {
    // The cast means a parent other than Zones fails with ClassCastException; Links and ZoneCode
    // validation later use the stored Zones to look up sibling zones.
    zones = (Zones) parent;
  }

  public Zones getZones() {
    return zones;
  }

  public Integer getRegionMatchOrder() {
    return _regionMatchOrder;
  }

  public void setRegionMatchOrder(String regionMatchOrder) {
    // The attribute text is parsed as a decimal integer, so "2" becomes 2 and non-numeric text
    // throws NumberFormatException.
    _regionMatchOrder = new Integer(regionMatchOrder);
  }

  public ZoneCodeExpression getZoneCode() {
    if(_zoneCode == null)
      return null;
    return _zoneCode.getExpression();
  }

  public void setZoneCode(ZoneCode zoneCode) {
    _zoneCode = zoneCode;
  }

  public Integer getFileColumn() {
    return _fileColumn;
  }

  public void setFileColumn(String fileColumn) {
    _fileColumn = new Integer(fileColumn);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void addChild(Object obj)
  {
    // Each child kind has a single field, so a later child of the same kind replaces an earlier
    // one.
    if (obj instanceof Links)
      _links = (Links) obj;
    else if (obj instanceof AddressZoneValue)
      _addressZoneValue = (AddressZoneValue) obj;
    else if (obj instanceof ZoneCode)
      _zoneCode = (ZoneCode) obj;
    else
      throw new IllegalArgumentException("Child of ZoneTypeDef must be ZoneCode,AddressZoneValue or Links");
    
  }

  public void validate(List<String> errors)
  {
    // An unknown code is reported but validation goes on, so one call gathers every problem for
    // this zone.
    if (ZoneType.getTypeKey(code) == null)
      errors.add("This zone code is not defined in the ZoneType typelist: " + code);
    if (_zoneCode != null)
      _zoneCode.validate(errors);
    // The address field is mandatory and a zone without it gets an error, while the zone code and
    // links are optional.
    if (_addressZoneValue != null)
      _addressZoneValue.validate(errors);
    else
      errors.add("The zone must define an address field: " + code);

    if (_links != null)
    {
      _links.validate(errors);
    }
  }

  public Collection<Link> getLinks() {
    // Returning an empty list rather than null lets callers iterate a zone without links directly.
    if (_links == null)
      return Collections.emptyList();
    else
      return _links.getLinks();
  }
  
  public Collection<Link> getLinksWithLookups() {
    if (_links == null)
      return Collections.emptyList();
    else
      return _links.getLinksWithLookups();
  }


  public AddressExpression getAddressZoneValue()
  {
    if (_addressZoneValue == null)
      return null;
    else
      return _addressZoneValue._expression;
  }

  public ZoneType getTypeList() {
    return ZoneType.getTypeKey(code);
  }

  public Integer getGranularity() {
    return granularity;
  }

  public void setGranularity(final Integer granularity) {
    this.granularity = granularity;
  }

  public boolean isOrgZone() {
    return orgZone;
  }

  public void setOrgZone(final boolean orgZone) {
    this.orgZone = orgZone;
  }
}
