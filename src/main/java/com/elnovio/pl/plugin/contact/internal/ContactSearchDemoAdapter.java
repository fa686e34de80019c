/*
 * Serves contact searches from a fixed in-memory set of demo people and companies instead of an
 * external directory. The demo beans are built once into the static bundle on first use, and each
 * search copies that bundle into a fresh one and filters the copied beans by name. searchContacts
 * picks the person search, the company search or both from the requested contact subtype, and both
 * searches return an uncapped result whose count equals the number of matches.
 */
package com.elnovio.pl.plugin.contact.internal;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.Address;
import entity.Company;
import entity.Contact;
import entity.ContactContact;
import entity.ContactSearchCriteria;
import entity.ExtContactSrchResult;
import entity.KeyableBean;
import entity.Person;

import gw.api.system.server.Runlevel;
import gw.api.util.TypeUtil;
import gw.api.webservice.exception.DataConversionException;
import gw.pl.persistence.core.Bundle;
import gw.plugin.contact.IContactSearchAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.ContactRel;
import typekey.PrimaryPhoneType;
import typekey.State;
import typekey.VendorType;

public class ContactSearchDemoAdapter implements IContactSearchAdapter
{
 /**
  * Shared template bundle holding every demo bean; it stays null until the first search builds it
  * and is then reused by all later searches.
  */
 static Bundle _demoBundle=null;

 /**
  * Builds seven people in the given bundle and returns them in creation order, which
  * setupDemoCompanies then scans for employees.
  */
 private static List setupDemoUsers(Bundle b) {
  List temp=new ArrayList();
  
  
  Person personData=new Person(b);
  personData.setFirstName("Demo");
  personData.setLastName("Person 1");
  personData.setPrimaryAddress(createAddress(b));
  personData.setPrimaryPhone(PrimaryPhoneType.TC_HOME.get());
  personData.setHomePhone("650-555-3434");
  personData.setVendorType(VendorType.getTypeKey("autorepair"));
  personData.setPreferred(Boolean.TRUE);
  
  temp.add(personData);

  personData=new Person(b);
  personData.setFirstName("Demo");
  personData.setLastName("Person 2");
  personData.setVendorType(VendorType.getTypeKey("autorepair"));
  
  temp.add(personData);
  personData=new Person(b);
  personData.setFirstName("Demo");
  personData.setLastName("Person 3");
  
  temp.add(personData);
  
  // Contacts to run dependent guardian relationship tests on
  Person guardian = new Person(b);
  guardian.setFirstName("External");
  guardian.setLastName("Guardian");
  temp.add(guardian);
  
  Person dependent = new Person(b);
  dependent.setFirstName("External");
  dependent.setLastName("Dependent");
  // The guardian link is attached to the dependent, with the guardian as the related contact.
  ContactContact cc = new ContactContact(b);
  cc.setRelatedContact(guardian);
  cc.setRelationship(ContactRel.TC_GUARDIAN.get());
  dependent.addToTargetRelatedContacts(cc);
  temp.add(dependent);

  // Contacts to run employee relationship tests on
  Person employee1 = new Person(b);
  employee1.setFirstName("Employee");
  employee1.setLastName("One");
  temp.add(employee1);
  
  Person employee2 = new Person(b);
  employee2.setFirstName("Employee");
  employee2.setLastName("Two");
  temp.add(employee2);
   
  return temp;
 }
 
