/*
 * Holds one parsed address definition and answers per-field questions about it. The parser hands
 * it Match and Fields children through addChild. validate resolves the country from the match's
 * "Country" field and then validates Fields and Match. The lookup methods read Field objects
 * through Fields to get zone types, validators, autofill sources and autocomplete thresholds. Most
 * methods dereference fields or match, so both children must have been added before they are
 * called.
 */
package com.elnovio.pl.domain.contact.config;

import com.google.common.base.Objects;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;
import com.elnovio.pl.system.typelist.tl.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressDef extends AbstractNode implements ParentNode, AddressDefinition {

  private Fields fields;
  private Match match;
  /**
   * Defaults to 1 until setPriority is called.
   */
  private Integer priority = 1;
  /**
   * Set only by validate, so it stays null before validate runs or when the country code has no
   * matching type key.
   */
  private Country country;
  private String name;

  /**
   * Children of other types are ignored, and a later Match or Fields child replaces an earlier
   * one.
   */
  public void addChild(Object o)
  {
    if (o instanceof Match)
    {
      match = (Match) o;
    }
    else if (o instanceof Fields)
    {
      fields = (Fields) o;
    }
  }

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
  public Country getCountry()
  {
    return country;
  }
  /**
   * Returns true at the first field that can be autofilled. A definition with no fields returns
   * false.
   */
  public boolean supportsAutofill()
  {
    if (fields.nameToFieldMap.isEmpty())
    {
      return false;
    }
    for (Field f : fields.nameToFieldMap.values())
    {
      if (f.canBeAutofilled())
      {
        return true;
      }
    }
    return false;
  }
  public int getAutocompleteTriggerChars(String addressFieldName)
  {
    Field f = fields.getField(addressFieldName);
    
    // An unknown field name yields 0.
    return f == null ? 0 : f.getAutocompleteTriggerChars();
  }
 
  public boolean validate(AddressConfig config)
  {
    boolean valid = true;

    Field countryField = match.getField("Country");  // up until here, "Country" is just a string
    if (countryField != null) {
      country = Country.getTypeKey(countryField.getValue());
      if (country == null)  // need to make sure there's a valid country
      {
        config.getErrors().add("Address definition defines a country match but the country does not have a corresponding geography: country=" + countryField.getValue());
        valid = false;
      }
    } 
    else  // can't validate fields without known country
    {
      config.getErrors().add("Address definition does not define a geography or a country match.");
      valid = false;
    }

    // Returning here means Fields and Match are never validated without a resolved country. In the
    // line below, && skips Match validation when Fields validation fails, so only the Fields
    // errors are reported.
    if (!valid)
    {
      return valid;
    }

    return fields.validate(config) && match.validate(config);
  }
  
  public String[] getFieldNames()
  {
    // The array keeps the order that Fields.getFieldNames returns.
    return fields.getFieldNames().toArray(new String[fields.getFieldNames().size()]);
  }
  
  public List<ZoneType> getAutoFillFromZoneTypes(String addressFieldName)
  {
    Field f = fields.getField(addressFieldName);
    List<ZoneType> autofillZoneTypes = null;
    if (f != null)
    {
      autofillZoneTypes = f.getAutoFillFromZoneTypes();
    }
    if (autofillZoneTypes == null)
    {
      // Callers get an empty list rather than null, both for an unknown field and for a field with
      // no autofill zone types.
      autofillZoneTypes = Collections.emptyList();
    }
    return autofillZoneTypes;
  }
  
  /**
   * Collects the other fields that have an autofill source with this field's zone type. For
   * example, if City has zone type X and PostalCode has an AutoFillFromFields source of type X,
   * the result is ["PostalCode"]. A field is added once for each matching source, so it can appear
   * twice. An unknown name gives an empty list.
   */
  public List<String> getFieldsThatAreAutofilledFromThisField(String thisField)
  {
    List<String> fieldNames = new ArrayList<String>();
    Field field = fields.nameToFieldMap.get(thisField);
    if (field != null)
    {
      ZoneType fieldZoneType = field.getZoneType();
      for (Field f : fields.nameToFieldMap.values())
      {
        if (f == field)
        {
          continue;
        }
        for (AutoFillFromFields autofillFields : f.autoFillFromFieldsList)
        {
          if (Objects.equal(fieldZoneType, autofillFields.getZoneType()))
          {
            fieldNames.add(f.getName());
          }
        }
      }
    }
    return fieldNames;
  }

  public ZoneType getZoneType(String addressFieldName)
  {
    Field f = fields.getField(addressFieldName);
    return f == null ? null : f.getZoneType();
  }
  
  /**
   * Returns the first field in configuration order whose zone type equals zt. Objects.equal makes
   * a null zt match the first field that has no zone type.
   */
  public String getAddressFieldName(ZoneType zt)
  {
    for (Field f : fields.fieldsInConfigOrder)
    {
      if (Objects.equal(f.getZoneType(), zt))
      {
        return f.getName();
      }
    }
    return null;
  }
  
  public ValidatorDef getValidator(String addressFieldName)
  {
    Field f = fields.getField(addressFieldName);
    // An unknown field name yields null.
    return f == null ? null : f.getValidator();
  }

}
