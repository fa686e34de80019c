package com.elnovio.pl.domain.addressbook;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.AbstractEnumConstant;
import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.domain.contact.ContactRelationshipSpec;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.enums.EnumUtils;

/**
 * Describes the various bundles of relationships of a given contact that are looked up.
 *
 * @see ContactConfiguration
 */
public class ContactRelationshipLookupType extends AbstractEnumConstant {

  /**
   * Not actually loading any related Contacts.
   * <p/>
   * Useful for displaying lists of Contacts where only the most basic info about the Contact itself is needed.
   */
  public static final ContactRelationshipLookupType NONE = new ContactRelationshipLookupType("none", "None");

  /**
   * The relationships configured as syncable for the contact type.
   */
  public static final ContactRelationshipLookupType SYNCABLE = new ContactRelationshipLookupType("syncable", "Syncable");

  /**
   * Currently resolves to the same syncable relationships as {@link #SYNCABLE}.
   */
  public static final ContactRelationshipLookupType PRIMARY = new ContactRelationshipLookupType("primary", "Primary");

  /**
   * Everything configured in the {@link ContactRel} type-list.
   */
  public static final ContactRelationshipLookupType ALL = new ContactRelationshipLookupType("all", "All");

  /**
   * EnumUtils.getEnum returns null for an unknown or null value. Callers must handle null rather
   * than expect an exception.
   */
  public static ContactRelationshipLookupType fromValue(String strValue) {
    return (ContactRelationshipLookupType) EnumUtils.getEnum(ContactRelationshipLookupType.class, strValue);
  }

  /**
   * The comparison uses only ordinals, so a type encompasses itself and every type whose ordinal
   * is lower or equal.
   */
  public boolean encompasses(ContactRelationshipLookupType other) {
    return this.getOrdinal() >= other.getOrdinal();
  }

  private ContactRelationshipLookupType(String strValue, String strDisplayName) {
    super(strValue, strDisplayName);
  }

  public ContactRelationshipSpec toRelationshipSpec(IEntityType contactType) {
    final List sourceRelationships;
    final List targetRelationships;
    // Each call creates a new bundle, so the returned spec is never attached to a bundle the
    // caller owns.
    final EntityBundle bundle = new EntityBundleImpl();
    ContactRelationshipSpec relationshipSpec = ContactRelationshipSpec.TYPE.newInstance(bundle);
    if (NONE.equals(this)) {
      sourceRelationships = Collections.EMPTY_LIST;
      targetRelationships = Collections.EMPTY_LIST;
    }
    else if (ALL.equals(this)) {
      sourceRelationships = ContactRel.getAllTypeKeys();
      targetRelationships = ContactRel.getAllTypeKeys();
    }
    else if (SYNCABLE.equals(this) || PRIMARY.equals(this)) {
      final ContactConfiguration contactConfiguration = PLDependencies.getContactConfiguration();
      sourceRelationships = contactConfiguration.getSyncableSourceRelationships(contactType);
      targetRelationships = contactConfiguration.getSyncableTargetRelationships(contactType);
    }
    else {
      // If this check does not stop execution, the spec falls back to no relationships, the same
      // as NONE.
      Assert.check("Unexpected " + ContactRelationshipLookupType.class.getName() + ": " + this);
      sourceRelationships = Collections.EMPTY_LIST;
      targetRelationships = Collections.EMPTY_LIST;
    }

    // The raw lists are copied into exactly sized typed arrays. Any element that is not a
    // ContactRel would fail here with ArrayStoreException.
    relationshipSpec.setSourceContactRels((ContactRel[]) sourceRelationships.toArray(new ContactRel[sourceRelationships.size()]));
    relationshipSpec.setTargetContactRels((ContactRel[]) targetRelationships.toArray(new ContactRel[targetRelationships.size()]));
    
    return relationshipSpec;
  }
}
