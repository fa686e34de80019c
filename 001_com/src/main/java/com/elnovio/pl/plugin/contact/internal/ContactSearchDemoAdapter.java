/*
 * Answers contact searches from a fixed demo set of people and companies held in memory. The demo
 * entities are created once, on first use, into the static _demoBundle and shared by all
 * instances. Every search copies that bundle into a new one and filters the copy's Person or
 * Company beans by a case-insensitive name prefix. searchContacts picks the person search, the
 * company search or both from the criteria's contact subtype. Each result reports its full count
 * and is never marked capped.
 */
package com.elnovio.pl.plugin.contact.internal;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.domain.contact.tl.PrimaryPhoneType;
import com.elnovio.pl.domain.contact.tl.VendorType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.typelist.tl.State;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.api.system.server.Runlevel;
import gw.api.webservice.exception.DataConversionException;
import gw.plugin.contact.IContactSearchAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactSearchDemoAdapter implements IContactSearchAdapter {

  /**
   * Null until setUpDemoContacts first runs; after that it holds all demo persons, companies,
   * addresses and relationship links.
   */
  static EntityBundle _demoBundle = null;

  /**
   * Creates seven persons in bundle b and returns them in creation order. Only the first gets an
   * address, phone and preferred flag, and only the first two get a vendor type. The dependent
   * person is linked to the guardian through a ContactContact with the guardian relationship.
   */
  private static List setupDemoUsers(EntityBundle b) {
    List demoUsers = new ArrayList();

    Person pd = Person.TYPE.newInstance(b);
    pd.setFirstName("Demo");
    pd.setLastName("Person 1");
    pd.setPrimaryAddress(createAddress(b));
    pd.setPrimaryPhone(PrimaryPhoneType.TC_HOME.get());
    pd.setHomePhone("555-3434");
    pd.setVendorType(VendorType.getTypeKey("autorepair"));
    pd.setPreferred(Boolean.TRUE);
    demoUsers.add(pd);

    Person pd2 = Person.TYPE.newInstance(b);
    pd2.setFirstName("Demo");
    pd2.setLastName("Person 2");
    pd2.setVendorType(VendorType.getTypeKey("autorepair"));
    demoUsers.add(pd2);

    Person pd3 = Person.TYPE.newInstance(b);
    pd3.setFirstName("Demo");
    pd3.setLastName("Person 3");
    demoUsers.add(pd3);

    Person guardian = Person.TYPE.newInstance(b);
    guardian.setFirstName("External");
    guardian.setLastName("Guardian");
    demoUsers.add(guardian);

    Person dependentPerson = Person.TYPE.newInstance(b);
    dependentPerson.setFirstName("External");
    dependentPerson.setLastName("Dependent");
    ContactContact relatedContact = ContactContact.TYPE.newInstance(b);
    relatedContact.setRelatedContact(guardian);
    relatedContact.setRelationship(ContactRel.TC_GUARDIAN.get());
    dependentPerson.addToTargetRelatedContacts(relatedContact);
    demoUsers.add(dependentPerson);

    Person emp1Person = Person.TYPE.newInstance(b);
    emp1Person.setFirstName("Employee");
    emp1Person.setLastName("One");
    demoUsers.add(emp1Person);

    Person emp2Person = Person.TYPE.newInstance(b);
    emp2Person.setFirstName("Employee");
    emp2Person.setLastName("Two");
    demoUsers.add(emp2Person);

    return demoUsers;
  }

  /**
   * Adds three companies to the bundle and links each person whose first name is Employee to the
   * third company as employer. Searches find companies later by scanning the bundle for Company
   * beans.
   */
  private static void setupDemoCompanies(EntityBundle b, List demoUsers) {

    List demoCompanies = new ArrayList();

    Company c1 = Company.TYPE.newInstance(b);
    c1.setEmailAddress1("a@b.com");
    c1.setName("Demo Company 1");
    demoCompanies.add(c1);

    Company c2 = Company.TYPE.newInstance(b);
    c2.setEmailAddress1("a@b.com");
    c2.setName("Demo Company 2");
    demoCompanies.add(c2);

    Company c3 = Company.TYPE.newInstance(b);
    c3.setEmailAddress1("a@b.com");
    c3.setName("Demo Company 3");
    demoCompanies.add(c3);

    // With the users from setupDemoUsers, this yields Employee One and Employee Two.
    List employees = getEmployees(demoUsers);
    Person p;
    ContactContact relatedContact;
    for (Iterator iter = employees.iterator(); iter.hasNext();) {
      p = (Person)iter.next();
      relatedContact = ContactContact.TYPE.newInstance(b);
      relatedContact.setRelatedContact(c3);
      relatedContact.setRelationship(ContactRel.TC_EMPLOYER.get());
      p.addToTargetRelatedContacts(relatedContact);
    }
  }

  /**
   * Builds the demo data only while _demoBundle is still null, so repeated searches reuse the same
   * entities.
   */
  private static void setUpDemoContacts() {
    if (_demoBundle == null) {
      _demoBundle = new EntityBundleImpl();
      List demoUsers = setupDemoUsers(_demoBundle);
      setupDemoCompanies(_demoBundle, demoUsers);
    }
  }

  private List getDemoUsers() {
    setUpDemoContacts();
    // Searches read from a fresh bundle filled by copy from the shared one, not from _demoBundle
    // itself.
    EntityBundle b = new EntityBundleImpl();
    b.copy(_demoBundle);
    List l = new ArrayList();
    KeyableBean bean;
    for (Iterator iterator = b.getBeansInBundle().iterator(); iterator.hasNext();) {
      bean = (KeyableBean)iterator.next();
      // Only Person beans are kept; addresses, companies and relationship beans in the bundle are
      // skipped.
      if (bean instanceof Person) {
        l.add(bean);
      }

    }
    return l;
  }

  private List getDemoCompanies() {
    setUpDemoContacts();
    EntityBundle b = new EntityBundleImpl();
    b.copy(_demoBundle);
    List l = new ArrayList();
    KeyableBean bean;
    for (Iterator iterator = b.getBeansInBundle().iterator(); iterator.hasNext();) {
      bean = (KeyableBean)iterator.next();
      // Only Company beans are kept from the copied bundle.
      if (bean instanceof Company) {
        l.add(bean);
      }

    }
    return l;
  }

  /**
   * Selects persons whose first name is exactly Employee, with case counting, and skips null
   * entries.
   */
  private static List getEmployees(List demoUsers) {
    List employees = new ArrayList();
    for (Iterator iter = demoUsers.iterator(); iter.hasNext();) {
      Person personData = (Person)iter.next();
      if ((personData != null) && ("Employee".equals(personData.getFirstName()))) {
        employees.add(personData);
      }
    }
    return employees;
  }

  private static AddressBase createAddress(EntityBundle b) {
    AddressBase address = AddressBase.TYPE.newInstance(b);
    address.setAddressLine1("Demo Address Line 1");
    address.setCity("Demo City");
    address.setPostalCode("12345");
    address.setState(State.getTypeKey("CA"));
    return address;
  }

  /**
   * A blank criteria, or the word "all" in any case, matches everything. Otherwise the match is a
   * case-insensitive prefix test; for example, criteria "dem" matches "Demo", while "person" does
   * not match the first name "Demo".
   */
  private boolean checkNameMatch(String criteria, String test) {
    if (StringUtils.isBlank(criteria) || criteria.equalsIgnoreCase("all")  ||
        test.toLowerCase().startsWith(criteria.toLowerCase())) {
      return true;
    } else {
      return false;
    }
  }

  public ExtContactSrchResult searchContacts(ContactSearchCriteriaBase criteria) throws DataConversionException {

    // A city value of exactly "break" makes the search fail on purpose with
    // DataConversionException.
    if ((criteria.getCity() != null) && (criteria.getCity().equals("break"))) {
      throw new DataConversionException("breaking as requested as asked in the city field");
    }

    // Subtypes are checked in this order: Person or a subtype of it, then Company or a subtype of
    // it, then the Contact subtype itself, which searches both. Any other subtype throws
    // IllegalStateException.
    if (Person.TYPE.get().isAssignableFrom(criteria.getContactSubtype().getEntityIntrinsicType())) {
      return searchPersonContacts(criteria);
    } else if (Company.TYPE.get().isAssignableFrom(criteria.getContactSubtype().getEntityIntrinsicType())) {
      return searchCompanyContacts(criteria);
    } else if (Contact.TYPE.get().getSubtypeTypeKey().equals(criteria.getContactSubtype())) {
      Contact[] personResults = searchPersonContacts(criteria).getResults();
      Contact[] companyResults = searchCompanyContacts(criteria).getResults();

      EntityBundle bundle = new EntityBundleImpl();
      ExtContactSrchResult res = (ExtContactSrchResult)ExtContactSrchResult.TYPE.newInstance(bundle);

      int resultsLength = personResults.length + companyResults.length;
      Contact[] results = new Contact[resultsLength];
      // Persons fill the first slots and companies follow. For example, two persons and one
      // company give length 3, and index 2 takes companyResults[0].
      for (int i = 0; i < resultsLength; i++) {
        if (i < personResults.length) {
          results[i] = personResults[i];
        } else {
          results[i] = companyResults[i - personResults.length];
        }
      }

      res.setUncappedResultCount(new Integer(resultsLength));
      res.setResultsCapped(Boolean.FALSE);
      res.setResults(results);

      return res;
    } else {
      throw new IllegalStateException("The ContactSearchDemoAdapter does not yet support searches of contactSubtype=" +
          criteria.getContactSubtype());
    }
  }

  /**
   * The first name criteria is matched against the first name and the keyword against the last
   * name, both through checkNameMatch, so a person must pass both. With neither set, all seven
   * demo persons come back; first name "employee" with keyword "t" leaves only Employee Two.
   */
  private ExtContactSrchResult searchPersonContacts(ContactSearchCriteriaBase criteria) throws XMLDataConversionException {
    EntityBundle bundle = new EntityBundleImpl();
    ExtContactSrchResult res = (ExtContactSrchResult)ExtContactSrchResult.TYPE.newInstance(bundle);

    List results = new ArrayList();
    List demoUsers = getDemoUsers();

    for (Iterator iterator = demoUsers.iterator(); iterator.hasNext();) {
      Person contactData = (Person) iterator.next();
      boolean add = true;
      add &= checkNameMatch(criteria.getFirstName(), contactData.getFirstName());
      add &= checkNameMatch(criteria.getKeyword(),contactData.getLastName());
      if (add) {
        results.add(contactData);
      }
    }

    res.setUncappedResultCount(new Integer(results.size()));
    res.setResultsCapped(Boolean.FALSE);
    res.setResults((Person[]) results.toArray(new Person[results.size()]));

    return res;
  }

  /**
   * Matches only the keyword against the company name. Unlike the person search, a null keyword
   * returns no companies. "all" in any case, or an empty keyword, returns all three, and "demo
   * company 3" returns only the third.
   */
  public ExtContactSrchResult searchCompanyContacts(ContactSearchCriteriaBase criteria) throws XMLDataConversionException {
    EntityBundle bundle = new EntityBundleImpl();
    ExtContactSrchResult res = (ExtContactSrchResult)ExtContactSrchResult.TYPE.newInstance(bundle);
    List results = new ArrayList();
    List demoCompanies = getDemoCompanies();
    for (Iterator iterator = demoCompanies.iterator(); iterator.hasNext();) {
      Company contactData = (Company) iterator.next();
      String companyName = criteria.getKeyword();
      if (companyName != null) {
        if ((companyName.equalsIgnoreCase("all")) || (contactData.getName().toLowerCase().startsWith(companyName.toLowerCase()))) {
          results.add(contactData);
        }
      }
    }

    res.setUncappedResultCount(new Integer(results.size()));
    res.setResultsCapped(Boolean.FALSE);
    res.setResults((Company[]) results.toArray(new Company[results.size()]));

    return res;
  }

  /**
   * Declares that this plugin needs the MULTIUSER run level.
   */
  public Runlevel getRequiredRunlevel() {
    return Runlevel.MULTIUSER;
  }
}
