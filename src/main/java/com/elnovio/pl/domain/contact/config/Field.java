/*
 * Configuration node for one address field, named after a property of AddressAutofillable. It
 * carries an optional zone type resolved from a zone code, an optional validator, an autocomplete
 * threshold, a value and a list of autofill sources. Its parent is a Fields node. validate checks
 * the property name and, unless the parent is a Match, the zone type, and it writes messages into
 * the AddressConfig's error list.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import entity.AddressAutofillable;

import gw.entity.ITypekeyPropertyInfo;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.List;

import typekey.ZoneType;

public class Field extends AbstractNode implements ParentNode{
  private ValidatorDef validator;
  /**
   * Package-private list; canBeAutofilled is true as soon as it has one entry.
   */
  List<AutoFillFromFields> autoFillFromFieldsList = new ArrayList<AutoFillFromFields>();
  private List<ZoneType> autoFillFromZoneTypesList = new ArrayList<ZoneType>();
  private String name;
  private ZoneType zoneType;
  private String zoneCode;
  private String value;
  /**
   * Defaults to zero when the config sets no value.
   */
  private Integer autocompleteTriggerChars = 0;
  final static String NON_EXISTENT_ADDRESS_FIELD = "Field references non-existent address field: ";
  final static String UNDEFINED_ZONE_TYPE = "Zone type is not defined for field with name ";
  private Fields parent;

  public boolean canBeAutofilled()
  {
     return !autoFillFromFieldsList.isEmpty();
  }

  public void addChild(Object obj)
  {
    if (obj instanceof AutoFillFromFields)
    {
      autoFillFromFieldsList.add((AutoFillFromFields) obj);
      // Keeps the zone-type list parallel to the autofill list, index for index.
      autoFillFromZoneTypesList.add(((AutoFillFromFields) obj).zoneType);
    }
    else if (obj instanceof ValidatorDef)
    {
      // Any other child type is silently ignored; a later validator replaces an earlier one.
      validator = (ValidatorDef)obj;
    }
  }

  public Fields getParent()
  {
    return parent;
  }

  public void setParent(BaseAbstractNode parent)
  {
    // Throws ClassCastException if the parser attaches this field to a parent that is not a Fields
    // node.
    this.parent = (Fields) parent;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public ZoneType getZoneType()
  {
    return zoneType;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public ValidatorDef getValidator()
  {
    return validator;
  }

  public void setZonecode(String zoneCode)
  {
    this.zoneCode = zoneCode;
    // An unknown code leaves zoneType null; validate reports this unless the parent is a Match.
    zoneType = ZoneType.getTypeKey(zoneCode);
  }

  public List<ZoneType> getAutoFillFromZoneTypes()
  {
    return autoFillFromZoneTypesList;
  }

  public boolean validateAutoFillFields(AddressConfig config)
  {
    boolean valid = true;

    for(AutoFillFromFields autofill : autoFillFromFieldsList) {
      // Because of short-circuiting, the entries after the first failure are not validated.
      valid = valid && autofill.validate(config);
    }
    return valid;
  }

  public boolean validate(AddressConfig config)
  {
    boolean valid = true;
    if(AddressAutofillable.TYPE.get().getTypeInfo_Entity().getProperty(
        name) == null) {
      config.getErrors().add(NON_EXISTENT_ADDRESS_FIELD + name);
      valid = false;
    }
    // Fields under a Match are exempt from the zone-type requirement.
    if(!(getParent() instanceof Match) && zoneType == null) {
      // The zone code set on this field did not resolve to a zone type
      String code = config.getAddressDefs().get(0).getCountry().getCode();
      config.getErrors().add("ZoneType code \"" + zoneCode + "\" does not exist for field \"" + name + "\" in " + code
          + "/address-config.xml");
      valid = false;
    }
    return valid;
  }

  public boolean isTypeKey()
  {
     // Also false when the named property does not exist.
     return AddressAutofillable.TYPE.get().getTypeInfo_Entity().getProperty(getName())
          instanceof ITypekeyPropertyInfo;
  }


  public Integer getAutocompleteTriggerChars()
  {
    return autocompleteTriggerChars;
  }

  public void setAutocompleteTriggerChars(Integer autocompleteTriggerChars)
  {
    this.autocompleteTriggerChars = autocompleteTriggerChars;
  }
}
