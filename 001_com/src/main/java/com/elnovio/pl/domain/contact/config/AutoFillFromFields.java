/*
 * Represents one autofill source under a Field. setCode stores the zone code and resolves it to a
 * ZoneType, and setParent attaches the owning Field. validate appends each problem to the config's
 * error list. It checks that the zone type resolved and that the zone configuration is valid. When
 * the parent field has a zone type, it also checks that the country's zone definition links the
 * two types.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.xml.parser2.BaseAbstractNode;

import java.util.List;

/**
 * Child field of AutoFill connecting the field with a parent field for autofilling
 */
public class AutoFillFromFields extends AbstractNode {

  static final String INVALID_FIELD_NAME = "Invalid field name for autofill field: ";
  static final String AUTOFILL_MISSING_LINK = "Autofill field needs a link between ";
  static final String NO_ZONE_TYPE = "No zone type for autofill: ";


   private String code;
   private Field parent;
   /**
    * Null when the code set through setCode has no matching ZoneType key.
    */
   ZoneType zoneType;

  public String getCode() {
     return code;
  }

   public ZoneType getZoneType() {
     return zoneType;
   }

  public void setParent(BaseAbstractNode parent)
  {
    // A parent that is not a Field fails this cast.
    this.parent = (Field)parent;
  }

  public void setCode(String code) {
    this.code = code;
    zoneType = ZoneType.getTypeKey(code);
  }

  public String  getZoneCode()
  {
    return code;
  }
  
  public boolean validate(AddressConfig myConfig)
  {
    boolean valid = true;
    // Read through the parent chain and used only for error messages and for the zone definition
    // lookup.
    Country country = parent.getParent().getParent().getCountry();
    if (zoneType == null)
    {
      myConfig.getErrors().add(NO_ZONE_TYPE + code + " country=" + country);
      valid = false;
    }
    else if (!PLDependencies.getZoneConfiguration().isValid()) {
      myConfig.getErrors().add("Unable to continue address autofill validation because zone configuration is invalid.");
      valid = false;
    }
    else if (parent.getZoneType() != null) 
    {
        CountryZonesDefinition defn =  PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);

        if (defn == null) {
    myConfig.getErrors().add("Autofill field needs a zone definition for country " + country);
            valid = false;
        } else {
        if (!hasLink(defn, parent.getZoneType(), zoneType)) {
          myConfig.getErrors().add(AUTOFILL_MISSING_LINK + parent.getZoneType() + " and " + zoneType);
          valid = false;
        }
      }
    }

    return valid;
  }


  // Returns true if either zt1 links to zt2, or zt2 links to zt1.
  private boolean hasLink( CountryZonesDefinition defn, ZoneType zt1, ZoneType zt2 ) {
    List<ZoneType> zt1Links = defn.getOrderedLinkedZoneTypes( zt1 );
    List<ZoneType> zt2Links = defn.getOrderedLinkedZoneTypes( zt2 );
    return (zt1Links != null && zt1Links.contains( zt2 )) || (zt2Links != null && zt2Links.contains( zt1 ));
  }

  }
