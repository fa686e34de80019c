/*
 * Represents one zone definition from a country's zone-config.xml as a parsed node. The parser
 * passes the enclosing Zones through setParent and the ZoneCode, AddressZoneValue and Links
 * children through addChild, while the attribute setters parse numeric strings. Validation adds
 * messages to a shared error list rather than throwing, and hands the list to each child that is
 * present. Getters unwrap children into their expressions or links, and return null or an empty
 * collection when a child is absent.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.parser2.BaseAbstractNode;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import typekey.ZoneType;

public class Zone extends AbstractNode implements ParentNode{
  private String code;
  private boolean unique = false;
  private Links _links = null;
  private ZoneCode _zoneCode = null;
  private AddressZoneValue _addressZoneValue = null;
  private Integer _regionMatchOrder = null;
  private Integer _fileColumn = null;
  private Zones zones = null;
  private Integer granularity = null;
  private boolean orgZone = false;
  
  public boolean isUnique() {
    return unique;
  }

  public void setUnique(boolean unique) {
    this.unique = unique;
  }

  public void setParent(BaseAbstractNode parent){
    // The cast throws ClassCastException if the parent is not a Zones node, and validate later
    // depends on this parent having been set.
    zones = (Zones)parent;
  }

  public Integer getRegionMatchOrder(){
    return _regionMatchOrder;
  }
  
  public void setRegionMatchOrder(String regionMatchOrder){
    // Integer.valueOf throws NumberFormatException for a null or non-numeric string.
    _regionMatchOrder = Integer.valueOf(regionMatchOrder);
  }  
  
  public ZoneCodeExpression getZoneCode(){
    if (_zoneCode == null){
      return null;
    }    
    return _zoneCode.getExpression();
  }
  
  public void setZoneCode(ZoneCode zoneCode){
    _zoneCode = zoneCode;
  }
  
  public Integer getFileColumn(){
    return _fileColumn;
  }

  public void setFileColumn(String fileColumn) {
    _fileColumn = Integer.valueOf(fileColumn);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code; 
  }

  /**
   * A second child of the same kind replaces the earlier one, and any other object type is
   * rejected with an exception.
   */
  public void addChild(Object obj){
    if (obj instanceof Links){
        _links =(Links) obj;
    }  else if (obj instanceof AddressZoneValue){
      _addressZoneValue = (AddressZoneValue) obj;
    }  else if (obj instanceof ZoneCode){
      _zoneCode = (ZoneCode)obj;
    }
    else {
        throw new IllegalArgumentException("Child of ZoneTypeDef must be ZoneCode,AddressZoneValue or Links");
    }
  }
  
  public void validate(List<String> errors){
    // Requires setParent to have run and the parent to have a country, otherwise this dereference
    // fails.
    String countryCode = zones.getCountry().getCode();
    
    if (ZoneType.getTypeKey(code) == null){
      errors.add("Zone code \"" + code + "\" in "+countryCode+"/zone-config.xml is not defined in the ZoneType typelist");
    }
    if(_zoneCode != null){
      _zoneCode.validate(errors);
    }
    
    if (_addressZoneValue != null){
      _addressZoneValue.validate(errors);
    }else{
      errors.add("The zone must define an address field: " + code);
    }    
    if (_links != null){
      _links.validate(errors);
    }
  } 

  public Collection<Link> getLinks() {
       if (_links == null) {
           return Collections.emptyList();
       }
       return _links.getLinks();
   }

  public Collection<Link> getLinksWithLookups(){
    if (_links == null){
       return Collections.emptyList();
    }
    return _links.getLinksWithLookups();
  }
  
  public AddressExpression getAddressZoneValue(){
    if (_addressZoneValue == null){
      return null;
    }
    return _addressZoneValue._expression;
  }
  
  public Zones getZones(){
    return zones;
  }
  
  /**
   * Returns null when the code is not in the ZoneType typelist, which is the same case that
   * validate reports.
   */
  public ZoneType getTypeList(){
    return ZoneType.getTypeKey(code);
  }

  public Integer getGranularity() {
    return granularity;
  }

  public void setGranularity(Integer granularity) {
    this.granularity = granularity;
  }

  public boolean isOrgZone() {
    return orgZone;
  }

  public void setOrgZone(boolean orgZone) {
    this.orgZone = orgZone;
  }
}
