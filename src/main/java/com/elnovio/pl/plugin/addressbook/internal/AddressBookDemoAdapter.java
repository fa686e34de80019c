/*
 * Serves an address book interface from the local database. It finds contacts by tax ID or by
 * search criteria, returns copies of them, and applies batches of create, field-change and delete
 * operations. Every query is limited by restrictToAB to public IDs with one of three prefixes.
 * Every contact handed out goes through prepareContactForClient, which fills AddressBookUID from
 * public IDs and copies the graph into the caller's bundle with only the relationships the spec
 * asks for. submitUpdates runs its steps in a fixed order: creates, field changes, deletes, two
 * definitive-match validators, and then, only if both validators pass, commit and the mapping of
 * temporary to permanent IDs.
 */
package com.elnovio.pl.plugin.addressbook.internal;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.system.bundle.BeanGraphTraverser;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.validation.ValidationUtilInternal;

import entity.Company;
import entity.Contact;
import entity.ContactContact;
import entity.ContactFindMatchResult;
import entity.ContactRelationshipSpec;
import entity.ContactSearchCriteria;
import entity.ContactSearchResult;
import entity.ContactUpdateResult;
import entity.CreateUpdateOp;
import entity.DeleteUpdateOp;
import entity.FieldChangeUpdateOp;
import entity.KeyableBean;
import entity.Person;
import entity.TempToPermEntry;
import entity.UpdateBatch;
import entity.UpdateOp;

import gw.api.contact.TooLooseContactSearchCriteriaException;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.server.Runlevel;
import gw.api.util.TypeUtil;
import gw.api.validation.EntityValidation;
import gw.api.validation.GeneralValidation;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.keyvalue.MultiKey;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
import gw.plugin.addressbook.IAddressBookAdapter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import typekey.ContactMatchResultType;
import typekey.ContactRel;
import typekey.ContactSearchResultType;
import typekey.ValidationLevel;

/**
 * Abstract with a protected constructor, so it is only ever used through a subclass, which may
 * override getPermID, restrictToAB and the local lookups.
 */
public abstract class AddressBookDemoAdapter implements IAddressBookAdapter
{
  /**
   * Address book public ID prefix: restrictToAB accepts it, and rewritePublicIDs substitutes it
   * for the client prefixes after a commit.
   */
  protected static final String AB_PUBLICID_PREFIX = "ab:";
  /**
   * Client prefix that rewritePublicIDs replaces with ab: on newly created beans.
   */
  protected static final String CC_PUBLICID_PREFIX = "cc:";
  /**
   * Second client prefix, replaced with ab: in the same way.
   */
  protected static final String PC_PUBLICID_PREFIX = "pc:";
  /**
   * Further prefix that restrictToAB accepts as an address book record alongside ab:.
   */
  protected static final String PC_POLICYPERSONID_PREFIX = "test_pp:";
  protected static final String PC_POLICYCOMPANYID_PREFIX = "test_pc:";

  protected AddressBookDemoAdapter()
  {
  }

