/*
 * Adapts the contact-to-contact link entity to the common contact-link machinery, mapping source
 * to the source contact and target to the related contact. Before the link is inserted, the common
 * delegate resolves any duplicate of it in the same bundle. Relationship configuration comes from
 * the contact configuration registered in PLDependencies.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.gen.ContactContactStub;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.ILinkPropertyInfo;

public class ContactContactImpl extends ContactContactStub implements ContactContact, InsertCallback, CommonContactContactImplCallback
{
  /* ***************************************************
   *
   *     Callbacks
   *
   * ***************************************************/

  @Override
  public void beforeInsert()
  {
    // Runs as an insert callback so a duplicate link in the bundle is dealt with before this one
    // is written.
    getDelegateImpl().resolveDuplicateInBundle();
  }

  /* ***************************************************
   *
   *     Extension Methods from CommonContactContactImplCallback
   *
   * ***************************************************/

  @Override
  public CommonContact getSourceCommonContact()
  {
    return getSourceContact();
  }

  @Override
  public void setSourceCommonContact(CommonContact contact)
  {
    // Casts to Contact, so any other kind of CommonContact fails with a ClassCastException.
    setSourceContact((Contact)contact);
  }

  @Override
  public void setTargetCommonContact(CommonContact contact)
  {
    // The target side is stored as the related contact.
    setRelatedContact((Contact)contact);
  }

  @Override
  public CommonContact getTargetCommonContact()
  {
    return getRelatedContact();
  }

  @Override
  public ILinkPropertyInfo getSourceContactProperty()
  {
    return SOURCECONTACT_PROP.get();
  }

  @Override
  public ILinkPropertyInfo getTargetContactProperty()
  {
    return RELATEDCONTACT_PROP.get();
  }

  @Override
  public ContactRelationshipConfigFile getContactRelationshipConfig()
  {
    // Read through PLDependencies on every call, so it follows whichever configuration is
    // currently registered.
    return PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();
  }

  /* ***************************************************
   *
   *     Extension Methods
   *
   * ***************************************************/
  private CommonContactContactImpl getDelegateImpl()
  {
    // Assumes the common delegate is a CommonContactContactImpl; any other delegate makes this
    // cast fail.
    return (CommonContactContactImpl)getCommonContactContactDelegate();
  }

} // ContactContactImpl
