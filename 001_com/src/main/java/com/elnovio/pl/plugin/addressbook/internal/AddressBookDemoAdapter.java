package com.elnovio.pl.plugin.addressbook.internal;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.addressbook.AddressBookPluginGateway;
import com.elnovio.pl.domain.addressbook.CreateUpdateOp;
import com.elnovio.pl.domain.addressbook.DeleteUpdateOp;
import com.elnovio.pl.domain.addressbook.FieldChangeUpdateOp;
import com.elnovio.pl.domain.addressbook.TooLooseContactSearchCriteriaException;
import com.elnovio.pl.domain.addressbook.UpdateBatch;
import com.elnovio.pl.domain.addressbook.UpdateOp;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactFindMatchResult;
import com.elnovio.pl.domain.contact.ContactRelationshipSpec;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.tl.ContactMatchResultType;
import com.elnovio.pl.domain.contact.tl.ContactRel;
import com.elnovio.pl.domain.contact.tl.ContactSearchResultType;
import gw.plugin.addressbook.AddressBookRemotableSearchResultSpec;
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
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.database.IQueryBeanResult;
import gw.api.system.server.Runlevel;
import gw.api.validation.EntityValidation;
import gw.api.validation.GeneralValidation;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.addressbook.IAddressBookAdapter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.StringUtils;

/**
 * Base class for the demo AddressBook adapters.
 * This class provides utility and other support methods to be overridden and used by
 * concrete adapter implementations.
 */