 /**
  * Creates three companies in the bundle; the local list is never returned, so the companies are
  * reachable only through the bundle itself.
  */
 private static void setupDemoCompanies(Bundle b,List demoUsers)
 {
    List temp = new ArrayList();
    Company companyData=new Company(b);
    companyData.setEmailAddress1("a@b.com");
    companyData.setName("Demo Company 1");
    temp.add(companyData);

    companyData=new Company(b);
    companyData.setEmailAddress1("a@b.com");
    companyData.setName("Demo Company 2");
    temp.add(companyData);
  
    companyData=new Company(b);
    companyData.setEmailAddress1("a@b.com");
    companyData.setName("Demo Company 3");
    temp.add(companyData);

    // create relationship employee-employer for all employees
    List employees = getEmployees(demoUsers);
    
    Iterator iter = employees.iterator();
            
            while (iter.hasNext()) {
                
                Person p = (Person)iter.next(); 
                ContactContact relContact = new ContactContact(b);
                // companyData still holds the last company created, so every employee gets "Demo
                // Company 3" as employer.
                relContact.setRelatedContact(companyData);
                relContact.setRelationship(ContactRel.TC_EMPLOYER.get());
                p.addToTargetRelatedContacts(relContact);
            }
 }
 
 /**
  * Builds the demo data only when the shared bundle is still null, so the people and companies are
  * created once per class load.
  */
 private static void setUpDemoContacts() {
  if(_demoBundle==null) 
  {
   _demoBundle=new EntityBundleImpl();
    List demoUsers=setupDemoUsers(_demoBundle);
    setupDemoCompanies(_demoBundle,demoUsers);
  }
    
 }
 
 private List getDemoUsers() {
    setUpDemoContacts();
    // Each call copies the shared bundle into a new bundle and collects the Person beans from that
    // copy, so results come from the copy rather than the template bundle.
    Bundle b = new EntityBundleImpl();
    InternalMethods.asBundleInternal(b).copy(_demoBundle);
    List l=new ArrayList();
    for(Iterator iterator = InternalMethods.asBundleInternal(b).getBeansInBundle().iterator();iterator.hasNext();) {
                KeyableBean bean=(KeyableBean) iterator.next();
                if(bean instanceof Person)
                {
                    l.add(bean);
                }

        }

    return l;
 }
 private List getDemoCompanies() {
    setUpDemoContacts();
    Bundle b = new EntityBundleImpl();
    InternalMethods.asBundleInternal(b).copy(_demoBundle);
    List l=new ArrayList();
    for(Iterator iterator = InternalMethods.asBundleInternal(b).getBeansInBundle().iterator();iterator.hasNext();) {
                KeyableBean bean=(KeyableBean) iterator.next();
                if(bean instanceof Company)
                {
                    l.add(bean);
                }

        }

    return l;
 }

    /**
     * Keeps only people whose first name is exactly "Employee", which yields "Employee One" and
     * "Employee Two" from the demo list; the cast assumes the list holds only Person beans.
     */
    private static List getEmployees(List demoUsers) {

        // Traverse demoUsers, and pick out employees
        List employees = new ArrayList();

        Iterator iter = demoUsers.iterator();

        while (iter.hasNext()) {

            Person personData = (Person)iter.next();

            if ((personData != null) && ("Employee".equals(personData.getFirstName()))) {
                employees.add(personData);
            }
        }

        return employees;
	}

 private static Address createAddress(Bundle b) {
    Address address = new Address(b);
    address.setAddressLine1("Demo Address Line 1");
    address.setCity("Demo City");
    address.setPostalCode("12345");
    address.setState(State.getTypeKey("CA"));
    return address;
 }

 /**
  * A blank criterion or "all" in any letter case matches every name; otherwise the match is a
  * case-insensitive prefix test, so "dem" matches "Demo".
  */
 private boolean checkNameMatch(String criteria,String test) {
    return StringUtils.isBlank(criteria) || criteria.equalsIgnoreCase("all") || test.toLowerCase().startsWith(criteria.toLowerCase()) ;
 }

