/*
 * Gives four named levels of relationship lookup, with a string value and a display name, and maps
 * a level to a ContactRelationshipSpec. fromValue resolves a string to one of the constants.
 * encompasses compares levels by ordinal. toRelationshipSpec picks source and target ContactRel
 * lists by level: none, every typekey, or the syncable lists from the contact configuration for
 * the given entity type. It then copies both lists as arrays into a new spec through the internal
 * methods.
 */
package com.elnovio.pl.domain.addressbook;

import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ContactRelationshipSpec;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.enums.EnumUtils;

import typekey.ContactRel;

public class ContactRelationshipLookupType extends AbstractEnumConstant {
    public static final ContactRelationshipLookupType NONE = new ContactRelationshipLookupType("none", "None");
    public static final ContactRelationshipLookupType SYNCABLE = new ContactRelationshipLookupType("syncable", "Syncable");
    public static final ContactRelationshipLookupType PRIMARY = new ContactRelationshipLookupType("primary", "Primary");
    public static final ContactRelationshipLookupType ALL = new ContactRelationshipLookupType("all", "All");

    public static ContactRelationshipLookupType fromValue(String strValue) {
        // An unmatched string yields null rather than an exception, so callers must check the
        // result.
        return (ContactRelationshipLookupType) EnumUtils.getEnum(ContactRelationshipLookupType.class, strValue);
    }

    public boolean encompasses(ContactRelationshipLookupType other) {
        // Because the test is >=, every level encompasses itself.
        return getOrdinal() >= other.getOrdinal();
    }

    /**
     * Private, so these four constants are the only instances.
     */
    private ContactRelationshipLookupType(String strValue, String strDisplayName) {
        super(strValue, strDisplayName);
    }

    /**
     * Convert a ContactRelationshipLookupType to a ContactRelationshipSpec
     *
     * @param contactType the contact entity type whose relationships are looked up
     * @return the result contact spec
     */
    public ContactRelationshipSpec toRelationshipSpec(IEntityType contactType) {
        // Each call creates a fresh bundle, so the returned spec does not live in the caller's
        // bundle.
        Bundle bundle = new EntityBundleImpl();
        ContactRelationshipSpec relationshipSpec = new ContactRelationshipSpec(bundle);
        List<ContactRel> sourceRelationships;
        List<ContactRel> targetRelationships;

        if (NONE.equals(this)) {
            sourceRelationships = Collections.emptyList();
            targetRelationships = Collections.emptyList();
        } else if (ALL.equals(this)) {
            sourceRelationships = ContactRel.getAllTypeKeys();
            targetRelationships = ContactRel.getAllTypeKeys();
        } else if (SYNCABLE.equals(this) || PRIMARY.equals(this)) {
            ContactConfiguration contactConfiguration = PLDependencies.getContactConfiguration();

            sourceRelationships = contactConfiguration.getSyncableSourceRelationships(contactType);
            targetRelationships = contactConfiguration.getSyncableTargetRelationships(contactType);
        } else {
            // Reached only by an instance other than the four constants; the empty lists below
            // still give a usable spec if the check does not throw.
            Assert.check("Unexpected " + ContactRelationshipLookupType.class.getName() + ": " + this);
            sourceRelationships = Collections.emptyList();
            targetRelationships = Collections.emptyList();
        }

        // An empty list becomes a zero-length array, not null. For NONE, both setters get empty
        // arrays.
        ContactRel[] sourceRelationships1 = sourceRelationships.toArray(new ContactRel[sourceRelationships.size()]);
        InternalMethods.asContactRelationshipSpecInternal(relationshipSpec).setSourceContactRels(sourceRelationships1);
        ContactRel[] targetRelationships1 = targetRelationships.toArray(new ContactRel[targetRelationships.size()]);
        InternalMethods.asContactRelationshipSpecInternal(relationshipSpec).setTargetContactRels(targetRelationships1);

        return relationshipSpec;
    }

}
