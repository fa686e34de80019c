/*
 * Name criteria that join from a primary table to a contact and restrict it by company name,
 * person names, a general name, tax id or official id. addJoin picks one name branch by priority,
 * then adds the tax id and official id checks to whichever table it joined. Both validate and
 * isSet report whether any field is present.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.system.custom.NameCriteria;
import com.elnovio.pl.system.custom.gen.NameCriteriaStub;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.ILinkPropertyInfo;

@SuppressWarnings({"serial"})
public class NameCriteriaImpl extends NameCriteriaStub implements NameCriteria {

  public boolean isSet() {
    return getCompanyName() != null ||
        getFirstName() != null ||
        getLastName() != null ||
        getName() != null ||
        getTaxId() != null ||
        getOfficialId() != null;
  }

  public TableObject addJoin(TableObject primary, ILinkPropertyInfo joinField) {
    TableObject contact;

    // Company name takes priority: when it is set, the first, last and general names are ignored.
    // First or last name in turn takes priority over the general name.
    if (getCompanyName() != null) {
      contact = primary.join(joinField);
      contact.getRestriction().compareStartsWith(Company.NAME_PROP.get(), getCompanyName(), true, true);
    } else if (getFirstName() != null || getLastName() != null) {
      // The person name fields need the joined table cast to Person.
      contact = primary.join(joinField).cast(Person.TYPE.get());
      if (getFirstName() != null) {
        contact.getRestriction().compareStartsWith(Person.FIRSTNAME_PROP.get(), getFirstName(), true, true);
      }
      if (getLastName() != null) {
        contact.getRestriction().compareStartsWith(Person.LASTNAME_PROP.get(), getLastName(), true, true);
      }
    } else if (getName() != null) {
      String name = getName();
      contact = primary.join(joinField).cast(Person.TYPE.get());
      // match the name against the first name or the last name of a person.
      contact.getRestriction()
          .createOrRestriction()
          .compareStartsWith(Person.FIRSTNAME_PROP.get(), name, true, true);
      contact.getRestriction()
          .createOrRestriction()
          .compareStartsWith(Person.LASTNAME_PROP.get(), name, true, true);
    } else {
      // With no name field, the join is still made, so the id checks below have a table to
      // restrict.
      contact = primary.join(joinField);
    }
    if (getTaxId() != null) {
      contact.getRestriction().compareEquals(Contact.TAXID_PROP.get(), getTaxId(), true);
    }
    if (getOfficialId() != null) {
      // Official ids sit in a separate table joined back to the contact. The restriction goes on
      // that table, while the contact table is what gets returned.
      TableObject officialIdTable = contact.reverseJoin(OfficialID.CONTACT_PROP.get());
      officialIdTable.getRestriction().compareEquals(OfficialID.OFFICIALIDVALUE_PROP.get(), getOfficialId(), true);
    }

    return contact;
  }

  public void setName(final java.lang.String value) {
    super.setName(value);
  }
  
  /**
   * The validate method for this custom bean.
   * @return boolean true if any of the criteria is set.
   */

  public boolean validate() {
    return isSet();
  }
}
