package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean to hold the fields defined for an address in the "Fields" section of the XML file.
 *
 */
public class Field extends AbstractNode implements ParentNode {
  List<AutoFillFromFields> autoFillFromFieldsList = new ArrayList<AutoFillFromFields>();
  //zone types of the address fields which can auto fill this field
  private List<ZoneType> autoFillFromZoneTypesList = null;
  private String name;
  private ZoneType zoneType;
  private String zoneCode;

  private String value;
  private ValidatorDef validator;
  /**
   * Defaults to 0 unless set from the config.
   */
  private Integer autocompleteTriggerChars = 0;

  static final String NON_EXISTENT_ADDRESS_FIELD = "Field references non-existent address field: ";
  static final String UNDEFINED_ZONE_TYPE = "Zone type is not defined for field with name ";
  private Fields parent;

  public boolean canBeAutofilled() {
    return !autoFillFromFieldsList.isEmpty();
  }

  /**
   * Any other child type is ignored. A later ValidatorDef replaces an earlier one.
   */
  public void addChild(Object thisObject) {
    if (thisObject instanceof AutoFillFromFields) {
      AutoFillFromFields i = (AutoFillFromFields) thisObject;
      autoFillFromFieldsList.add(i);
    } else if (thisObject instanceof ValidatorDef) {
      validator = (ValidatorDef) thisObject;
    }
  }

  public Fields getParent() {
    return parent;
  }

  public void setParent(BaseAbstractNode object) {
    // Throws ClassCastException if the parent is not a Fields node.
    parent = (Fields) object;
  }

  public String getName() {
    return name;
  }

  public void setName(String v) {
    name = v;
  }

  public ZoneType getZoneType() {
    return zoneType;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public ValidatorDef getValidator() {
    return validator;
  }

  public void setZonecode(String zonecode) {
    // zoneCode is kept only so validate can name it in its error when zoneType is null.
    zoneCode = zonecode;
    zoneType = ZoneType.getTypeKey(zonecode);
  }

  /**
   * If this field can be autofilled, this will return a list of zones types that can "auto fill" this field.
   */
  public List<ZoneType> getAutoFillFromZoneTypes() {
    if(autoFillFromZoneTypesList == null) {
      autoFillFromZoneTypesList = new ArrayList<ZoneType>(autoFillFromFieldsList.size());
      for (AutoFillFromFields autofill : autoFillFromFieldsList) {
        autoFillFromZoneTypesList.add(autofill.zoneType);
      }
    }
    return autoFillFromZoneTypesList;
  }

  /**
   * @param config To hold the error messages in
   *
   * @return true, if all address fields referenced by this field are valid
   */
  public boolean validateAutoFillFields(AddressConfig config) {
    boolean result = true;
    for (AutoFillFromFields autofill : autoFillFromFieldsList) {
      // Because && short-circuits, validation stops after the first failing autofill entry, so
      // only its error is recorded.
      result = result && autofill.validate(config);
    }
    return result;
  }

  /**
   * Validates name and zone code.
   *
   * @param config To hold the error messages in
   *
   * @return false, if name is not an existing field or the zone code of this field does not exist
   */
  public boolean validate(AddressConfig config) {
    boolean result = true;

    // check name
    if (AddressAutofillable.TYPE.get().getTypeInfo().getProperty(name) == null) {
      config.getErrors().add(Field.NON_EXISTENT_ADDRESS_FIELD + name);
      result = false;
    }

    // check zonecode
    if (!(getParent() instanceof Match)) {
      if (zoneType == null) {
        config.getErrors().add("Zone code does not exist: " + zoneCode + " for field " + name);
        result = false;
      }
    }

    return result;
  }

  public boolean isTypeKey() {
    // True only for typekey properties. An unknown name returns false.
    return AddressAutofillable.TYPE.get().getTypeInfo().getProperty(getName()) instanceof ITypekeyPropInfoInternal;
  }

  public Integer getAutocompleteTriggerChars() {
    return autocompleteTriggerChars;
  }

  public void setAutocompleteTriggerChars(Integer autocompleteTriggerChars) {
    this.autocompleteTriggerChars = autocompleteTriggerChars;
  }
}
