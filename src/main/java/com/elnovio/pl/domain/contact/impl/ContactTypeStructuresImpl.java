/*
 * Maps entity types to the contact type structure they belong to, filling the map lazily on the
 * first lookup. One structure is registered, for Contact, under the contact type, each of its
 * subtypes, its address type and its address correction type, so a lookup with any of these
 * returns that same structure. init installs a new instance as the shared dependency.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactTypeStructure;
import com.elnovio.pl.domain.contact.ContactTypeStructures;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;
import entity.AddressCorrection;
import entity.Contact;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactTypeStructuresImpl implements ContactTypeStructures
{
    private Map _typeToStructure;
    private List _structures;

    public static void init() {
        PLDependencies.setContactTypeStructures(new ContactTypeStructuresImpl());
    }

    protected ContactTypeStructuresImpl() {
    }

    public ContactTypeStructure getStructureForType(IEntityType type) {
        // Fills the map on first use; a type that was never registered returns null.
        maybeInitialize();
        return (ContactTypeStructure) _typeToStructure.get(type);
    }

    public ContactTypeStructure[] getAll() {
        maybeInitialize();
        // Builds a new array on each call, so callers cannot change the internal list through it.
        return (ContactTypeStructure[]) _structures.toArray(new ContactTypeStructure[_structures.size()]);
    }

    protected void maybeInitialize() {
        // The list doubles as the initialized flag; both collections are created before the first
        // addStructure, which writes to both.
        if (_structures == null) {
            _typeToStructure = new HashMap();
            _structures = new ArrayList();
            addStructure(new ContactTypeStructure(
                Contact.TYPE.get(),
                Contact.PRIMARYADDRESS_PROP.get(),
                null,
                Address.TYPE.get(),
                AddressCorrection.TYPE.get()
            ));
        }
    }

    protected void addStructure(ContactTypeStructure structure) {
        IEntityType contactType = structure.getContact();

        _typeToStructure.put(contactType, structure);

        // Each subtype maps to the same structure as its parent, so a lookup with any subtype of
        // the contact type finds it.
        List<IEntityType> contactTypes = contactType.getAllSubtypes();
        for (int i = 0, n = contactTypes.size(); i < n; i++) {
            IEntityType subtype = contactTypes.get(i);
            _typeToStructure.put(subtype, structure);
        }
        // The address and correction types also map back, so a lookup from either of them reaches
        // the owning structure.
        _typeToStructure.put(structure.getAddress(), structure);
        _typeToStructure.put(structure.getAddressCorrection(), structure);
        _structures.add(structure);
    }
}
