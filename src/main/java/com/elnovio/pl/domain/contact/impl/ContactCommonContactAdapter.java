/*
 * Translates between a Contact's tag entities and an array of tag type keys. Reading maps each tag
 * to its type. Writing creates fresh tag entities in the contact's bundle and replaces the whole
 * tag array.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContactAdapter;

import entity.Contact;
import entity.ContactTag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import typekey.ContactTagType;

/**
 * Adapter object for converting contact tags to common contact tag types, and vice versa.
 */
public class ContactCommonContactAdapter implements CommonContactAdapter {
  private Contact _owner;

  public ContactCommonContactAdapter(Contact owner) {
    _owner = owner;
  }

  public typekey.ContactTagType[] getTagTypes() {
    final entity.ContactTag[] ownerTags = _owner.getTags();
    // Output keeps the owner's tag order and length, so duplicate types among existing tags stay
    // duplicated.
    ContactTagType[] contactTagTypes = new ContactTagType[ownerTags.length];
    for ( int i = 0; i < ownerTags.length; i++ ) {
      contactTagTypes[i] = ownerTags[i].getType();
    }
    return contactTagTypes;
  }

  public void setTagTypes(typekey.ContactTagType[] contactTagTypes) {
    // Deduplicates the input through a HashSet, so the new tags follow no fixed order. For
    // example, {A, B, A} yields two tags, one of type A and one of type B.
    Set<ContactTagType> tagSet = new HashSet<ContactTagType>();
    tagSet.addAll( Arrays.asList( contactTagTypes ) );
    Iterator<ContactTagType> tagIterator = tagSet.iterator();

    entity.ContactTag[] contactTags = new entity.ContactTag[tagSet.size()];
    for ( int i = 0; i < contactTags.length; i++ ) {
      contactTags[i] = entity.ContactTag.TYPE.newInstance(_owner.getBundle());
      contactTags[i].setType( tagIterator.next() );
    }
    // Sets the whole TAGS field instead of appending, so existing tags whose type is not in the
    // input are dropped.
    _owner.setFieldValue( entity.Contact.TAGS_PROP.get(), contactTags );
  }
}