 @Override
 public ExtContactSrchResult searchContacts(ContactSearchCriteria criteria) throws DataConversionException {
    // A city of exactly "break" forces a DataConversionException, giving callers a way to exercise
    // the error path.
    if (criteria.getAddress().getCity()!=null&&criteria.getAddress().getCity().equals("break"))
    {
        throw new DataConversionException("breaking as requested as asked in the city field");
    }

    if (TypeUtil.isNominallyOrStructurallyAssignable(Person.TYPE.get(),criteria.getContactSubtype().getEntityIntrinsicType())) {
        return searchPersonContacts(criteria);
    }
    else if (TypeUtil.isNominallyOrStructurallyAssignable(Company.TYPE.get(),criteria.getContactSubtype().getEntityIntrinsicType())) {
        return searchCompanyContacts(criteria);
    }
    else if (((Object) Contact.TYPE.get().getSubtypeTypeKey()).equals(criteria.getContactSubtype())) {
        Contact[] personResults = searchPersonContacts(criteria).getResults();
        Contact[] companyResults = searchCompanyContacts(criteria).getResults();

        Bundle bundle = new EntityBundleImpl();
        ExtContactSrchResult res = new ExtContactSrchResult(bundle);
        int resultsLength = personResults.length + companyResults.length;
        Contact[] results = new Contact[resultsLength];
        // With keyword "all" and a blank first name, the seven people fill indices 0 to 6 and the
        // three companies fill indices 7 to 9, giving ten results.
        for(int i = 0; i < resultsLength; i++) {
            if (i < personResults.length)
                results[i] = personResults[i];
            else
                results[i] = companyResults[i - personResults.length];
        }
        res.setUncappedResultCount(resultsLength);
        res.setResultsCapped(Boolean.FALSE);
        res.setResults(results);
        return res;
    }
    else {
        // Any subtype that is neither Person, Company nor the base Contact key ends here.
        throw new IllegalStateException("The ContactSearchDemoAdapter does not yet support searches of contactSubtype=" + criteria.getContactSubtype());
    }
 }
 
 private ExtContactSrchResult searchPersonContacts(ContactSearchCriteria criteria)throws XMLDataConversionException  {
  // Just return matching contacts from our hard coded list ...
  
    Bundle bundle=new EntityBundleImpl();

    ExtContactSrchResult res=new ExtContactSrchResult(bundle);
 
    List results=new ArrayList();
 
    List demoUsers=getDemoUsers();

    for (Iterator iterator = demoUsers.iterator(); iterator.hasNext();) {
        Person contactData=(Person) iterator.next();

        boolean add=true;

        // Both tests must pass: the first-name criterion checks first names, while the keyword is
        // checked against last names, so keyword "person" matches the three "Demo Person" entries.
        add&=checkNameMatch(criteria.getFirstName(),contactData.getFirstName());
        add&=checkNameMatch(criteria.getKeyword(),contactData.getLastName());
        if(add)
        {
            results.add(contactData);
        }
    }

    res.setUncappedResultCount(results.size());
    res.setResultsCapped(Boolean.FALSE);
    res.setResults((Person[])results.toArray(new Person[results.size()]));
    return res;
 }

 /**
  * Unlike the person search, a null keyword matches no company, while an empty keyword matches
  * every company because every name starts with the empty string.
  */
 public ExtContactSrchResult searchCompanyContacts(ContactSearchCriteria criteria)throws XMLDataConversionException  {
    // Just return matching contacts from our hard coded list ...
    Bundle bundle=new EntityBundleImpl();
 
    ExtContactSrchResult res=new ExtContactSrchResult(bundle);


    List results=new ArrayList();


    List demoCompanies=getDemoCompanies();
    for (Iterator iterator = demoCompanies.iterator(); iterator.hasNext();)
    {
        Company contactData=(Company) iterator.next();

        String companyName=criteria.getKeyword();

        // "demo" matches all three companies, while "demo company 2" matches only the second.
        if(companyName!=null&&(companyName.equalsIgnoreCase("all")||contactData.getName().toLowerCase().startsWith(companyName.toLowerCase()))) {
            results.add(contactData);
        }
    }
    res.setUncappedResultCount(results.size());

    res.setResultsCapped(Boolean.FALSE);
    res.setResults((Company[])results.toArray(new Company[results.size()]));
    return res;
    
 }

    /**
     * The adapter reports that it needs the MULTIUSER run level.
     */
    public Runlevel getRequiredRunlevel() {
        return Runlevel.MULTIUSER;
    }
}
