/*
 * Collects the Field children of an address definition. It keeps the first field for each name and
 * sets later same-named fields aside as duplicates, which validate reports. Fields are indexed
 * three ways: by name through a case-insensitive map, by zone type, and in config order.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Fields extends AbstractNode implements ParentNode {
  List<Field> duplicateFields = new ArrayList<Field>();
  /**
   * Because the keys are case-insensitive, "City" and "city" count as the same name, and the
   * second is treated as a duplicate.
   */
  Map<String, Field> nameToFieldMap = new CaseInsensitiveHashMap();
  Map<ZoneType, Field> zoneCodeToFieldMap = new HashMap<ZoneType, Field>();
  AddressDef parent = null;

  List<Field> fieldsInConfigOrder = new ArrayList<Field>();//List of fields in order as specified in the config xml file

  public void addChild(Object thisObject) {
    if (thisObject instanceof Field) {
      Field f = (Field) thisObject;
      if (nameToFieldMap.get(f.getName()) == null) {
        nameToFieldMap.put(f.getName(), f);
        if(f.getZoneType() != null) {
          // Only fields that have a zone type are indexed here. A later field with the same zone
          // type replaces the earlier entry.
          zoneCodeToFieldMap.put(f.getZoneType(), f);
        }
        fieldsInConfigOrder.add(f);
      } else {
        duplicateFields.add(f);
      }
    }
  }

  public void setParent(BaseAbstractNode object) {
    parent = (AddressDef) object;
  }

  public AddressDef getParent() {
    return parent;
  }

  public Field getField(String name) {
    return nameToFieldMap.get(name);
  }

  public boolean containsField(String fieldName) {
    return nameToFieldMap.keySet().contains(fieldName);
  }

  public Set<String> getFieldNames() {
    return nameToFieldMap.keySet();
  }

  /**
   * @param config To hold the error messages in
   *
   * @return true, if there are no duplicates and all fields are valid
   */
  public boolean validate(AddressConfig config) {
    boolean result = true;

    // Because of &&, once any field fails, validate is no longer called on the remaining fields,
    // so their errors are not added to config. The autofill loop below behaves the same way.
    for (Field f : nameToFieldMap.values()) {
      result = result && f.validate(config);
    }

    // validate the autofill fields of all fields
    for (Field f : nameToFieldMap.values()) {
      result = result && f.validateAutoFillFields(config);
    }

    // This check runs regardless of earlier failures, so any duplicate always adds this single
    // message.
    if (!duplicateFields.isEmpty()) {
      config.getErrors().add("Duplicate fields specified");
      result = false;
    }

    return result;
  }
}