  /**
   * Looks up a single address book contact with the same tax ID and grades how well it fits
   * contactData. When the tax ID is null or nothing is found, the result is TC_NO_MATCH.
   */
  public ContactFindMatchResult findDefinitiveMatch( Contact contactData )
      throws RuntimeException
  {
    Bundle bundle = new EntityBundleImpl();
    ContactFindMatchResult clientFindMatchResult = new ContactFindMatchResult(bundle);
    Contact match = null;
    // Without a tax ID no query runs, so match stays null and the result falls through to
    // TC_NO_MATCH.
    if (contactData.getTaxID() != null) {
      Query query = new QueryImpl(Contact.TYPE.get());
      restrictToAB(query);
      query.getPrimaryTableObject().getRestriction().compareEquals(Contact.TAXID_PROP.get(), contactData.getTaxID(), true);
      // getFirstResult takes one row even when several address book contacts share the tax ID.
      match = (Contact) query.getProcessor().getFirstResult();
    }
    if (match != null) {      
      // The found contact is copied into the result's bundle with a fresh relationship spec before
      // it is graded.
      match = prepareContactForClient(bundle, match, new ContactRelationshipSpec(bundle));
      clientFindMatchResult.setContact(match);
      ContactMatchResultType matchResultType;
      // A match whose type cannot be assigned to the type of contactData is graded incompatible,
      // and names are not compared at all.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(contactData.getIntrinsicType(), match.getIntrinsicType())) {
          matchResultType = ContactMatchResultType.TC_INCOMPATIBLE_TYPE.get();
      } else if (match instanceof Person) {
          Person matchingPerson = (Person) match;
          Person person = (Person) contactData;
          // Both first and last names must be equal ignoring case. For example, ANN LEE against
          // Ann Lee is plausible, while Ann Li is not. StringUtils.equalsIgnoreCase treats two
          // nulls as equal.
          if (StringUtils.equalsIgnoreCase(matchingPerson.getFirstName(), person.getFirstName()) && StringUtils.equalsIgnoreCase(matchingPerson.getLastName(), person.getLastName())) {
              matchResultType = ContactMatchResultType.TC_PLAUSIBLE_MATCH.get();
          } else {
              matchResultType = ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get();
          }
      } else {
          // Non-person contacts are compared on Name alone, ignoring case.
          if (!StringUtils.equalsIgnoreCase(match.getName(), contactData.getName())) {
              matchResultType = ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get();
          } else {
              matchResultType = ContactMatchResultType.TC_PLAUSIBLE_MATCH.get();
          }
      }
      clientFindMatchResult.setResultType(matchResultType);
    } else {
      clientFindMatchResult.setResultType(ContactMatchResultType.TC_NO_MATCH.get());
    }
    return clientFindMatchResult;
  }

  /**
   * Builds criteria from the contact: its subtype, plus the first name and the last name as
   * keyword for a person, or the name as keyword otherwise. It then hands them to the gateway's
   * searchContact, with the criteria held in a bundle created for this call.
   */
  public ContactSearchResult findPotentialMatches( Contact contactData, AddressBookRemotableSearchResultSpec searchResultSpec )
      throws RuntimeException
  {
    Bundle bundle = new EntityBundleImpl();
    ContactSearchCriteria contactSearchCriteria = new ContactSearchCriteria(bundle);
    contactSearchCriteria.setContactSubtype(contactData.getSubtype());
    if (contactData instanceof Person) {
        contactSearchCriteria.setFirstName(((Person) contactData).getFirstName());
        contactSearchCriteria.setKeyword(((Person) contactData).getLastName());
    } else {
        contactSearchCriteria.setKeyword(contactData.getName());
    }
    return AddressBookPluginGateway.searchContact(contactSearchCriteria, searchResultSpec);
  }

  /**
   * Returns null when the lookup finds nothing. The default findContactInLocalDB goes by public ID
   * alone and does not apply the restrictToAB prefixes.
   */
  public Contact retrieveContact( String addressBookId, ContactRelationshipSpec contactRelationshipSpec )
  {
    Contact dbContact = findContactInLocalDB(addressBookId);
    if (dbContact != null) {
      Bundle bundle = new EntityBundleImpl();
      return prepareContactForClient(bundle, dbContact, contactRelationshipSpec);
    } else {
      return null;
    }
  }

  /**
   * Returns one page of copied address book contacts, at most maxResults of them starting at
   * startRow, together with the total number of matches. Criteria judged too loose give
   * TC_TOO_LOOSE_SEARCH and no results.
   */
  public ContactSearchResult searchContact( ContactSearchCriteria searchCriteria, AddressBookRemotableSearchResultSpec searchResultSpec )
  {
    // The criteria's subtype selects the entity queried, so a Contact search also covers all of
    // its subtypes except Person ones, which the separate Person query below returns.
    IEntityType resultType = searchCriteria.getContactSubtype().getEntityIntrinsicType();
    Query query = new QueryImpl(resultType);
    restrictToAB(query);
    InternalMethods.asContactSearchCriteriaInternal(searchCriteria).addCriteria(query.getPrimaryTableObject());
    if (Contact.TYPE.get().equals(resultType)) {
      query.getPrimaryTableObject().getRestriction().compareValueListWithNotInClause(Contact.SUBTYPE_PROP.get(), searchCriteria.getAvailableSubtypes(personType()));
    }
    final Bundle bundle = new EntityBundleImpl();
    final ContactSearchResult searchResult = new ContactSearchResult(bundle);
    try {
      // Validation runs after the query is built but before the database is touched, so a
      // too-loose search returns early without counting or fetching rows. Valid proximity
      // parameters throw IllegalStateException instead.
      validateSearchCriteria(searchCriteria);
    } catch (TooLooseContactSearchCriteriaException e) {
      searchResult.setSearchResultType(ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get());
      return searchResult;
    }
    IQueryBeanResult processor = query.getProcessor();
    int maxResults = searchResultSpec.getMaxResults();
    if (maxResults > 0) {
      // A positive maxResults installs a chunking processor sized to that limit on the result.
      InternalMethods.asIQueryResultInternal(processor).setChunkingProcessor(new ResultSetChunkingProcessor(maxResults));
    }
    // The count covers every matching row, not just the page that is returned.
    int numResults = processor.getCount();
    ArrayList results = new ArrayList();
    // Iteration starts at startRow and stops at maxResults items. For example, startRow 20 with
    // maxResults 10 takes rows 20 to 29 of this query.
    java.util.Iterator iter = processor.iterator(searchResultSpec.getStartRow());
    while (iter.hasNext() && results.size() < maxResults) {
      results.add(iter.next());
    }
    // A search on the Contact supertype also runs a separate query for Person
    if (Contact.TYPE.get().equals(resultType)) {
      Query query2 = new QueryImpl(Person.TYPE.get());
      restrictToAB(query2);
      InternalMethods.asContactSearchCriteriaInternal(searchCriteria).addCriteria(query2.getPrimaryTableObject());
      IQueryBeanResult processor2 = query2.getProcessor();
      if (maxResults > 0) {
        InternalMethods.asIQueryResultInternal(processor2).setChunkingProcessor(new ResultSetChunkingProcessor(maxResults));
      }
      // The total adds the Person query's count to the first query's count.
      numResults += processor2.getCount();
      // The Person query also starts at startRow and only fills the room the first query left. For
      // example, 7 contact rows with maxResults 10 leaves 3 places for persons.
      java.util.Iterator iter2 = processor2.iterator(searchResultSpec.getStartRow());
      while (iter2.hasNext() && results.size() < maxResults) {
        results.add(iter2.next());
      }
    }
    // One fresh relationship spec is shared by all results, and every copy goes into the same
    // bundle as searchResult.
    final ContactRelationshipSpec emptyRelationshipSpec = new ContactRelationshipSpec(bundle);
    Collection convertedResults = CollectionUtils.collect(results, new Transformer()
    {
      public Object transform( Object o )
      {
        return prepareContactForClient(bundle, (Contact) o, emptyRelationshipSpec);
      }
    });
    // A typed array of the exact size gives a Contact[] in the order the rows were read.
    Contact[] contacts = (Contact[]) convertedResults.toArray(new Contact[convertedResults.size()]);
    searchResult.setResults(contacts);
    searchResult.setTotalResults(numResults);
    searchResult.setSearchResultType(ContactSearchResultType.TC_SUCCESS.get());
    return searchResult;
  }

  /**
   * The order of steps matters. Creates come first so that field changes and links can find new
   * beans by root type and UID in the shared map. Deletes follow, and the bundle is committed only
   * after validation. The result carries either a validation result or temp-to-perm ID entries.
   */
  public ContactUpdateResult submitUpdates( UpdateBatch updates, Contact contact )
  {
    // Maps MultiKey(root entity type, object UID) to the writable bean in updateBundle. Keying by
    // root type lets a subtype name and a supertype name reach the same entry.
    HashMap addressBookLinkablesByTypeUidPair = new HashMap();
    Bundle updateBundle = new EntityBundleImpl();
    ContactUpdateResult updateResult = new ContactUpdateResult(updateBundle);
    // Maps each create op's temporary UID to its new bean; after commit it drives the reporting of
    // permanent IDs.
    Map beanTempPair = new HashMap();
    collectUpdateOperations(updates, updateBundle, beanTempPair, addressBookLinkablesByTypeUidPair);
    UpdateOp[] fieldChangeUpdateOperations = updates.getFieldChangeUpdateOps();
    handleFieldChangeOperations(fieldChangeUpdateOperations, addressBookLinkablesByTypeUidPair, updateBundle, updateResult);
    UpdateOp[] deleteUpdateOperations = updates.getDeleteUpdateOps();
    handleDeleteOperations(deleteUpdateOperations, updateBundle);
    validateAndCommit(updateBundle, beanTempPair, contact, updateResult);
    return updateResult;
  }

  /**
   * Creates one empty bean per create op in updateBundle and records it in both maps. Field values
   * are set later by the field-change ops, not here.
   */
  private void collectUpdateOperations( UpdateBatch updates, Bundle updateBundle, Map beanTempPair, HashMap addressBookLinkablesByTypeUidPair )
  {
    UpdateOp[] createUpdateOperations = updates.getCreateUpdateOps();
    for (int i = 0; i < createUpdateOperations.length; i++) {
      CreateUpdateOp updateOperation = (CreateUpdateOp) createUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      // Entity names prefixed with "AB" map to the local entity of the same name
      if (entityTypeName.startsWith("AB")) {
        // For example, ABPerson becomes Person before the type lookup.
        entityTypeName = entityTypeName.substring(2);
      }
      IEntityType entityType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityTypeName));
      MultiKey typeUidPair = new MultiKey(entityType.getRootType(), objectUId);
      KeyableBean bean = (KeyableBean) updateBundle.newBeanInstance(entityType);
      beanTempPair.put(objectUId, bean);
      addressBookLinkablesByTypeUidPair.put(typeUidPair, bean);
    }
  }

  /**
   * Sets one property per op. The bean is found first among this batch's beans by root type and
   * UID. Otherwise it is loaded from the database by public ID, added to updateBundle and cached
   * in the map, so later ops on the same UID reuse that writable copy. A missing bean or a null
   * field name throws RuntimeException and stops the batch.
   */
  protected void handleFieldChangeOperations( UpdateOp[] fieldChangeUpdateOperations, HashMap addressBookLinkablesByTypeUidPair, Bundle updateBundle, ContactUpdateResult updateResult )
  {
    for (int i = 0; i < fieldChangeUpdateOperations.length; i++) {
      FieldChangeUpdateOp updateOperation = (FieldChangeUpdateOp) fieldChangeUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      if (entityTypeName.startsWith("AB")) {
        entityTypeName = entityTypeName.substring(2);
      }
      IEntityType entityType = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityTypeName));
      MultiKey typeUidPair = new MultiKey(entityType.getRootType(), objectUId);
      FieldChangeUpdateOp fieldChangeUpdateOp = updateOperation;
      KeyableBean beanToUpdate = (KeyableBean) addressBookLinkablesByTypeUidPair.get(typeUidPair);
      if (beanToUpdate == null) {
        beanToUpdate = findAddressBookLinkableInLocalDB(entityType, objectUId);
        if (beanToUpdate == null) {
          throw new RuntimeException("Address Book found no bean of type " + entityTypeName + " to update matching " + updateOperation.getObjectUId());
        }
        // Writes must go to the bundle's bean that add returns, and caching it means later ops on
        // this UID skip the database.
        beanToUpdate = updateBundle.add(beanToUpdate);
        addressBookLinkablesByTypeUidPair.put(typeUidPair, beanToUpdate);
      }
      // The first Contact touched becomes the result's contact; later contacts do not replace it.
      if (updateResult.getContact() == null && beanToUpdate instanceof Contact) {
        updateResult.setContact((Contact) beanToUpdate);
      }
      String field = fieldChangeUpdateOp.getField();
      if (field == null) {
        throw new RuntimeException("Address Book found no field or abfield set on update");
      }
      // The field name is resolved on the bean's own entity type, so subtype-specific fields are
      // reachable.
      IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) beanToUpdate.getIntrinsicType().getTypeInfo_Entity().getProperty(field));
      if (property != null && !property.isAutogenerated() && !property.getName().equalsIgnoreCase("AddressBookUID")) {
        String updateValue = fieldChangeUpdateOp.getValue();
        // The text null in any case, for example NULL, clears the property instead of being
        // parsed.
        if (updateValue != null && updateValue.equalsIgnoreCase("null")) {
          updateValue = null;
        }
        Object convertedValue;
        if (updateValue == null) {
          convertedValue = null;
        } else if (!property.isLink()) {
          // Plain fields are parsed from their text form into the property's type.
          convertedValue = InboundFieldValueConverter.convertStringValueToObjectValue(property, updateValue);
        } else {
          // For a link, the value is the target's UID. A bean created or loaded earlier in this
          // batch is preferred; otherwise the database bean is used directly, without adding it to
          // updateBundle or the map.
          String linkUID = updateValue;
          IEntityType linkType = (IEntityType) property.getFeatureType();
          MultiKey linkTypeUidPair = new MultiKey(linkType.getRootType(), linkUID);
          KeyableBean beanToLink = (KeyableBean) addressBookLinkablesByTypeUidPair.get(linkTypeUidPair);
          if (beanToLink == null) {
            beanToLink = findAddressBookLinkableInLocalDB(linkType, linkUID);
            if (beanToLink == null) {
              throw new RuntimeException("Address Book found no bean of type " + linkType + " to link matching " + linkUID);
            }
          }
          convertedValue = beanToLink;
        }
        property.getAccessor().setValue(beanToUpdate, convertedValue);
      }
    }
  }

  /**
   * Looks up each bean by public ID within its type through the core finder and marks it deleted
   * in updateBundle. The batch's own map of created or loaded beans is not consulted.
   */
  protected void handleDeleteOperations( UpdateOp[] deleteUpdateOperations, Bundle updateBundle )
  {
    for (int i = 0; i < deleteUpdateOperations.length; i++) {
      DeleteUpdateOp updateOperation = (DeleteUpdateOp) deleteUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      // Strips the "AB" prefix the same way as for create operations, so the type lookup succeeds.
      if (entityTypeName.startsWith("AB")) {
        entityTypeName = entityTypeName.substring(2);
      }
      IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityTypeName));
      KeyableBean beanToDelete = PLDependencies.getCoreFinder().baseFindByPublicId(type, objectUId);
      updateBundle.delete(beanToDelete);
    }
  }

  /**
   * The missing-field check runs first, and because && short-circuits, the duplicate check runs
   * only if it passes. The first failure leaves its result in updateResult and nothing is
   * committed.
   */
  protected void validateAndCommit( Bundle updateBundle, Map beanTempPair, Contact contact, ContactUpdateResult updateResult )
  {
    if (hasNoValidationErrors(updateBundle, updateResult, new MissingDefinitiveMatchFieldValidator()) && hasNoValidationErrors(updateBundle, updateResult,
                                                                                                                               new DuplicateDefinitiveMatchFieldValidator())) {
      updateBundle.commit();
      // Public IDs are rewritten only after commit, because each bean is reloaded by its database
      // ID.
      rewritePublicIDs(beanTempPair, updateBundle, contact, updateResult);
      // A null validation result tells the caller the update succeeded.
      updateResult.setContactValidationResult(null);
    }
  }

  /**
   * Runs one validator over the bundle's modified contacts. On the first error, that result is
   * converted into updateResult's bundle for the remote caller and false is returned.
   */
  private boolean hasNoValidationErrors( Bundle updateBundle, ContactUpdateResult updateResult, DefinitiveMatchValidator validator )
  {
    ValidationResult validationResult = checkDefinitiveMatchFields(updateBundle, validator);
    if (validationResult != null) {
      updateResult.setContactValidationResult(ValidationUtilInternal.convertToSOAP(validationResult, updateResult.getBundle()));
      return false;
    } else {
      return true;
    }
  }

  /**
   * For each created bean, it reloads the bean by ID in a fresh bundle, swaps the client prefix
   * for ab: and commits. It then records a mapping from the temporary UID to the permanent ID.
   * Each bean gets its own bundle and its own commit.
   */
  private void rewritePublicIDs( Map beanTempPair, Bundle updateBundle, Contact contact, ContactUpdateResult updateResult )
  {
    Bundle bundle = new EntityBundleImpl();
    Collection collection = beanTempPair.keySet();
    java.util.Iterator iterator = collection.iterator();
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      final KeyableBean bean = bundle.loadBean(((KeyableBean) beanTempPair.get(key)).getID());
      // Newly created beans get an address book public ID in place of the client prefix
      String externalID = StringUtils.replace(bean.getPublicID(), CC_PUBLICID_PREFIX, AB_PUBLICID_PREFIX);
      externalID = StringUtils.replace(externalID, PC_PUBLICID_PREFIX, AB_PUBLICID_PREFIX);
      bean.setPublicID(externalID);
      // The entries are built in updateBundle, which has already been committed, and they go back
      // to the caller inside updateResult.
      TempToPermEntry tempToPermEntry = new TempToPermEntry(updateBundle);
      tempToPermEntry.setTempId(key);
      // getPermID is read after the rewrite, so by default the permanent ID is the ab: form.
      tempToPermEntry.setPermId(getPermID(bean, contact));
      updateResult.addToTempToPermEntrys(tempToPermEntry);
      bundle.commit();
      // A fresh bundle is needed for the next bean, because this one has been committed.
      bundle = new EntityBundleImpl();
    }
  }

  /**
   * Hook for subclasses; the default ignores contact and returns the bean's public ID as it stands
   * after the rewrite.
   */
  protected String getPermID( KeyableBean bean, Contact contact )
  {
    return bean.getPublicID();
  }

  /**
   * Returns the first error found among the bundle's modified Contact beans, or null if there is
   * none. Beans that are not contacts are ignored, and the order follows getModifiedBeans.
   */
  protected ValidationResult checkDefinitiveMatchFields( Bundle bundle, DefinitiveMatchValidator validator )
  {
    Collection<KeyableBean> modifiedBeans = InternalMethods.asBundleInternal(bundle).getModifiedBeans();
    java.util.Iterator iter = modifiedBeans.iterator();
    while (iter.hasNext()) {
      KeyableBean bean = (KeyableBean) iter.next();
      if (bean instanceof Contact) {
        ValidationResult validationResult = checkDefinitiveMatchFields((Contact) bean, validator);
        if (validationResult != null) {
          return validationResult;
        }
      }
    }
    return null;
  }

  /**
   * Picks the definitive-match fields by type, testing UserContact, then Place, then Company or
   * Person, then plain Contact, so the first assignable branch wins. For example, a Person needs
   * TaxID and is checked for duplicates among Company, CompanyVendor, Person and PersonVendor.
   * Non-contacts give null, which counts as passing.
   */
  protected ValidationResult checkDefinitiveMatchFields( Contact contact, DefinitiveMatchValidator validator )
  {
    ValidationResult validationResult;
    if (TypeUtil.isNominallyOrStructurallyAssignable(userContactType(), contact.getIntrinsicType())) {
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType[] { userContactType() }, new String[] { "UserContact.EmployeeNumber" });
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(placeType(), contact.getIntrinsicType())) {
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType[] { placeType(), legalVenueType() }, new String[] { "Contact.Name",
                                                                                                                                            "Contact.PrimaryAddress.PostalCode" });
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(companyType(), contact.getIntrinsicType()) || TypeUtil.isNominallyOrStructurallyAssignable(personType(), contact.getIntrinsicType())) {
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType[] { companyType(), companyVendorType(), personType(), personVendorType() },
                                                                 new String[] { "Contact.TaxID" });
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(Contact.TYPE.get(), contact.getIntrinsicType())) {
      // Any other contact needs only a Name, and the empty type array leaves no subtypes for the
      // duplicate check's IN clause.
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType[0], new String[] { "Contact.Name" });
    } else {
      validationResult = null;
    }
    return validationResult;
  }

  /**
   * These lookups resolve the entity type behind each Contact subtype key. They are final, so the
   * type choices in checkDefinitiveMatchFields cannot be redirected by a subclass.
   */
  protected final IEntityType personVendorType()
  {
    return typekey.Contact.TC_PERSONVENDOR.get().getEntityIntrinsicType();
  }

  protected final IEntityType companyVendorType()
  {
    return typekey.Contact.TC_COMPANYVENDOR.get().getEntityIntrinsicType();
  }

  protected final IEntityType personType()
  {
    return Person.TYPE.get();
  }

  protected final IEntityType companyType()
  {
    return Company.TYPE.get();
  }

  protected final IEntityType legalVenueType()
  {
    return typekey.Contact.TC_LEGALVENUE.get().getEntityIntrinsicType();
  }

  protected final IEntityType placeType()
  {
    return typekey.Contact.TC_PLACE.get().getEntityIntrinsicType();
  }

  protected final IEntityType userContactType()
  {
    return typekey.Contact.TC_USERCONTACT.get().getEntityIntrinsicType();
  }

  /**
   * Resolves an entity by name for subclasses and throws IllegalArgumentException instead of
   * returning null when the name is unknown.
   */
  protected final IEntityType getExtensionSubtype( String entityName )
  {
    IEntityType subtype = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));
    if (subtype == null) {
      throw new IllegalArgumentException("Unknown Contact subtype: " + entityName);
    }
    return subtype;
  }

  /**
   * Fails when any listed path has a null leaf value on the contact; the definitive types are not
   * used. All missing paths are gathered into one message rather than stopping at the first.
   */
  private class MissingDefinitiveMatchFieldValidator implements DefinitiveMatchValidator
  {
    public ValidationResult validateDefinitiveMatchFields( Contact contact, IEntityType[] definitiveMatchTypes, String[] beanPaths )
    {
      ArrayList missingFields = new ArrayList();
      for (int i = 0; i < beanPaths.length; i++) {
        String requiredBeanPath = beanPaths[i];
        BeanPath beanPath = new BeanPath(requiredBeanPath);
        if (beanPath.getLeafFieldValue(contact) == null) {
          missingFields.add(beanPath);
        }
      }
      if (!missingFields.isEmpty()) {
        return constructValidationResult(contact, constructMissingDefinitiveMatchFieldsMessage(missingFields));
      } else {
        return null;
      }
    }

    /**
     * Each path is written as its link property names followed by the leaf name, joined by a
     * spaced dash, with paths separated by commas and a closing period. For example, a path with
     * one link reads as link - leaf.
     */
    private String constructMissingDefinitiveMatchFieldsMessage( Collection missingBeanPaths )
    {
      StringBuilder buf = new StringBuilder();
      buf.append("The contact is missing one or more of the following: ");
      java.util.Iterator iter = missingBeanPaths.iterator();
      while (iter.hasNext()) {
        BeanPath beanPath = (BeanPath) iter.next();
        BeanPath.Link[] links = beanPath.getLinks();
        for (int j = 0; j < links.length; j++) {
          BeanPath.Link link = links[j];
          buf.append(link.getLinkProperty().getName());
          buf.append(" - ");
        }
        buf.append(beanPath.getLeafProperty().getName());
        if (iter.hasNext()) {
          buf.append(", ");
        }
      }
      buf.append(".");
      return buf.toString();
    }
  }

  /**
   * Searches address book rows of the first path's root type, limited to the given subtypes, for
   * rows where every path equals the contact's value. Any row found means a duplicate, and it is
   * reported as one load-save issue.
   */
  private class DuplicateDefinitiveMatchFieldValidator implements DefinitiveMatchValidator
  {
    public ValidationResult validateDefinitiveMatchFields( Contact contact, IEntityType[] definitiveMatchTypes, String[] beanPaths )
    {
      // All paths in one call share the root type of the first path.
      QueryImpl query = new QueryImpl(new BeanPath(beanPaths[0]).getRootType());
      restrictToAB(query);
      // A contact already in the database is excluded by its ID, so it does not match its own row.
      // A temporary ID belongs to a bean the query cannot return.
      if (!contact.getID().isTemporary()) {
        query.getPrimaryTableObject().getRestriction().compare(Contact.ID_PROP.get(), Relop.NE_RELOP, contact.getID(), true);
      }
      Collection subtypes = CollectionUtils.collect(Arrays.asList(definitiveMatchTypes), new Transformer()
      {
        public Object transform( Object input )
        {
          // Each entity type becomes its subtype key for the IN clause.
          return ((IEntityType) input).getSubtypeTypeKey();
        }
      });
      query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Contact.SUBTYPE_PROP.get(), subtypes.toArray());
      for (int i = 0; i < beanPaths.length; i++) {
        String requiredBeanPath = beanPaths[i];
        BeanPath beanPath = new BeanPath(requiredBeanPath);
        TableObject table = query.getPrimaryTableObject();
        BeanPath.Link[] links = beanPath.getLinks();
        // Each link adds a join from the previous table, so the equality lands on the leaf's
        // table. For example, Contact.PrimaryAddress.PostalCode joins once and then compares
        // PostalCode.
        for (int j = 0; j < links.length; j++) {
          BeanPath.Link link = links[j];
          table = table.join(InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) link.getLinkProperty()).asLink());
        }
        table.getRestriction().compareEquals(beanPath.getQueryableProperty(), beanPath.getLeafFieldValue(contact), true);
      }
      return query.getProcessor().isEmpty() ? null : constructValidationResult(contact, "A contact already exists with the given contact's match set fields");
    }
  }

  /**
   * Wraps a reason as a single load-save level issue on the contact's ID, inside a fresh result.
   */
  private ValidationResult constructValidationResult( Contact contact, String reason )
  {
    ValidationResult validationResult = new ValidationResult();
    EntityValidation entityValidation = new EntityValidation(contact.getID());
    GeneralValidation generalValidation = new GeneralValidation();
    generalValidation.setLevel(ValidationLevel.TC_LOADSAVE.get());
    generalValidation.setReason(reason);
    entityValidation.addValidationIssue(generalValidation);
    validationResult.addToEntityValidations(entityValidation);
    return validationResult;
  }

  /**
   * Adds the contact to a scratch bundle, where AddressBookUID is set across the bean graph. It
   * then copies the contact into the target bundle without ContactContact beans, and re-attaches
   * copies of only the relationships the spec lists.
   */
  private Contact prepareContactForClient( Bundle bundle, Contact contact, ContactRelationshipSpec contactRelationshipSpec )
  {
    Bundle temp = new EntityBundleImpl();
    // The traversal writes to the bean held by temp, which is never committed.
    contact = temp.add(contact);
    // Copy each bean's public ID into its AddressBookUID property, where it has one
    BeanGraphTraverser traverser = new BeanGraphTraverser(contact)
    {
      protected void traversed( KeyableBean bean )
      {
        IQueryablePropertyInfo property = bean.getIntrinsicType().getTypeInfo_Entity().getProperty(Contact.ADDRESSBOOKUID_PROP.get().getName());
        if (property != null) {
          property.getAccessor().setValue(bean, bean.getPublicID());
        }
      }
    };
    traverser.traverse();
    // ContactContact beans are excluded here, so relationships reach the copy only through the
    // loops below, filtered by the spec.
    Contact resultContact = (Contact) BundleUtil.createNewBeanGraphExcludingTypes(contact, bundle, ContactContact.TYPE.get());
    ContactContact[] sourceRelatedContacts = contact.getSourceRelatedContacts();
    for (int i = 0; i < sourceRelatedContacts.length; i++) {
      ContactContact sourceRelatedContact = sourceRelatedContacts[i];
      if (includeSourceRelationship(sourceRelatedContact.getRelationship(), contactRelationshipSpec)) {
        // The copied relationship leaves out contacts. Its related side is set to the result
        // contact, and its source side to a separate copy of the other contact, which itself
        // carries no relationships.
        ContactContact clonedContactContact = (ContactContact) BundleUtil.createNewBeanGraphExcludingTypes(sourceRelatedContact, bundle, Contact.TYPE.get());
        clonedContactContact.setRelatedContact(resultContact);
        clonedContactContact.setSourceContact((Contact) BundleUtil.createNewBeanGraphExcludingTypes(sourceRelatedContact.getSourceContact(), bundle, ContactContact.TYPE.get()));
      }
    }
    ContactContact[] targetRelatedContacts = contact.getTargetRelatedContacts();
    for (int i = 0; i < targetRelatedContacts.length; i++) {
      ContactContact targetRelatedContact = targetRelatedContacts[i];
      if (includeTargetRelationship(targetRelatedContact.getRelationship(), contactRelationshipSpec)) {
        // Mirror of the loop above: the result contact becomes the source side, and the other
        // contact is copied as the related side.
        ContactContact clonedContactContact = (ContactContact) BundleUtil.createNewBeanGraphExcludingTypes(targetRelatedContact, bundle, Contact.TYPE.get());
        clonedContactContact.setSourceContact(resultContact);
        clonedContactContact.setRelatedContact((Contact) BundleUtil.createNewBeanGraphExcludingTypes(targetRelatedContact.getRelatedContact(), bundle, ContactContact.TYPE.get()));
      }
    }
    return resultContact;
  }

  /**
   * Linear membership test of the relationship against the spec's target kinds; the source-side
   * test below works the same way.
   */
  private boolean includeTargetRelationship( ContactRel relationship, ContactRelationshipSpec contactRelationshipSpec )
  {
    return Arrays.asList(InternalMethods.asContactRelationshipSpecInternal(contactRelationshipSpec).getTargetContactRels()).contains(relationship);
  }

  private boolean includeSourceRelationship( ContactRel relationship, ContactRelationshipSpec contactRelationshipSpec )
  {
    return Arrays.asList(InternalMethods.asContactRelationshipSpecInternal(contactRelationshipSpec).getSourceContactRels()).contains(relationship);
  }

  // Limits the query to contacts whose public ID carries one of the address book prefixes
  protected void restrictToAB( Query query )
  {
    Restriction restriction = query.getPrimaryTableObject().getRestriction();
    // Three OR branches, so a contact passes when its public ID starts with ab:, test_pp: or
    // test_pc:. Rows with cc: or pc: IDs are left out until rewritePublicIDs gives them ab:.
    restriction.createOrRestriction().compareStartsWith(Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), AB_PUBLICID_PREFIX, false, false);
    restriction.createOrRestriction().compareStartsWith(Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), PC_POLICYPERSONID_PREFIX, false, false);
    restriction.createOrRestriction().compareStartsWith(Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), PC_POLICYCOMPANYID_PREFIX, false, false);
  }

  /**
   * Looks up by public ID alone, across all contacts; subclasses may override it.
   */
  protected Contact findContactInLocalDB( String addressBookId )
  {
    return (Contact) PLDependencies.getCoreFinder().baseFindByPublicId(Contact.TYPE.get(), addressBookId);
  }

  private KeyableBean findAddressBookLinkableInLocalDB( IEntityType addressBookLinkableType, String addressBookId )
  {
    return PLDependencies.getCoreFinder().baseFindByPublicId(addressBookLinkableType, addressBookId);
  }

  public Runlevel getRequiredRunlevel()
  {
    return Runlevel.MULTIUSER;
  }

  /**
   * Throws on criteria this adapter cannot run. The too-loose exception is caught by searchContact
   * and turned into a result type, while IllegalStateException propagates to the caller.
   */
  private void validateSearchCriteria( ContactSearchCriteria searchCriteria )
  {
    typekey.Contact contactSubtype = searchCriteria.getContactSubtype();
    if (contactSubtype == null) {
      throw new IllegalStateException("ContactSearchCriteria.Subtype is null.  Cannot perform search.");
    }
    // Proximity search is rejected here whenever its parameters are valid.
    if (searchCriteria.getProximitySearchParameters() != null && searchCriteria.getProximitySearchParameters().isSearchValid()) {
      throw new IllegalStateException(DisplayKey.get("Java.AddressBook.Error.Geocode.ABDemoAdapterNotAllowed"));
    }
    // The criteria are too loose unless keyword, first name or tax ID is set, or the address has a
    // postal code or both city and state. For example, a city alone is too loose, while city plus
    // state is enough.
    if (searchCriteria.getKeyword() == null && searchCriteria.getFirstName() == null && searchCriteria.getTaxID() == null && (searchCriteria.getAddress() == null || (searchCriteria.getAddress().getCity() == null || searchCriteria.getAddress().getState() == null) && searchCriteria.getAddress().getPostalCode() == null)) {
      throw new TooLooseContactSearchCriteriaException(contactSubtype, null);
    }
  }

  /**
   * Returns the given contact unchanged, without applying the spec.
   */
  public Contact retrieveRelatedContacts( Contact contact, ContactRelationshipSpec contactRelationshipSpec )
      throws RemoteException
  {
    return contact;
  }

  /**
   * Both inner validators implement this; null means the contact passes, otherwise the result
   * describes the issue.
   */
  public static interface DefinitiveMatchValidator
  {
    public ValidationResult validateDefinitiveMatchFields( Contact contact, IEntityType[] subtypes, String[] beanPaths );
  }
}
