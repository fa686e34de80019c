/*
 * Internal-visibility entity interface for Contact that merges the public contact methods with the
 * validation, graph-generation and official-ID container interfaces and adds internal-only
 * operations.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactGraphGenerator;
import com.elnovio.pl.domain.contact.ContactPublicMethods;
import com.elnovio.pl.domain.contact.OfficialIDBaseContainer;
import com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.entity.LevelAwareValidatableBean;

import entity.Contact;

import java.util.Set;

import typekey.ContactBidiRel;
import typekey.ContactCreationApprovalStatus;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ContactInternalMethods extends ContactPublicMethods, ValidatableInternalMethods, LevelAwareValidatableBean,
        ContactGraphGenerator, OfficialIDBaseContainer {
    Contact getAs(String subtype);

    /**
     * Called by ContactFinderImpl and its traversal on contacts retrieved from the address book.
     */
    void markInSync();

    Object getAddressBookContextEqualityValue();

    ContactCreationApprovalStatus getCreationApprovalStatus();

    Set getRelatedAddressBookUIDs(ContactBidiRel relationship);
}
