/*
 * Builds the contact join and its restrictions for a name search. Company, person-name and
 * combined-name fields decide how the contact table is joined, and tax ID and official ID narrow
 * whichever join results. The kanji variants are read by property name from the owner, and they
 * count as unset when the entity type lacks that property. isSet and validate report whether any
 * field is filled, and addJoin turns the fields into restrictions.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Company;
import entity.Contact;
import entity.NameCriteria;
import entity.OfficialID;
import entity.Person;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;

/**
 * Provides custom implementation for a NameCriteria
 */
public class NameCriteriaImpl extends AbstractVersionableBeanProxy implements NameCriteriaInternalMethods {

  public NameCriteriaImpl(NameCriteria owner) {
    super(owner);
  }

  @Override
  protected NameCriteria getOwner() {
    return (NameCriteria) super.getOwner();
  }

  /**
   * Returns true if any field is set.
   *
   * @return boolean
   */
  public boolean isSet() {
    // A kanji field counts only if its property exists on the entity; a tax ID or official ID
    // alone is enough to make the criteria set.
    return (getOwner().getCompanyName() != null ||
            getOwner().getFirstName() != null ||
            getOwner().getLastName() != null ||
            getOwner().getName() != null ||
            this.getCompanyNameKanji() != null ||
            this.getFirstNameKanji() != null ||
            this.getLastNameKanji() != null ||
            this.getNameKanji() != null ||
            getOwner().getTaxId() != null ||
            getOwner().getOfficialId() != null);
  }

  /**
   * Add any necessary joins to the given table object.
   *
   * @param rootEntity The primary TableObject
   * @param contactField root field
   *
   * @return TableObject The contact join carrying the restrictions for the given search criteria.
   *         If no name criteria are set, the plain join is returned.
   */
  public TableObject addJoin(TableObject rootEntity, ILinkPropertyInfo contactField) {
    // Exactly one join branch runs: company names win, then first or last names, then the combined
    // name, and with none of these a plain join is made.
    TableObject contactTableObject;  // will contain the result
    // If both a company name and a last name are given, only the company name is applied and the
    // last name is ignored.
    if ((getOwner().getCompanyName() != null) || (this.getCompanyNameKanji() != null)) {
      contactTableObject = rootEntity.join(contactField);
      if (getOwner().getCompanyName() != null) {
        contactTableObject.getRestriction().compareStartsWith(Company.NAME_PROP.get(), getOwner().getCompanyName(), true, true);
      }

      if (this.getCompanyNameKanji() != null) {
        contactTableObject.getRestriction().compareStartsWith( _companyNameKanjiColumn, this.getCompanyNameKanji(), false, true );
      }
    } else if ((getOwner().getFirstName() != null) || (getOwner().getLastName() != null) ||
               this.getFirstNameKanji() != null || this.getLastNameKanji() != null) {
      // The join is cast to Person so first and last name columns can be compared.
      contactTableObject = rootEntity.join(contactField).cast(Person.TYPE.get());

      if (getOwner().getFirstName() != null) {
        contactTableObject.getRestriction().compareStartsWith(Person.FIRSTNAME_PROP.get(), getOwner().getFirstName(), true, true);
      }
      if (getOwner().getLastName() != null) {
        contactTableObject.getRestriction().compareStartsWith(Person.LASTNAME_PROP.get(), getOwner().getLastName(), true, true);
      }
      if (this.getFirstNameKanji() != null) {
        contactTableObject.getRestriction().compareStartsWith( _firstNameKanjiColumn, this.getFirstNameKanji(), false, true );
      }
      if (this.getLastNameKanji() != null) {
        contactTableObject.getRestriction().compareStartsWith( _lastNameKanjiColumn, this.getLastNameKanji(), false, true );
      }
    } else if ((getOwner().getName() != null) || (this.getNameKanji() != null)) {
      contactTableObject = rootEntity.join(contactField).cast(Person.TYPE.get());
      if (getOwner().getName() != null) {
        String name = getOwner().getName();
        // The single name value is compared as a prefix against both first name and last name,
        // each through its own createOrRestriction call.
        contactTableObject.getRestriction().createOrRestriction().compareStartsWith(Person.FIRSTNAME_PROP.get(), name, true, true);
        contactTableObject.getRestriction().createOrRestriction().compareStartsWith(Person.LASTNAME_PROP.get(), name, true, true);
      }
      if (this.getNameKanji() != null) {
        String name = this.getNameKanji();
        contactTableObject.getRestriction().createOrRestriction().compareStartsWith( Person.FIRSTNAME_PROP.get(), name, false, true );
        contactTableObject.getRestriction().createOrRestriction().compareStartsWith( Person.LASTNAME_PROP.get(), name, false, true );
      }
    } else {
      // With no name field set the contact is still joined, so the tax ID and official ID
      // restrictions below have a table to attach to.
      contactTableObject = rootEntity.join(contactField);
    }

    // Tax ID and official ID restrictions apply on top of whichever join was chosen above.
    if (getOwner().getTaxId() != null) {
      contactTableObject.getRestriction().compareEquals(Contact.TAXID_PROP.get(), getOwner().getTaxId(), true);
    }

    if (getOwner().getOfficialId() != null) {
      // OfficialID rows link to their contact, so a reverse join through that link keeps only
      // contacts having an official ID with the given value.
      TableObject officialIdTO = contactTableObject.reverseJoin(OfficialID.CONTACT_PROP.get());
      officialIdTO.getRestriction().compareEquals(OfficialID.OFFICIALIDVALUE_PROP.get(), getOwner().getOfficialId(), true);
    }

    return contactTableObject;
  }

  /**
   * Validation routine for the NameCriteria class.
   * Calls isSet() to determine validity.
   *
   * @return boolean  True if validated, false if otherwise
   */
  public boolean validate() {
    // Criteria are valid just when the owner reports them set, so all-empty criteria are rejected.
    return getOwner().isSet();
  }

  // for internal use only
  private IColumnPropertyInfo _lastNameKanjiColumn = (IColumnPropertyInfo)NameCriteria.TYPE.get().getTypeInfo_Entity().getProperty("LastNameKanji");
  private IColumnPropertyInfo _firstNameKanjiColumn = (IColumnPropertyInfo)NameCriteria.TYPE.get().getTypeInfo_Entity().getProperty("FirstNameKanji");
  private IColumnPropertyInfo _nameKanjiColumn = (IColumnPropertyInfo)NameCriteria.TYPE.get().getTypeInfo_Entity().getProperty("NameKanji");
  private IColumnPropertyInfo _companyNameKanjiColumn = (IColumnPropertyInfo)NameCriteria.TYPE.get().getTypeInfo_Entity().getProperty("CompanyNameKanji");

  /**
   * Returns null without reading the field when the column is absent, so a missing column behaves
   * like an empty criterion.
   */
  private String getLastNameKanji()
  {
    if( _lastNameKanjiColumn != null )
    {
      return (String)getOwner().getFieldValue( "LastNameKanji" );
    }

    return null;
  }

  private String getFirstNameKanji()
  {
    if( _firstNameKanjiColumn != null )
    {
      return (String)getOwner().getFieldValue( "FirstNameKanji" );
    }

    return null;
  }

  private String getNameKanji()
  {
    if( _nameKanjiColumn != null )
    {
      return (String)getOwner().getFieldValue( "NameKanji" );
    }

    return null;
  }

  private String getCompanyNameKanji()
  {
    if( _companyNameKanjiColumn != null )
    {
      return (String)getOwner().getFieldValue( "CompanyNameKanji" );
    }

    return null;
  }
}
