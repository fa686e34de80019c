/*
 * Lazily builds a registry from entity types to their ContactTypeStructure. init installs a new
 * instance in PLDependencies; the first lookup through either public method fills the map and the
 * list, and later lookups reuse them. The only structure registered is the one for Contact and its
 * primary address, stored under Contact, every Contact subtype, and the address and
 * address-correction types.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressCorrection;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactTypeStructure;
import com.elnovio.pl.domain.contact.ContactTypeStructures;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of contact type structures, looked up by entity type.
 */
public class ContactTypeStructuresImpl implements ContactTypeStructures {

  /**
   * Keyed by entity type; several keys point to the same structure.
   */
  private Map _typeToStructure;
  /**
   * Stays null until the first lookup, and its null value is what tells maybeInitialize to build.
   */
  private List _structures;

  ////////////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////////////

  public static void init() {
    PLDependencies.setContactTypeStructures(new ContactTypeStructuresImpl());
  }

  protected ContactTypeStructuresImpl() {
  }


  ////////////////////////////////////////////////////////////////////////////
  // Implementations of Contact Type Structures
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Return the contact structure info associated with the specified type.
   * Null if the type does not have any structure info.
   */
  public ContactTypeStructure getStructureForType(IEntityType type) {
    maybeInitialize();
    // Returns null for any type that was not registered, that is, anything other than Contact, its
    // subtypes and the two address types.
    return (ContactTypeStructure) _typeToStructure.get(type);
  }

  public ContactTypeStructure[] getAll() {
    maybeInitialize();
    // Returns a new array on each call, so callers editing it do not change the registry.
    return (ContactTypeStructure[]) _structures.toArray(new ContactTypeStructure[_structures.size()]);
  }

  ////////////////////////////////////////////////////////////////////////////
  // Protected Methods
  ////////////////////////////////////////////////////////////////////////////

  protected void maybeInitialize() {
    if (_structures == null) {
      _typeToStructure = new HashMap();
      _structures = new ArrayList();

      // Address
      addStructure(
          new ContactTypeStructure(
              Contact.TYPE.get(),
              Contact.PRIMARYADDRESS_PROP.get(),
              null,
              AddressBase.TYPE.get(),
              AddressCorrection.TYPE.get()
          )
      );
    }
  }

  protected void addStructure(ContactTypeStructure structure) {
    // Registering every subtype lets a lookup by Person or another subtype find the Contact
    // structure without walking the type hierarchy.
    IEntityType contactType = structure.getContact();

    _typeToStructure.put(contactType, structure);

    // Make sure to add all the contact subtypes.
    List contactTypes = contactType.getAllSubtypes();
    int n = contactTypes.size();
    for (int i = 0; i < n; i++) {
      IEntityType type = (IEntityType) contactTypes.get(i);
      _typeToStructure.put(type, structure);
    }

    // The address and correction types map to the same structure so it can also be found from the
    // address side; a later structure with the same key would replace this entry.
    _typeToStructure.put(structure.getAddress(), structure);
    _typeToStructure.put(structure.getAddressCorrection(), structure);

    // Add to list of structs.
    _structures.add(structure);
  }

}