public abstract class AddressBookDemoAdapter
    implements IAddressBookAdapter
{   

  /** Prefix of AddressBook-managed PublicIDs */
  protected static final String AB_PUBLICID_PREFIX = "ab:";
  /**
   * "cc:" and "pc:" PublicIDs are rewritten to AB_PUBLICID_PREFIX after creation. The two "test_"
   * prefixes are accepted as AB contacts by restrictToAB.
   */
  protected static final String CC_PUBLICID_PREFIX = "cc:";
  protected static final String PC_PUBLICID_PREFIX = "pc:";
  protected static final String PC_POLICYPERSONID_PREFIX = "test_pp:";
  protected static final String PC_POLICYCOMPANYID_PREFIX = "test_pc:";

  //  Validator interfaces ---------------------------------------------------------------------------------------------

  /**
   * Interface to support reuse of the implementation of definitive match validations
   * within different contexts.
   */
  public interface DefinitiveMatchValidator
  {
    /**
     * Returns null when contact passes, otherwise a ValidationResult describing the failure.
     * beanPaths hold paths such as "Contact.TaxID".
     */
    public ValidationResult validateDefinitiveMatchFields(
        Contact contact,
        IEntityType[] definitiveMatchTypes,
        String[] beanPaths);
  }

  //  Constructors -----------------------------------------------------------------------------------------------------

  protected AddressBookDemoAdapter()
  {
  }

  //  IAddressBookAdapter callback methods -----------------------------------------------------------------------------

  /**
   * Searches for an exact match of contactData in the AddressBook database.  A match is considered
   * exact if the Tax ID is the same. Assuming that a match was found, the names in contactData
   * are compared against the returned Contact to determine whether the match is
   * "plausible" or "implausible".
   *
   * @param contactData temporary, freshly-loaded or unmanaged contact to look for.
   * @return a ContactFindMatchResult containing the contact found by criteria, if any.
   */
  public ContactFindMatchResult findDefinitiveMatch( Contact contactData )
    throws RuntimeException
  {
    EntityBundle bundle = new EntityBundleImpl();
    ContactFindMatchResult clientFindMatchResult = (ContactFindMatchResult) ContactFindMatchResult.TYPE.newInstance(bundle);

    // Find the definitive match
    Contact match = null;
    // A contact without a tax ID never matches, and the result is TC_NO_MATCH.
    if( contactData.getTaxID() != null )
    {
      Query query = new QueryImpl<Contact>( Contact.TYPE.get() );
      restrictToAB( query );
      query.getPrimaryTableObject().
          getRestriction().
          compareEquals( Contact.TAXID_PROP.get(), contactData.getTaxID(), true );
      IQueryBeanResult<Contact> result = query.getProcessor();
      // Only AB contacts are searched. If several share the tax ID, only the first result is used.
      match = (Contact)result.getFirstResult();
    }

    if( match != null )
    {
      // The match is returned as a client copy with AddressBookUIDs set and no related contacts.
      match = this.prepareContactForClient( bundle, match, ContactRelationshipSpec.TYPE.newInstance(bundle) );
      clientFindMatchResult.setContact( match );
      ContactMatchResultType matchResultType;
      // A match whose type is neither contactData's type nor a subtype of it is reported as
      // incompatible before any names are compared.
      if (!contactData.getIntrinsicType().isAssignableFrom(match.getIntrinsicType()))
      {
        matchResultType = ContactMatchResultType.TC_INCOMPATIBLE_TYPE.get();
      }
      else if( match instanceof Person )
      {
        Person matchingPerson = (Person)match;
        Person person = (Person)contactData;
        // Names are compared ignoring case, so "smith" and "SMITH" are plausible. StringUtils
        // treats two nulls as equal and null against a value as unequal.
        if (StringUtils.equalsIgnoreCase(matchingPerson.getFirstName(), person.getFirstName()) &&
            StringUtils.equalsIgnoreCase(matchingPerson.getLastName(),person.getLastName()))
        {
          matchResultType = ContactMatchResultType.TC_PLAUSIBLE_MATCH.get();
        }
        else
        {
          matchResultType = ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get();
        }
      }
      else if (! StringUtils.equalsIgnoreCase( match.getName(), contactData.getName() ))
      {
        matchResultType = ContactMatchResultType.TC_IMPLAUSIBLE_MATCH.get();
      }
      else
      {
        matchResultType = ContactMatchResultType.TC_PLAUSIBLE_MATCH.get();
      }
      clientFindMatchResult.setResultType( matchResultType );
    }
    else
    {
      clientFindMatchResult.setResultType( ContactMatchResultType.TC_NO_MATCH.get() );
    }

    return clientFindMatchResult;
  }

  /**
   * Searches for potential matches of contactData in the AddressBook database.
   * Builds search criteria from contactData and passes them to
   * AddressBookPluginGateway, which conducts the search.
   *
   * @param contactData the temporary, freshly-loaded or unmanaged contact to search for.
   * @param searchResultSpec Specification for how large the result set should be.
   * @return the list of potential matches.
   */
  public ContactSearchResult findPotentialMatches( Contact contactData, 
                                                   AddressBookRemotableSearchResultSpec searchResultSpec )
    throws RuntimeException
  {    
    EntityBundle bundle = new EntityBundleImpl();
    ContactSearchCriteriaBase contactSearchCriteria = (ContactSearchCriteriaBase) ContactSearchCriteriaBase.TYPE.newInstance(bundle);
    contactSearchCriteria.setContactSubtype((ContactIntSubtype)contactData.getSubtype());
    // For a person the last name is the keyword and the first name is an extra criterion. Other
    // contacts use their name as the keyword.
    if (contactData instanceof Person) {
      contactSearchCriteria.setFirstName(((Person)contactData).getFirstName());
      contactSearchCriteria.setKeyword(((Person)contactData).getLastName());
    } else {
      contactSearchCriteria.setKeyword( contactData.getName());
    }
    return AddressBookPluginGateway.searchContact( contactSearchCriteria, searchResultSpec );
  }

  /**
   * Retrieve a Contact corresponding to the addressBookId provided.
   * 
   * @param addressBookId The PublicID of the contact to retrieve.
   * @param contactRelationshipSpec A ContactRelationshipSpec object that indicates which types
   * of related contacts the caller requires.
   * 
   * @return The Contact corresponding to the given addressBookId, or null if none is found
   */
  public Contact retrieveContact( String addressBookId, ContactRelationshipSpec contactRelationshipSpec )
  {

    // Looks up by PublicID across all contacts, not only AB-prefixed ones, and returns null when
    // none exists.
    Contact dbContact = findContactInLocalDB(addressBookId);
    if (dbContact != null) {
      EntityBundle bundle = new EntityBundleImpl();
      return   prepareContactForClient( bundle, dbContact, contactRelationshipSpec);

    } else 
    {
        return null;
    }



  }
  /**
   * Returns search results for the AddressBook contacts matching the search criteria.
   **/
  public ContactSearchResult searchContact( ContactSearchCriteriaBase searchCriteria,
                                            final AddressBookRemotableSearchResultSpec searchResultSpec )
  {
    final EntityBundle bundle = new EntityBundleImpl();

    // search on the subtype that is in the search criteria, not the subtype of the object we return
    IEntityType resultType = searchCriteria.getContactSubtype().getEntityIntrinsicType();
    Query query = new QueryImpl( resultType );
    restrictToAB( query );

    // The criteria's restrictions are added on top of the AB prefix restriction.
    searchCriteria.addCriteria( query.getPrimaryTableObject() );
    // A general Contact search leaves persons to the Person query below, so none is counted twice.
    if( Contact.TYPE.get().equals(resultType) )
    {
      query.getPrimaryTableObject().getRestriction().compareValueListWithNotInClause( Contact.SUBTYPE_DYNPROP.get(Contact.TYPE.get()), searchCriteria.getAvailableSubtypes( personType() ) );
    }

    final ContactSearchResult searchResult = (ContactSearchResult)ContactSearchResult.TYPE.newInstance( bundle );
    // Criteria are checked before any query runs. A too-loose search returns TC_TOO_LOOSE_SEARCH
    // with no results or total, while the other checks throw IllegalStateException out of this
    // method.
    try
    {
      validateSearchCriteria( searchCriteria );
    }
    catch ( TooLooseContactSearchCriteriaException abe )
    {
      searchResult.setSearchResultType(ContactSearchResultType.TC_TOO_LOOSE_SEARCH.get());
      return searchResult;
    }

    IQueryBeanResult processor = query.getProcessor();
    final int   maxResults     = searchResultSpec.getMaxResults();
    if( maxResults > 0 )
    {
      processor.setChunkingProcessor(new ResultSetChunkingProcessor( maxResults ) );
    }
    // The count covers all matching rows, not just the rows returned.
    int numResults = processor.getCount();
    List results = new ArrayList();
    Iterator iter = processor.iterator(searchResultSpec.getStartRow());
    // The loop stops once maxResults rows are held, so a maxResults of zero or less yields no rows
    // while the total is still counted.
    while ( (iter.hasNext()) && (results.size() < maxResults) )
    {
      results.add(iter.next());
    }


    // If the search was for Contact in general, then also query and append hits for persons
    if( Contact.TYPE.get().equals(resultType) )
    {
      query = new QueryImpl( Person.TYPE.get() );
      restrictToAB( query );

      searchCriteria.addCriteria( query.getPrimaryTableObject() );

      processor = query.getProcessor();

      if( maxResults > 0 )
      {
        processor.setChunkingProcessor(new ResultSetChunkingProcessor(maxResults));
      }

      // For a general Contact search the total adds the Person count. Person rows fill only the
      // room the first query left under maxResults, starting from the same start row.
      numResults += processor.getCount();
      iter = processor.iterator(searchResultSpec.getStartRow());
      while ( (iter.hasNext()) && (results.size() < maxResults) )
      {
        results.add(iter.next());
      }
    }
    // Search hits are prepared with an empty relationship spec, so no related contacts are
    // returned.
    final ContactRelationshipSpec emptyRelationshipSpec = (ContactRelationshipSpec)ContactRelationshipSpec.TYPE.newInstance( bundle);
    Collection convertedResults = CollectionUtils.collect( results, new Transformer()
    {
      public Object transform( Object o )
      {
        return prepareContactForClient(bundle, (Contact) o, emptyRelationshipSpec);
      }
    } );

    Contact[] contacts = (Contact[]) convertedResults.toArray(new Contact[convertedResults.size()]);
    searchResult.setResults(contacts);
    searchResult.setTotalResults(new Integer(numResults));
    searchResult.setSearchResultType(ContactSearchResultType.TC_SUCCESS.get());

    return searchResult;
  }

  /**
   * Applies updates to the AddressBook database if they pass validation.  Any updates
   * involving temporary beans are added as new beans to the bundle, and the mapping from
   * the temporary ids to the permanent ids is returned as TempToPermEntry objects.
   */
  public ContactUpdateResult submitUpdates( UpdateBatch updates, Contact contact )
  {
    //keep track of addressBookLinkables that have already been previously referenced in the list of update operations
    //this allows us to avoid re-instantiating the bean from the DB if it has already be retrieved
    HashMap addressBookLinkablesByTypeUidPair = new HashMap();

    //First, you take all the contact stuff that is in the updates, and put in an EntityBundle.
    EntityBundle updateBundle = new EntityBundleImpl();
    ContactUpdateResult updateResult = (ContactUpdateResult)ContactUpdateResult.TYPE.newInstance(updateBundle);

    // Maps the temporary ids of created objects to their new beans
    Map beanTempPair = new HashMap();

    // Creates are collected first so later field changes, including link values, can find the new
    // beans by their temporary UID. Deletes run after the field changes, and nothing is written
    // until validateAndCommit.
    collectUpdateOperations(updates, updateBundle, beanTempPair, addressBookLinkablesByTypeUidPair);

    // Next, attempt to apply field change updates
    UpdateOp[] fieldChangeUpdateOperations = updates.getFieldChangeUpdateOps();
    handleFieldChangeOperations(fieldChangeUpdateOperations, addressBookLinkablesByTypeUidPair, updateBundle, updateResult);

    // Don't forget to also perform delete updates
    UpdateOp[] deleteUpdateOperations = updates.getDeleteUpdateOps();
    handleDeleteOperations(deleteUpdateOperations, updateBundle);

    validateAndCommit(updateBundle, beanTempPair, contact, updateResult);
    return updateResult;
  }


  private void collectUpdateOperations(UpdateBatch updates, EntityBundle updateBundle, Map beanTempPair, HashMap addressBookLinkablesByTypeUidPair) {
    // Iterate over the create operations and add newly created objects to bundle
    UpdateOp[] createUpdateOperations = updates.getCreateUpdateOps();
    for( int i = 0; i < createUpdateOperations.length; i++ )
    {
      CreateUpdateOp updateOperation = (CreateUpdateOp) createUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      //if the entity name has the reserved prefix 'AB' in front of it, strip the 'AB' so that we can perform a type lookup.
      if( entityTypeName.startsWith( "AB" ))
      {
        entityTypeName = entityTypeName.substring( 2 );
      }
      IEntityType entityType = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName( entityTypeName ) );
      // The key is root type plus UID, so an operation naming a subtype and one naming its root
      // type with the same UID reach the same bean.
      MultiKey typeUidPair = new MultiKey(entityType.getRootType(), objectUId);
      KeyableBean bean = (KeyableBean) updateBundle.newBeanInstance( entityType );
      // don't set the public id--- the caller will
      beanTempPair.put(objectUId, bean);
      addressBookLinkablesByTypeUidPair.put(typeUidPair, bean);
    }
  }

  /**
   * The bean comes from this batch's created or already loaded beans, or else from the database,
   * after which it is added to updateBundle and remembered. An unknown UID or a missing field
   * throws RuntimeException before anything is committed.
   */
  protected void handleFieldChangeOperations(UpdateOp[] fieldChangeUpdateOperations, HashMap addressBookLinkablesByTypeUidPair, EntityBundle updateBundle, ContactUpdateResult updateResult)
  {
    for( int i = 0; i < fieldChangeUpdateOperations.length; i++ )
    {
      FieldChangeUpdateOp updateOperation = (FieldChangeUpdateOp) fieldChangeUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      //if the entity name has the reserved prefix 'AB' in front of it, strip the 'AB' so that we can perform a type lookup.
      if( entityTypeName.startsWith( "AB" ))
      {
        entityTypeName = entityTypeName.substring( 2 );
      }
      IEntityType entityType = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName(entityTypeName) );
      MultiKey typeUidPair = new MultiKey(entityType.getRootType(),objectUId);

      // Find the referenced bean either in our DB or in the bundle
      FieldChangeUpdateOp fieldChangeUpdateOp = (FieldChangeUpdateOp) updateOperation;
      KeyableBean beanToUpdate = (KeyableBean) addressBookLinkablesByTypeUidPair.get(typeUidPair);
      if (beanToUpdate == null) {
        beanToUpdate = findAddressBookLinkableInLocalDB(entityType, objectUId);
        if( beanToUpdate != null )
        {
          //add the bean to the update bundle
          beanToUpdate = (KeyableBean)updateBundle.add( beanToUpdate );
          //track the fact that this AddressBookLinkable has already been loaded from the DB
          addressBookLinkablesByTypeUidPair.put(typeUidPair, beanToUpdate);
        }
        else
        {
          throw new RuntimeException( "Address Book found no bean of type " + entityTypeName + " to update matching " + updateOperation.getObjectUId() );
        }
      }

      // The first Contact touched by a field change becomes the result's contact, and later ones
      // don't replace it.
      if (updateResult.getContact() == null && beanToUpdate instanceof Contact) {
        updateResult.setContact((Contact) beanToUpdate);
      }

      // Set the field if it exists
      String field = fieldChangeUpdateOp.getField();
      if( field == null )
      {
        throw new RuntimeException( "Address Book found no field or abfield set on update" );
      }

      IEntityPropInfoInternal property = (IEntityPropInfoInternal)beanToUpdate.getEntityIntrinsicType().getTypeInfo().getProperty(field);
      if( property != null && !property.isAutogenerated() &&
          !property.getName().equalsIgnoreCase("AddressBookUID") )
      {
        // The literal "null", in any case, sets the field to null.
        String updateValue = fieldChangeUpdateOp.getValue();

        // The literal string "null" resets the field to null
        if ( updateValue != null && updateValue.equalsIgnoreCase( "null" ) )
        {
          updateValue = null;
        }

        Object convertedValue=null;

        if (updateValue == null)
        {
          convertedValue = null;
        }
        else if ( property.isLink() )
        {
          // A link value is the target's UID, looked up by the link type's root type, first among
          // this batch's beans and then in the database.
          String linkUID = updateValue;
          IEntityType linkType = (IEntityType)property.getFeatureType();
          MultiKey linkTypeUidPair = new MultiKey(linkType.getRootType(), linkUID);

          // Find the referenced bean either in our DB or in the bundle
          KeyableBean beanToLink = (KeyableBean)addressBookLinkablesByTypeUidPair.get(linkTypeUidPair);
          if ( beanToLink == null )
          {
            beanToLink = findAddressBookLinkableInLocalDB(linkType, linkUID);
            if (beanToLink == null) {
              throw new RuntimeException( "Address Book found no bean of type " + linkType + " to link matching " + linkUID);
            }
          }
          convertedValue=beanToLink;
        }
        else
        {
          //convert the field value to the appropriate datatype
          convertedValue = InboundFieldValueConverter.convertStringValueToObjectValue(property, updateValue);

        }
        property.getAccessor().setValue( beanToUpdate, convertedValue );
      }
    }
  }

  protected void handleDeleteOperations(UpdateOp[] deleteUpdateOperations, EntityBundle updateBundle)
  {
    for( int i = 0; i < deleteUpdateOperations.length; i++ )
    {
      DeleteUpdateOp updateOperation = (DeleteUpdateOp) deleteUpdateOperations[i];
      String entityTypeName = updateOperation.getEntityTypeName();
      String objectUId = updateOperation.getObjectUId();
      //if the entity name has the reserved prefix 'AB' in front of it, strip the 'AB' so that we can perform a type lookup.
      if( entityTypeName.startsWith( "AB" ))
      {
        entityTypeName = entityTypeName.substring( 2 );
      }
      IEntityType type = (IEntityTypeInternal) (IEntityType)TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName(entityTypeName) );
      // Removals are only staged in updateBundle and take effect with the commit in
      // validateAndCommit.
      KeyableBean beanToDelete = (KeyableBean)PLDependencies.getCoreFinder().baseFindByPublicId( type, objectUId );
      updateBundle.remove( beanToDelete );
    }
  }

  /**
   * Commits the update bundle only when both validators pass. Otherwise the failure is stored on
   * updateResult and nothing from this batch is committed.
   */
  protected void validateAndCommit(EntityBundle updateBundle, Map beanTempPair, Contact contact, ContactUpdateResult updateResult) {
    // If validation fails here, return the conflict list and don't commit anything to the DB.
    if (hasNoValidationErrors(updateBundle, updateResult,new MissingDefinitiveMatchFieldValidator())) {
      // Duplicates are checked only once every definitive match field is set, since the duplicate
      // query compares against each field's value.
      if (hasNoValidationErrors(updateBundle, updateResult,new DuplicateDefinitiveMatchFieldValidator())) {
        updateBundle.commit();
        // This runs only after the commit, because each created bean is reloaded by the ID it got
        // at commit and its committed PublicID is then rewritten.
        rewritePublicIDs(beanTempPair, updateBundle, contact, updateResult);
        // Clears the validation result, so a successful commit reports none.
        updateResult.setContactValidationResult(null);
      }
    }
  }
  
  /**
   * Returns false after storing the result, converted into updateResult's bundle, when any
   * modified contact fails validator.
   */
  private boolean hasNoValidationErrors(EntityBundle updateBundle, ContactUpdateResult updateResult, DefinitiveMatchValidator validator) {
    ValidationResult validationResult = checkDefinitiveMatchFields(updateBundle,validator);
    if (validationResult != null) {
      updateResult.setContactValidationResult(validationResult.convertToSOAP(updateResult.getBundle()));
      return false;
    }
    return true;
  }

  private void rewritePublicIDs(Map beanTempPair, EntityBundle updateBundle, Contact contact, ContactUpdateResult updateResult) {
    // Rewrite the public IDs of the created beans to the AddressBook prefix, committing each in its own bundle
    EntityBundle bundle = new EntityBundleImpl();
    Collection collection = beanTempPair.keySet();
    Iterator iterator = collection.iterator();
    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      // The bean is reloaded in a bundle separate from the already committed update bundle.
      KeyableBean bean = (KeyableBean) bundle.loadBean(((KeyableBean) beanTempPair.get(key)).getId());
      // Each occurrence of "cc:" or "pc:" becomes "ab:", so "cc:42" turns into "ab:42". A PublicID
      // with neither prefix is kept as is.
      String externalID = StringUtils.replace(bean.getPublicID(),CC_PUBLICID_PREFIX,AB_PUBLICID_PREFIX);
      externalID = StringUtils.replace(externalID,PC_PUBLICID_PREFIX,AB_PUBLICID_PREFIX);
      bean.setPublicID(externalID);
      TempToPermEntry tempToPermEntry = (TempToPermEntry) TempToPermEntry.TYPE.newInstance(updateBundle);
      tempToPermEntry.setTempId(key);
      // The entry maps the caller's temporary UID to the ID from getPermID, which by default is
      // the rewritten PublicID.
      tempToPermEntry.setPermId(getPermID(bean,contact));
      updateResult.addToTempToPermEntrys(tempToPermEntry);
      // Each bean is committed in its own bundle, and a fresh bundle is started for the next one.
      bundle.commit();
      bundle = new EntityBundleImpl();
    }
  }

  /**
   * Subclasses can override this. The default ignores contact and returns the bean's current
   * PublicID.
   */
  protected String getPermID(KeyableBean bean, Contact contact) {
    return bean.getPublicID();
  }

  /**
   * Only modified beans that are Contacts are checked, and the first failure is returned without
   * checking the rest. Null means all passed, including when no contact was modified.
   */
  protected ValidationResult checkDefinitiveMatchFields(EntityBundle bundle, DefinitiveMatchValidator validator)
  {
    // Run the validator on every modified contact in the bundle, returning the first failure
    final List modifiedBeans = bundle.getModifiedBeans();
    for ( Iterator iter = modifiedBeans.iterator(); iter.hasNext(); )
    {
      KeyableBean bean = (KeyableBean)iter.next();
      if( bean instanceof Contact )
      {
        ValidationResult validationResult = checkDefinitiveMatchFields( (Contact)bean, validator );
        if (validationResult != null) {
          return validationResult;
        }
      }
    }
    return null;
  }

  protected ValidationResult checkDefinitiveMatchFields( Contact contact, DefinitiveMatchValidator validator)
  {
    ValidationResult validationResult;
    // Branches are tried in this order and the first that fits wins, so a type matching several
    // gets the fields of the earliest.
    if( userContactType().isAssignableFrom(contact.getIntrinsicType())
      )
    {
      // User contacts are identified by employee number alone.
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType[] { userContactType() }, new String[] { "UserContact.EmployeeNumber" } );
    }
    else if( placeType().isAssignableFrom(contact.getIntrinsicType()))
    {
      // Places need both a name and a primary-address postal code, and duplicates are sought among
      // places and legal venues.
      validationResult = validator.validateDefinitiveMatchFields(contact, new IEntityType []{placeType(), legalVenueType()}, new String[] { "Contact.Name", "Contact.PrimaryAddress.PostalCode" } );
    }
    else if( companyType().isAssignableFrom(contact.getIntrinsicType()) || personType().isAssignableFrom(contact.getIntrinsicType()) )
    {
      // Companies and persons match on tax ID, with duplicates sought across both and their vendor
      // subtypes.
      validationResult = validator.validateDefinitiveMatchFields( contact, new IEntityType[]{companyType(), companyVendorType(), personType(), personVendorType()}, new String[]{"Contact.TaxID"} );
    }
    else if( Contact.TYPE.get().isAssignableFrom(contact.getIntrinsicType()))
    {
      // Any other contact matches on name, with an empty subtype list.
      validationResult = validator.validateDefinitiveMatchFields( contact, new IEntityType[] {}, new String[] { "Contact.Name" } );
    } else {
      validationResult = null;
    }
    return validationResult;
  }




  /**
   * Utility methods returning the entity types of the contact subtypes.
   */
  protected final IEntityType personVendorType() { return ContactIntSubtype.TC_PERSONVENDOR.get().getEntityIntrinsicType(); }
  protected final IEntityType companyVendorType() { return ContactIntSubtype.TC_COMPANYVENDOR.get().getEntityIntrinsicType(); }
  protected final IEntityType personType() { return Person.TYPE.get(); }
  protected final IEntityType companyType() { return Company.TYPE.get(); }
  protected final IEntityType legalVenueType() { return ContactIntSubtype.TC_LEGALVENUE.get().getEntityIntrinsicType(); }
  protected final IEntityType placeType() { return ContactIntSubtype.TC_PLACE.get().getEntityIntrinsicType(); }
  protected final IEntityType userContactType() { return ContactIntSubtype.TC_USERCONTACT.get().getEntityIntrinsicType(); }
  /**
   * An unknown name throws IllegalArgumentException rather than returning null.
   */
  protected final IEntityType getExtensionSubtype( String entityName )
  {
    // Check to see if this is an extension subtype
    IEntityType subtype = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid( EntityUtil.getEntityTypeName(entityName) );
    if( subtype == null )
    {
      throw new IllegalArgumentException( "Unknown Contact subtype: " + entityName );
    }
    return subtype;
  }

  /**
   * Checks for any other entities already matching the contact's definitive match fields.
   */
  private class DuplicateDefinitiveMatchFieldValidator implements DefinitiveMatchValidator
  {
    /**
     * The query is rooted at the type of the first bean path, so beanPaths must be non-empty and
     * all paths must share that root. Each path adds an equality condition, so a conflict needs
     * another contact matching every field at once. For example, a place named "Main Office" with
     * postal code 12345 conflicts only with a place or legal venue having both that name and that
     * code.
     */
    public ValidationResult validateDefinitiveMatchFields(final Contact contact, IEntityType[] definitiveMatchTypes, String[] beanPaths)
    {
      // Check the local DB for duplicates of any of the definitive match fields
      QueryImpl query = new QueryImpl( new BeanPath(beanPaths[0]).getRootType() );

      restrictToAB( query );
      // Find anyone else with a definitive match field already set
      if (!contact.getId().isTemporary()) {
        // A temporary ID has no row yet, so only a persisted contact has to exclude itself from
        // the hits.
        query.getPrimaryTableObject().getRestriction().compare( Contact.ID_PROP.get(), Relop.NE_RELOP, contact.getId(), true );
      }

      // We don't want all contacts, just those of the indicated subtypes
      // (e.g., Person and Company restrictions for a TaxID match)
      Collection subtypes = CollectionUtils.collect(Arrays.asList(definitiveMatchTypes), new Transformer()
      {
        public Object transform(Object input)
        {
          return ((IEntityType)input).getSubtypeTypeKey();
        }
      });

      // Limits hits to the subtype keys of definitiveMatchTypes, so a value shared with a contact
      // of another subtype is not a duplicate.
      query.getPrimaryTableObject().getRestriction().compareValueListWithInClause( Contact.SUBTYPE_DYNPROP.get(Contact.TYPE.get()), subtypes.toArray() );

      // Add all combinations of the definitive match fields we collected
      for (int i = 0; i < beanPaths.length; i++) {
        String requiredBeanPath = beanPaths[i];
        BeanPath beanPath = new BeanPath(requiredBeanPath);
        
        // Join along the links of the bean path to reach the leaf property
        TableObject table = query.getPrimaryTableObject();
        BeanPath.Link[] links = beanPath.getLinks();
        // Joins one table per link. For "Contact.PrimaryAddress.PostalCode" this joins the primary
        // address before the postal code is compared.
        for( int j = 0; j < links.length; j++ )
        {
          BeanPath.Link link = links[j];
          table = table.join( ( (IEntityPropertyInfo)link.getLinkProperty() ).asLink() );
        }
        table.getRestriction().compareEquals( beanPath.getQueryableProperty(), beanPath.getLeafFieldValue( contact ), true );
      }

      // Any remaining row is a conflict, and an empty result means valid.
      return query.getProcessor().isEmpty() ? null : constructValidationResult(contact,"A contact already exists with the given contact's match set fields");
    }
  }

  /**
   * Checks that each of the contact's definitive match fields is set.
   */
  private class MissingDefinitiveMatchFieldValidator implements DefinitiveMatchValidator {
    /**
     * Every missing path is collected before reporting, so one message lists them all.
     */
    public ValidationResult validateDefinitiveMatchFields(Contact contact, IEntityType[] definitiveMatchTypes, String[] beanPaths) {
      // Make sure each of the definitive match fields are actually set
      ArrayList missingFields = new ArrayList();

      for( int i = 0; i < beanPaths.length; i++ )
      {
        String requiredBeanPath = beanPaths[i];
        BeanPath beanPath = new BeanPath(requiredBeanPath);
        
        // A path counts as missing when its leaf value is null.
        if( beanPath.getLeafFieldValue(contact) == null ) {
          missingFields.add(beanPath);
        }
      }

      if (!missingFields.isEmpty()) {
        return constructValidationResult(contact,constructMissingDefinitiveMatchFieldsMessage(missingFields));
      }
      return null;
        
    }

    /**
     * For "Contact.PrimaryAddress.PostalCode" the entry reads "PrimaryAddress - PostalCode".
     * Entries are joined by ", " and the message ends with ".".
     */
    private String constructMissingDefinitiveMatchFieldsMessage(Collection missingBeanPaths) {
      StringBuffer buf = new StringBuffer();
      buf.append("The contact is missing one or more of the following: ");
      for (Iterator iter = missingBeanPaths.iterator(); iter.hasNext();) {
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
   * Wraps reason in one load-save level issue attached to the contact's ID.
   */
  private ValidationResult constructValidationResult(Contact contact, String reason) {
    ValidationResult validationResult = new ValidationResult();
    EntityValidation entityValidation = new EntityValidation(contact.getId());
    GeneralValidation generalValidation = new GeneralValidation();
    generalValidation.setLevel(ValidationLevel.TC_LOADSAVE.get());
    generalValidation.setReason(reason);
    entityValidation.addValidationIssue(generalValidation);
    validationResult.addToEntityValidations(entityValidation);
    return validationResult;
  }

  /**
   * Returns a clone of contact, copied into bundle, with its bean graph cloned as well.
   * The AddressBookUID of each bean in the graph is set to its PublicID, and only the
   * related contacts requested by contactRelationshipSpec are included.
   */
  private Contact prepareContactForClient(EntityBundle bundle, Contact contact, ContactRelationshipSpec contactRelationshipSpec)
  {
    // The AddressBookUID edits are made on the contact in this separate bundle, not in bundle.
    EntityBundle temp = new EntityBundleImpl();
    contact = (Contact)temp.add(contact);

    //Initialize the addressbookuids of the contact that you are sending 
    //to the client. 
    BeanGraphTraverser traverser = new BeanGraphTraverser(contact) {
      // Each bean in the graph that has an AddressBookUID property gets its PublicID there. This
      // happens before cloning, so the clones carry it.
      protected void traversed(KeyableBean bean) {
        IEntityPropertyInfo property = (IEntityPropertyInfo) bean.getEntityIntrinsicType().getTypeInfo().getProperty( Contact.ADDRESSBOOKUID_PROP.get().getName() );
        if( property != null )
        {
          property.getAccessor().setValue( bean, bean.getPublicID() );
        }
      }
    };
    traverser.traverse();
    
    // First clone everything except ContactContact, which is handled specially
    Contact resultContact = (Contact) BundleUtil.createNewBeanGraphExcludingTypes(contact, bundle, ContactContact.TYPE.get());

    // Then clone any ContactContacts we want
    ContactContact[] sourceRelatedContacts = contact.getSourceRelatedContacts();
    // Related contacts are cloned without their own relationships, so only one level of
    // relationships is returned.
    for (int i = 0; i < sourceRelatedContacts.length; i++) {
      ContactContact sourceRelatedContact = sourceRelatedContacts[i];
      if ( includeSourceRelationship(sourceRelatedContact.getRelationship(), contactRelationshipSpec) ) {
          // The ContactContact is cloned without its contacts, and both ends are set by hand. Here
          // the prepared contact is the related end.
          ContactContact clonedContactContact = (ContactContact) BundleUtil.createNewBeanGraphExcludingTypes(sourceRelatedContact,bundle,Contact.TYPE.get());
          clonedContactContact.setRelatedContact(resultContact);
          clonedContactContact.setSourceContact((Contact) BundleUtil.createNewBeanGraphExcludingTypes(sourceRelatedContact.getSourceContact(),bundle,ContactContact.TYPE.get()));
      }
    }

    ContactContact[] targetRelatedContacts = contact.getTargetRelatedContacts();
    for (int i = 0; i < targetRelatedContacts.length; i++) {
      ContactContact targetRelatedContact = targetRelatedContacts[i];
      if ( includeTargetRelationship(targetRelatedContact.getRelationship(), contactRelationshipSpec) ) {
          // Here the prepared contact is the source end.
          ContactContact clonedContactContact = (ContactContact) BundleUtil.createNewBeanGraphExcludingTypes(targetRelatedContact,bundle,Contact.TYPE.get());
          clonedContactContact.setSourceContact(resultContact);
          clonedContactContact.setRelatedContact((Contact) BundleUtil.createNewBeanGraphExcludingTypes(targetRelatedContact.getRelatedContact(),bundle,ContactContact.TYPE.get()));
      }
    }

    return resultContact;
  }

  /**
   * A relationship is included only when it is listed in the spec, so an empty spec includes none.
   */
  private boolean includeTargetRelationship(ContactRel relationship, ContactRelationshipSpec contactRelationshipSpec) {
    return Arrays.asList(contactRelationshipSpec.getTargetContactRels()).contains(relationship);
  }

  private boolean includeSourceRelationship(ContactRel relationship, ContactRelationshipSpec contactRelationshipSpec) {
    return Arrays.asList( contactRelationshipSpec.getSourceContactRels() ).contains( relationship );
  }


  /**
   * Restricts a query so that it only matches AddressBook contacts (i.e., those whose PublicIDs
   * start with "ab:", "test_pp:" or "test_pc:").
   */
  protected void restrictToAB( Query query )
  {
    Restriction restriction = query.getPrimaryTableObject().getRestriction();
    // The three OR restrictions accept PublicIDs starting with "ab:", "test_pp:" or "test_pc:".
    // Contacts with "cc:" or "pc:" IDs are excluded, so created beans are found by later searches
    // only after their rewrite to "ab:".
    restriction.createOrRestriction().compareStartsWith( Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), AB_PUBLICID_PREFIX, false, false );
    restriction.createOrRestriction().compareStartsWith( Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), PC_POLICYPERSONID_PREFIX, false, false );
    restriction.createOrRestriction().compareStartsWith( Contact.PUBLICID_DYNPROP.get(Contact.TYPE.get()), PC_POLICYCOMPANYID_PREFIX, false, false );
  }

  protected Contact findContactInLocalDB(String addressBookId)
  {
    return (Contact) PLDependencies.getCoreFinder().baseFindByPublicId(Contact.TYPE.get(), addressBookId );
  }

  /**
   * Lookup the AddressBookLinkable in the local database.
   */
  private KeyableBean findAddressBookLinkableInLocalDB( IEntityType addressBookLinkableType, String addressBookId )
  {
    return (KeyableBean) PLDependencies.getCoreFinder().baseFindByPublicId( addressBookLinkableType, addressBookId );
  }

  /**
   * Returns contact unchanged, and no relationships are loaded here.
   */
  public Contact retrieveRelatedContacts( Contact contact,
                                          ContactRelationshipSpec contactRelationshipSpec)
    throws RemoteException
  {
    return contact;
  }

  //  Helper methods ---------------------------------------------------------------------------------------------------

  /**
   * Returns the {@link Runlevel} that the adapter requires.
   *
   * @return {@link Runlevel#MULTIUSER}.
   */
  public Runlevel getRequiredRunlevel()
  {
    return Runlevel.MULTIUSER;
  }

  /**
   * Given a ContactSearchCriteria, this method is used to determine whether the criteria is good enough
   * for the adapter to proceed with the search.
   *
   * @param searchCriteria search criteria to check.
   * @throws TooLooseContactSearchCriteriaException if the criteria are too loose to search on.
   */
  private void validateSearchCriteria(ContactSearchCriteriaBase searchCriteria )
  {
    // A null subtype throws IllegalStateException instead of being reported as too loose.
    ContactIntSubtype contactSubtype = searchCriteria.getContactSubtype();
    if( contactSubtype == null )
    {
      throw new IllegalStateException( "ContactSearchCriteria" + ".Subtype is null.  Cannot perform search." );
    }

    // can't do proximity criteria without geocoding
    if ( searchCriteria.getProximitySearchParameters() != null &&
      searchCriteria.getProximitySearchParameters().isSearchValid() )
    {
      throw new IllegalStateException( PLDisplayKeys.Java_AddressBook_Error_Geocode_ABDemoAdapterNotAllowed.localize() );
    }


    // Without a keyword, require a first name, a tax id, or a city and state or postal code
    if ( searchCriteria.getKeyword() == null )
    {
      // Without a keyword the search needs a first name, a tax ID, or an address giving either
      // both city and state or a postal code. An address with a city but no state and no postal
      // code is still too loose, and so is one with only a state.
      if (searchCriteria.getFirstName() == null &&
        searchCriteria.getTaxID() == null &&
        (
          searchCriteria.getAddress() == null ||
            (searchCriteria.getAddress().getCity() == null || searchCriteria.getAddress().getState() == null) &&
            searchCriteria.getAddress().getPostalCode() == null ) )
      {
        throw new TooLooseContactSearchCriteriaException( contactSubtype );      
      }
    }
  }
}
