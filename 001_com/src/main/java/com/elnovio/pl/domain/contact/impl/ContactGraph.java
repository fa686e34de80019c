/*
 * Indexes the contacts and relationships produced by a ContactGraphGenerator so they can be looked
 * up later. Contacts are found by AddressBookUID, and relationships by the triple of source UID,
 * related UID and relationship. Contacts without a UID are left out of the index without any
 * error. So are relationships that lack an end, lack a relationship value, or have an end without
 * a UID. The indexes are filled only by the constructor and addNewRelationship.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactGraphGenerator;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.util.ArgCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactGraph
{
  /**
   * Creates a contact graph from the contacts and relationships produced by the contactGraphGenerator.
   *
   * @param contactGraphGenerator iterates over the contacts and contact contacts
   */
  public ContactGraph( ContactGraphGenerator contactGraphGenerator )
  {
    Iterator iter = contactGraphGenerator.iterateContactGraph();
    while( iter.hasNext() )
    {
      // The generator yields plain objects, and any item that is neither a Contact nor a
      // ContactContact is skipped.
      Object graphNode = iter.next();
      if( graphNode instanceof Contact )
      {
        Contact contact = (Contact) graphNode;
        addContact( contact );
      }
      else if( graphNode instanceof ContactContact )
      {
        ContactContact contactContact = (ContactContact) graphNode;
        addContactContact( contactContact );
      }
    }
  }

  public Contact getContactByLinkId( String addressBookUID )
  {
    // This returns null for an unknown UID, and for null, since addContact never stores a null
    // key.
    return (Contact) _contactByLinkId.get( addressBookUID );
  }

  public ContactContact getContactContactByKey( String sourceLinkId, String relatedLinkId, ContactRel contactRel )
  {
    // This returns early because the ContactContactKey constructor rejects null parts through
    // ArgCheck.
    if( sourceLinkId == null || relatedLinkId == null || contactRel == null )
    {
      return null;
    }
    return (ContactContact) _contactContactByKey.get(
        new ContactContactKey( sourceLinkId, relatedLinkId, contactRel ) );
  }

  public void addNewRelationship( ContactContact contactContact )
  {
    // Both ends are registered before the relationship. Since addContact keeps the first contact
    // seen for a UID, an already indexed contact with that UID is not replaced.
    addContact( contactContact.getSourceContact() );
    addContact( contactContact.getRelatedContact() );
    addContactContact( contactContact );
  }

  private void addContactContact( ContactContact contactContact )
  {
    Contact sourceContact = contactContact.getSourceContact();
    Contact relatedContact = contactContact.getRelatedContact();
    ContactRel contactRel = contactContact.getRelationship();

    if( sourceContact != null && relatedContact != null && contactRel != null )
    {
      String sourceLinkId = sourceContact.getAddressBookUID();
      String relatedLinkId = relatedContact.getAddressBookUID();
      if( sourceLinkId != null && relatedLinkId != null )
      {
        // A later relationship with the same three-part key replaces the earlier one, unlike
        // contacts, where the first one wins.
        _contactContactByKey.put(
            new ContactContactKey( sourceLinkId, relatedLinkId, contactRel ),
            contactContact );
      }
    }
  }

  private void addContact( Contact contact )
  {
    String linkId = contact.getAddressBookUID();
    // When two contacts share a UID, the one added first stays in the index.
    if( linkId != null && !_contactByLinkId.containsKey( linkId ) )
    {
      _contactByLinkId.put( linkId, contact );
    }
  }

  /**
   * A value key for relationships: two keys are equal when their source UID, target UID and
   * relationship are all equal.
   */
  private static class ContactContactKey
  {
    ContactContactKey( String sourceLinkId, String targetLinkId, ContactRel rel )
    {
      ArgCheck.nonNull( sourceLinkId, "sourceLinkId" );
      ArgCheck.nonNull( targetLinkId, "targetLinkId" );
      ArgCheck.nonNull( rel, "relationship" );
      _sourceLinkId = sourceLinkId;
      _targetLinkId = targetLinkId;
      _relationship = rel;
    }

    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( !(o instanceof ContactContactKey) )
      {
        return false;
      }

      ContactContactKey that = (ContactContactKey) o;

      if( !_relationship.equals( that._relationship ) )
      {
        return false;
      }
      if( !_sourceLinkId.equals( that._sourceLinkId ) )
      {
        return false;
      }
      if( !_targetLinkId.equals( that._targetLinkId ) )
      {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode()
    {
      int result;
      // The hash combines the same three fields that equals compares, as ((source × 29) + target)
      // × 29 + relationship. Equal keys therefore always hash alike.
      result = _sourceLinkId.hashCode();
      result = 29 * result + _targetLinkId.hashCode();
      result = 29 * result + _relationship.hashCode();
      return result;
    }

    private String _sourceLinkId;
    private String _targetLinkId;
    private ContactRel _relationship;
  }

  /**
   * These are raw maps: one from UID to Contact, and one from ContactContactKey to ContactContact.
   */
  private Map _contactByLinkId = new HashMap();
  private Map _contactContactByKey = new HashMap();
}
