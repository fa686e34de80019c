/*
 * Holds one autofill setting on an address-config field: a zone code that names another zone type,
 * which is checked against the country's zone configuration. The parser supplies the owning Field
 * through setParent and the code through setCode. validate then reads the country two levels above
 * that field, adds any problems to the given AddressConfig's error list, and returns whether every
 * check passed.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.parser2.BaseAbstractNode;

import java.util.List;

import typekey.Country;
import typekey.ZoneType;

/**
 * A configuration file class used to configure a field as an autofill field for other zones.
 */

public class AutoFillFromFields extends AbstractNode {

  private Field parent;
  ZoneType zoneType;
  private String code;
  static final String INVALID_FIELD_NAME = "Invalid field name for autofill field: ";
  static final String AUTOFILL_MISSING_LINK = "Autofill field needs a link between ";
  static final String NO_ZONE_TYPE = "No zone type for autofill: ";

  public AutoFillFromFields() {
  }

  public String getCode() {
    return code;
  }

  public ZoneType getZoneType() {
    return zoneType;
  }

  public void setParent(BaseAbstractNode parent) {
    this.parent = (Field) parent;
  }

  public void setCode(String code) {
    // zoneType is resolved from code here, so the two always change together; validate reports an
    // error when the code resolves to null.
    this.code = code;
    this.zoneType = ZoneType.getTypeKey( code );
  }

  public String getZoneCode() {
    return code;
  }

  /**
   * The checks run in order and stop at the first failure. They test for a resolvable zone type,
   * then a valid global zone configuration. Only when the owning field has its own zone type do
   * they also test for a zone definition for the country and a link between the two types.
   */
  public boolean validate(AddressConfig myConfig) {
    Country country;
    boolean valid = true;
    country = ((parent.getParent()).getParent()).getCountry();
    if( zoneType == null) {
      myConfig.getErrors().add( NO_ZONE_TYPE + code + " country=" + country );
      valid = false;
    } else if( !PLDependencies.getZoneConfiguration().isValid()) {
        myConfig.getErrors().add( "Unable to continue address autofill validation because zone configuration is invalid." );
     valid= false;
    } else if( parent.getZoneType() != null ) {

      CountryZonesDefinition defn =
              PLDependencies.getZoneConfiguration().getCountryZonesDefinition( country );
      if( defn == null ) {
        myConfig.getErrors().add( country.getCode() + "/address-config.xml needs a valid zone definition in "
                + country.getCode() +"/zone-config.xml" );
        valid = false;
      } else if (!hasLink( defn,parent.getZoneType(), zoneType) ) {
        myConfig.getErrors().add( AUTOFILL_MISSING_LINK + parent.getZoneType() + " and " + zoneType + " for "
                + country.getCode() );
        hasLink( defn,parent.getZoneType(), zoneType);
        valid = false;
      }
    }
    return valid;
  }
  /**
   * True when either type lists the other among its linked zone types, so a link in one direction
   * is enough. For example, if zt1's list holds zt2 and zt2's list is null, the result is true.
   */
  private boolean hasLink( CountryZonesDefinition defn, ZoneType zt1, final ZoneType zt2 ) {
    List<ZoneType> zt1Links = defn.getOrderedLinkedZoneTypes( zt1 );
    List<ZoneType> zt2Links = defn.getOrderedLinkedZoneTypes( zt2 );

    return (zt1Links != null && zt1Links.contains( zt2)) || (zt2Links != null && zt2Links.contains( zt1 ));
  }
}
