package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;
import entity.Company;
import entity.Contact;
import entity.ContactCategoryScore;
import entity.ContactContact;
import entity.OfficialID;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.xml.XmlElement;

import typekey.ContactBidiRel;
import typekey.ContactCreationApprovalStatus;
import typekey.Jurisdiction;
import typekey.LanguageType;
import typekey.OfficialIDType;

/**
 * Deprecated link, sync and potential-match methods are still declared here; keep new code on the
 * non-deprecated methods.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ContactPublicMethods {
  /**
   * Returns the company for a contact. Returns null if is not a person.
   */
  public Company getContactCompany();

  /** Gets the formatted single line display address, based on the PrimaryAddress */
  public String getPrimaryAddressDisplayValue();

  /** Gets the value of the primary phone value, as formatted per the defining country's phone format */
  public String getPrimaryPhoneValue();

  /** Returns the value of the first of the sort fields defined in base version */
  public String getPrimarySortValue();

  /** Returns the value of the second of the sort fields defined in base version */
  public String getSecondarySortValue();

  /** Returns the value of the third of the sort fields defined in base version */
  public String getTertiarySortValue();

  /** Returns the value of the fourth of the sort fields defined in base version */
  public String getQuaternarySortValue();

  /**
   * Returns the primary language for the Contact. If it is not known, the language is inferred against
   * known indicators as located in the @link{ContactIndicatorLanguage} entity.  If no inference is
   * found, LanguageType.UNKNOWN will be returned.
   *
   * Returns null if not a PERSON
   */
  public LanguageType getOrInferPrimaryLanguage();

  /**
   * Set creator to the specified status.
   */
  public void setCreateStatus(ContactCreationApprovalStatus status);

  /**
   * Get creator status.
   */
  public ContactCreationApprovalStatus getCreateStatus();
  
  /** Returns true if this Contact was changed in an external system since the last time it was synchronized. */
  public Boolean getHasPendingUpdate();

  /**
   * Reads and writes an official ID by type alone, as a plain string value.
   */
  public String getOfficialID(OfficialIDType officialIDType);

  public void setOfficialID(OfficialIDType officialIDType, String officialID);

  /**
   * Returns the OfficialID bean rather than its value. The jurisdiction narrows the type to a
   * single entry.
   */
  public OfficialID getOfficialIDByTypeAndState(OfficialIDType officialIDType, Jurisdiction jurisdictionID);

  /**
   * Finds exact and similar contacts using the automatic duplicate contact search and intrinsic type info.
   */
  @Deprecated
  public IQueryBeanResult findPotentialDuplicates();

  /**
   * Linked and synced checks belong to the deprecated address book linking.
   */
  @Deprecated
  public boolean isLinked();

  @Deprecated
  public boolean isSynced();

  public ContactCategoryScore[] getSortedCategoryScores();

  /**
   * Original values come in two forms: a byte container wrapping an XmlElement, and the element
   * itself. The setters accept either form.
   */
  public XmlElementByteContainer<XmlElement> getOriginalValuesXML();

  public XmlElement getOriginalValuesXMLElement();

  public void setOriginalValuesXML(XmlElementByteContainer<XmlElement> originalValuesXML);

  public void setOriginalValuesXML(XmlElement originalValuesXMLElement);

  /**
   * Covers every address on the contact, while getSecondaryAddresses leaves out the primary one.
   */
  public Address[] getAllAddresses();

  public Address[] getSecondaryAddresses();

  /**
   * Changes which of the contact's addresses is primary.
   */
  public void makePrimaryAddress(Address address);

  /** Remove the specified address from the contact */
  public void removeAddress(Address address);

  /** Adds an address to the contact.  If there is no primary address, it is set as the primary address. */
  public void addAddress(Address address);

  /** Add a ContactContact bean to the Contact */
  public void addContactContact(ContactContact contactContact);

  /** Remove a ContactContact bean from the Contact */
  public void removeContactContact(ContactContact contactContact);

  /** Returns an array of all the ContactContact objects associated with the contact */
  public ContactContact[] getAllContactContacts();

  /** Returns an array of ContactContact objects for this Contact that match the supplied relationship type */
  public ContactContact[] getContactContactsByRelationship(ContactBidiRel bidiRelRct);

  /**
   * Returns an array of ContactBidiRels that could possibly match this Contact. Based on the defining contacts of this
   * and the passed in Contact.
   * @param targetCommonContact
   */
  public ContactBidiRel[] getPossibleBidiRelsToContact(Contact targetCommonContact);

  //
  // DEPRECATED
  //

  @Deprecated
  public void link(Contact contact);

  /**
   * @deprecated The method link() should no longer be used.
   */
  @Deprecated
  public LinkResult link();

  /**
   * @deprecated The method sync() should no longer be used.
   */
  @Deprecated
  public SyncResult sync();

  /**
   * @deprecated The method findPotentialMatches() should no longer be used.
   */
  @Deprecated
  /**
   * Finds exact and similar contacts. Looks at the name to determine if it is a person or a company. These methods look first for exact matches, and then for similar matches
   * after applying the user configurable rules.
   * @return a FindPotentialMatchesResult containing the count of exact matches, the query bean result, and the exception (if any)
   */
  public FindPotentialMatchesResult findPotentialMatches();

}
