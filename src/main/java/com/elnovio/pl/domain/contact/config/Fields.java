package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import gw.util.CiHashMap;
import gw.xml.parser2.BaseAbstractNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.ZoneType;

/**
 * A list of Field children indexed by name and by zone type, also kept in configuration order.
 */
public class Fields extends AbstractNode implements ParentNode {
  List<Field> duplicateFields = new ArrayList<Field>();
  Map<String, Field> nameToFieldMap = new CiHashMap();
  Map<ZoneType, Field> zoneCodeToFieldMap = new HashMap<ZoneType, Field>();
  AddressDef parent = null;
  List<Field> fieldsInConfigOrder = new ArrayList<Field>();


  @Override
  public void addChild(Object obj)
  {
    if(obj instanceof Field) {
      Field f = (Field) obj;
      // The first field with a given name wins; later ones go only to duplicateFields and are
      // never looked up, ordered or zone-mapped. A later field with an already-mapped zone type
      // replaces the earlier one in zoneCodeToFieldMap.
      if(nameToFieldMap.get(f.getName()) == null) {
        nameToFieldMap.put(f.getName(), f);
        if(f.getZoneType() != null) {
          zoneCodeToFieldMap.put(f.getZoneType(), f);
        }
        fieldsInConfigOrder.add(f);
      } else {
        duplicateFields.add(f);
      }
    }
  }

  @Override
  public void setParent(BaseAbstractNode parent) {
    this.parent = (AddressDef) parent;
  }

  public AddressDef getParent() {
    return parent;
  }

  public Field getField(String fieldName) {
    return nameToFieldMap.get(fieldName);
  }

  public boolean containsField(String fieldName) {
    return nameToFieldMap.keySet().contains(fieldName);
  }

  public Set<String> getFieldNames() {
    return nameToFieldMap.keySet();
  }

  /**
   * Each loop's && stops validating at the first failing field, so later fields add no errors.
   */
  public boolean validate(AddressConfig config) {
    boolean valid = true;
    for(Field f : nameToFieldMap.values()) {
      valid = valid && f.validate(config);
    }
    // this loop exists so that all fields are validated so we can do an existence check on fields named
    // in the autofill attributes
    for(Field f : nameToFieldMap.values()) {
      // If the field is autofilled, then all of the autofill attribute field names must exist in the schema
      valid = valid && f.validateAutoFillFields(config);
    }

    // Duplicates yield one error however many there are, and force false even when every field
    // passed.
    if(!duplicateFields.isEmpty()) {
      config.getErrors().add("Duplicate fields specified");
      return false;
    }
    return valid;
  }
}
