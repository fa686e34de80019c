/*
 * Swaps a contact for the graph contact with the same AddressBookUID, when one exists. If none
 * exists, the contact is kept and each relationship it holds is rewritten in place to point at a
 * resolved contact. This repeats recursively through the related contacts. Each resolver is used
 * once, by resolveAgainstGraph, and its memo map resolves every contact at most once.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactGraphGenerator;
import com.elnovio.util.ArgCheck;

import gw.entity.ILinkPropertyInfo;

import java.util.HashMap;
import java.util.Map;

public class ContactGraphResolver
{
  /**
   * Resolves a contact against the contact graph produced by the given generator.
   *
   * @param contactToResolve        The contact to resolve
   * @param contactGraphGenerator   Something capable of generating a ContactGraph
   * @return the graph contact with the same AddressBookUID, or the given contact with its related contacts resolved
   */
  public static Contact resolveAgainstGraph( Contact contactToResolve, ContactGraphGenerator contactGraphGenerator )
  {
    ContactGraphResolver resolver = new ContactGraphResolver( contactGraphGenerator );
    return resolver.resolve( contactToResolve );
  }

  private Contact resolve( Contact contact )
  {
    ArgCheck.nonNull( contact, "contact" );

    // The memo is keyed by the original contact, and it serves both repeated references and
    // cycles.
    Contact result = (Contact) _resolvedContacts.get( contact );
    if( result == null )
    {
      String linkId = contact.getAddressBookUID();
      if( linkId != null )
      {
        Contact tmp = getContactGraph().getContactByLinkId( linkId );
        if( tmp != null )
        {
          result = tmp;
          _resolvedContacts.put( contact, result );
        }
      }

      if( result == null )
      {
        result = contact;
        // The contact is recorded before its relationships are visited. In a cycle A→B→A, the
        // second visit to A finds it in the map and does not recurse forever.
        _resolvedContacts.put( contact, result );
        // In each relationship, this overwrites the end named by the given property with that
        // end's resolved contact.
        resolveRelatedContacts( result.getSourceRelatedContacts(), ContactContact.SOURCECONTACT_PROP.get() );
        resolveRelatedContacts( result.getTargetRelatedContacts(), ContactContact.RELATEDCONTACT_PROP.get() );
      }
    }
    return result;
  }

  private void resolveRelatedContacts( ContactContact[] contactContacts, ILinkPropertyInfo relatedContactProperty )
  {
    for( int i = 0; i < contactContacts.length; i++ )
    {
      ContactContact contactContact = contactContacts[i];
      Contact relatedContact = (Contact)relatedContactProperty.getAccessor().getValue( contactContact );
      if( relatedContact != null )
      {
        relatedContactProperty.getAccessor().setValue( contactContact, resolve( relatedContact ) );
      }
    }
  }

  private ContactGraph getContactGraph()
  {
    // The graph is built lazily, so the generator is iterated only if some contact being resolved
    // has an AddressBookUID.
    if( _contactGraph == null )
    {
      _contactGraph = new ContactGraph( _contactGraphGenerator );
    }
    return _contactGraph;
  }

  private ContactGraphResolver( ContactGraphGenerator contactGraphGenerator )
  {
    _contactGraphGenerator = contactGraphGenerator;
  }

  private final ContactGraphGenerator _contactGraphGenerator;
  private final Map _resolvedContacts = new HashMap();
  private ContactGraph _contactGraph;
}
