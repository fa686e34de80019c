/*
 * Holds one address definition parsed from configuration. addChild collects its Match and Fields
 * children, and validate resolves the country from the match's Country field, recording any
 * problems in the AddressConfig. The AddressDefinition queries then look up fields by name or zone
 * type to answer autocomplete, autofill and validator questions. getCountry stays null until
 * validate runs, and most queries assume fields has been set.
 */
package com.elnovio.pl.domain.contact.config;

import com.google.common.base.Objects;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import typekey.Country;
import typekey.ZoneType;

/**
 * Stores the definition
 */
public class AddressDef extends AbstractNode implements ParentNode, AddressDefinition
{
  private Fields fields;
  private Match match;
  /**
   * Stays 1 unless setPriority is called.
   */
  private Integer priority = 1;
  /**
   * Set only by validate, from the value of the match's Country field.
   */
  private Country country;
  private String name;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Fields getFields()
  {
    return fields;
  }

  /**
   * Keeps the last Match child and the last Fields child seen; any other child type is ignored.
   */
  @Override
  public void addChild(Object obj)
  {
    if (obj instanceof Match)
    {
      this.match = (Match) obj;
    } else if (obj instanceof Fields)
    {
      this.fields = (Fields) obj;
    }
  }

  public void setFields(Fields fields)
  {
    this.fields = fields;
  }

  public Match getMatch()
  {
    return match;
  }

  public void setMatch(Match match)
  {
    this.match = match;
  }

  public Integer getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  @Override
  public Country getCountry()
  {
    return country;
  }

  /**
   * Returns true as soon as any field can be autofilled; an empty field map gives false.
   */
  @Override
  public boolean supportsAutofill() {
    if (fields.nameToFieldMap.isEmpty()) {
      return false;
    }
    for (Field f : fields.nameToFieldMap.values()) {
      if (f.canBeAutofilled()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int getAutocompleteTriggerChars(String addressFieldName) {
    Field f = fields.getField(addressFieldName);
    return f == null ? 0 : f.getAutocompleteTriggerChars();
  }

  /**
   * A country problem stops validation early, so Fields and Match are not checked. For example, a
   * Country value with no matching typekey adds one error and returns false. Otherwise both parts
   * must validate, and && skips match validation when fields fails.
   */
  public boolean validate(AddressConfig addressConfig)
  {
    boolean valid = true;

    // the only valid thing to match on is country
    Field countryField = match.getField("Country");
    if (countryField != null)
    {
      country = Country.getTypeKey(countryField.getValue());
      if (country == null)  {
        addressConfig.getErrors().add(
            "Address definition defines a country match but the country does not have a corresponding geography: country="+countryField.getValue());
        valid = false;
      }
    }
    else
    {
      addressConfig.getErrors().add(
          "Address definition does not define a geography or a country match.");
      valid = false;
    }

    if (!valid)
    {
      return false;
    }

    return fields.validate(addressConfig) && match.validate(addressConfig);
  }

  @Override
  public String[] getFieldNames()
  {
    return fields.getFieldNames().toArray(new String[fields.getFieldNames().size()]);
  }

  /**
   * Never returns null: a missing field, or one with no autofill zone types, gives an empty list.
   */
  @Override
  public List<ZoneType> getAutoFillFromZoneTypes(String toAddressField) {
    Field f = fields.getField(toAddressField);
    List<ZoneType> autofillZoneTypes = null;
    if (f != null) {
      autofillZoneTypes = f.getAutoFillFromZoneTypes();
    }
    if  (autofillZoneTypes == null) {
      autofillZoneTypes = Collections.emptyList();
    }
    return autofillZoneTypes;
  }

  /**
   * Collects every other field that lists this field's zone type among its autofill sources. A
   * field is added once for each matching entry, so the same name can appear more than once.
   */
  @Override
  public List<String> getFieldsThatAreAutofilledFromThisField(String fromAddressField) {
    List<String> fieldNames = new ArrayList<String>();

    Field field = fields.nameToFieldMap.get(fromAddressField);
    if (field == null) {
      return fieldNames;
    }

    final ZoneType fieldZoneType = field.getZoneType();

    for (Field f : fields.nameToFieldMap.values()) {
      if (f == field) {
        // never include the field we're searching for
        continue;
      }
      for (AutoFillFromFields autofillFields : f.autoFillFromFieldsList) {
        if (Objects.equal(fieldZoneType, autofillFields.getZoneType())) {
          fieldNames.add(f.getName());
        }
      }
    }
    return fieldNames;
  }

  @Override
  public ZoneType getZoneType(String addressField) {
    Field f = fields.getField(addressField);
    return f == null ? null : f.getZoneType();
  }

  /**
   * Scans fields in configuration order and returns the first whose zone type equals the given
   * one; Objects.equal lets a null zone match a field that has no zone type.
   */
  @Override
  public String getAddressFieldName(ZoneType zone) {
    for (Field f : fields.fieldsInConfigOrder) {
      if (Objects.equal(f.getZoneType(), zone)) {
        return f.getName();
      }
    }
    return null;
  }

  @Override
  public ValidatorDef getValidator(String addressField) {
    Field f = fields.getField(addressField);
    return f == null ? null : f.getValidator();
  }
}
