/*
 * Abstract base for the contact category score bean. Every AddressBookConvertable method,
 * including the fingerprint and UID accessors, goes to one helper that is created on first use and
 * bound to this bean. Helpers for the Extractable and OverlapTable interfaces are built the same
 * way, on first call to their getters. The Contact link is read and written through the bean's
 * field storage using the CONTACT_PROP link handle. LoadCommandID, ReviewCategory and Score use
 * the getFieldValueForCodegen pair with their own handles from ContactCategoryScoreStubI.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.archiving.impl.OverlapTableImpl;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.domain.contact.impl.AddressBookConvertableImpl;
import com.elnovio.pl.domain.contact.tl.ReviewCategory;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import gw.api.contact.LinkStatus;

/**
 * Provides implementation for wrappers for the AddressBookConvertable, Extractable, and OverlapTable interfaces.<br>
 */
public abstract class ContactCategoryScoreStub extends AbstractVersionableBeanProxy implements ContactCategoryScoreStubI
{
  /**
   * Address-book helper; null until getAddressBookConvertableDelegate first runs.
   */
  private AddressBookConvertable _addressBookConvertable;

  /**
   * Returns the address-book helper, creating it on the first call with this bean as its owner.
   * Each forwarding method below calls this, so all of them share one helper per instance.
   */
  public AddressBookConvertable getAddressBookConvertableDelegate()
  {
    if (_addressBookConvertable == null)
    {
      _addressBookConvertable = new AddressBookConvertableImpl(this);
    }
    return _addressBookConvertable;
  }

  @Override
  public String calculateFingerprint()
  {
    return getAddressBookConvertableDelegate().calculateFingerprint();
  }

  @Override
  public boolean canLinkTo( Contact contact )
  {
    return getAddressBookConvertableDelegate().canLinkTo(contact);
  }

  @Override
  public AddressBookConvertable copyFromContact( Contact contact )
  {
    // Returns whatever AddressBookConvertable the helper produces; this stub does not check
    // whether that is this same bean.
    return getAddressBookConvertableDelegate().copyFromContact(contact);
  }

  @Override
  public void createInAddressBook( boolean isSuppressEvents )
  {
    // The suppress-events flag passes straight through to the helper.
    getAddressBookConvertableDelegate().createInAddressBook(isSuppressEvents);
  }

  @Override
  public void deleteFromAddressBook()
  {
    getAddressBookConvertableDelegate().deleteFromAddressBook();
  }

  @Override
  public DefinitiveMatch findDefinitiveMatch( AddressBookMatchContextType matchContext )
  {
    return getAddressBookConvertableDelegate().findDefinitiveMatch(matchContext);
  }

  @Override
  public PotentialMatches findPotentialMatches( AddressBookMatchContextType matchContext )
  {
    return getAddressBookConvertableDelegate().findPotentialMatches(matchContext);
  }

  @Override
  public LinkStatus generateLinkStatus()
  {
    return getAddressBookConvertableDelegate().generateLinkStatus();
  }

  @Override
  public Contact getLinkedContact()
  {
    return getAddressBookConvertableDelegate().getLinkedContact();
  }

  @Override
  public AddressBookConvertable linkAndSyncToAB( Contact fromContact )
  {
    // Forwarded unchanged. The helper decides how linking and syncing combine for fromContact.
    return getAddressBookConvertableDelegate().linkAndSyncToAB(fromContact);
  }

  @Override
  public void linkTo( Contact contact )
  {
    getAddressBookConvertableDelegate().linkTo(contact);
  }

  @Override
  public boolean matches( AddressBookConvertable other )
  {
    return getAddressBookConvertableDelegate().matches(other);
  }

  @Override
  public AddressBookConvertable syncToAB()
  {
    return getAddressBookConvertableDelegate().syncToAB();
  }

  @Override
  public AddressBookConvertable syncToContact( Contact fromContact )
  {
    return getAddressBookConvertableDelegate().syncToContact(fromContact);
  }

  @Override
  public Contact toContact()
  {
    return getAddressBookConvertableDelegate().toContact();
  }

  @Override
  public void unlink()
  {
    getAddressBookConvertableDelegate().unlink();
  }

  @Override
  public void updateAddressBook( boolean isSuppressEvents )
  {
    getAddressBookConvertableDelegate().updateAddressBook(isSuppressEvents);
  }

  @Override
  public String getAddressBookFingerprint()
  {
    return getAddressBookConvertableDelegate().getAddressBookFingerprint();
  }

  /**
   * Unlike ContactAutoSyncWorkItemStub, which reads AddressBookUID from field storage, this bean
   * gets the value through the address-book helper.
   */
  @Override
  public String getAddressBookUID()
  {
    return getAddressBookConvertableDelegate().getAddressBookUID();
  }

  @Override
  public void setAddressBookFingerprint( String addressBookFingerprint )
  {
    getAddressBookConvertableDelegate().setAddressBookFingerprint(addressBookFingerprint);
  }

  @Override
  public void setAddressBookUID( String addressBookUID )
  {
    getAddressBookConvertableDelegate().setAddressBookUID(addressBookUID);
  }

  /**
   * Extractable helper; null until getExtractableDelegate first runs.
   */
  private Extractable _extractable;

  /**
   * Creates the Extractable helper on the first call around this bean and returns the same one
   * afterwards.
   */
  public Extractable getExtractableDelegate()
  {
    if (_extractable == null)
    {
      _extractable = new ExtractableImpl(this);
    }
    return _extractable;
  }

  /**
   * OverlapTable helper; null until getOverlapTableDelegate first runs.
   */
  private OverlapTable _overlapTable;

  /**
   * Same create-on-first-use pattern as the other helpers, bound to this bean.
   */
  public OverlapTable getOverlapTableDelegate()
  {
    if (_overlapTable == null)
    {
      _overlapTable = new OverlapTableImpl(this);
    }
    return _overlapTable;
  }

  @Override
  public Key getContactID()
  {
    // Reads the Contact link through CONTACT_PROP without the extra flag and casts the result to
    // Key. getContact below uses the same lookup with true and casts to Contact, so the flag
    // decides which form getFieldValue returns.
    return (Key)getFieldValue(CONTACT_PROP.get());
  }

  @Override
  public Contact getContact()
  {
    return (Contact)getFieldValue(CONTACT_PROP.get(), true);
  }

  @Override
  public void setContact( Contact value )
  {
    // Writes through the link handle with the same true flag that getContact reads with.
    setFieldValue(CONTACT_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedContact( Contact value )
  {
    // Takes the Contact through mergeForeignKeyBean rather than setFieldValue. This is a separate
    // path from setContact for the same CONTACT_PROP link.
    mergeForeignKeyBean(CONTACT_PROP.get(), value);
  }

  @Override
  public Integer getLoadCommandID()
  {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID( Integer value )
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  @Override
  public ReviewCategory getReviewCategory()
  {
    // The stored typekey is cast to ReviewCategory; null passes through.
    return (ReviewCategory)getFieldValueForCodegen(REVIEWCATEGORY_PROP.get());
  }

  @Override
  public void setReviewCategory( ReviewCategory value )
  {
    setFieldValueForCodegen(REVIEWCATEGORY_PROP.get(), value);
  }

  @Override
  public Integer getScore()
  {
    // Returns null when no score has been stored. The setter stores any Integer, with no range
    // check here.
    return (Integer)getFieldValueForCodegen(SCORE_PROP.get());
  }

  @Override
  public void setScore( Integer value )
  {
    setFieldValueForCodegen(SCORE_PROP.get(), value);
  }
}
