/*
 * Static entry points that let Gosu scripts build proximity search criteria, run them and
 * interpret geocode results. Each setup method creates a fresh EntityBundleImpl and instantiates
 * user or contact search criteria in it. It then passes the center, the distance-or-count flag,
 * the number and the unit to the contact criteria's setupProximitySearch. Overloads without a unit
 * fill in GeocodeUtils' default, and overloads that take a string subtype resolve it to a typekey
 * first. The result methods pass the criteria to the user or contact finder from PLDependencies
 * and page the query result by start row and count. The remaining helpers wrap typekey lookups,
 * status categorisation and GeocodeUtils settings.
 */
package gw.api.geocode;

import com.google.common.collect.Iterators;
import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserFinder;
import com.elnovio.pl.domain.community.UserSearchCriteriaBase;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.ProximitySearchStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;

@PublishInGosu
public class GeocodeScriptHelper {
      
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserSearchCriteriaBase setupUserProximitySearch(final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number) {
        return setupUserProximitySearch(searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
    }
    
    /**
     * User criteria carry their own contact criteria, so the proximity setup is applied to that
     * nested contact object and the outer user criteria are returned.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserSearchCriteriaBase setupUserProximitySearch(final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number, final UnitOfDistance unitOfDistance) {
        EntityBundle entityBundle = new EntityBundleImpl();
        UserSearchCriteriaBase usc = UserSearchCriteriaBase.TYPE.newInstance(entityBundle);
        ContactSearchCriteriaBase csc = usc.getContact();
        csc.setupProximitySearch(searchCenter, isDistanceBased, number, unitOfDistance);
        return usc;
    }
    
    @Scriptable(ScriptabilityModifier.ALL)
    public static ContactSearchCriteriaBase setupContactCenterProximitySearch(final String subtypeCode, final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number) {
        return setupContactCenterProximitySearch(ContactIntSubtype.getTypeKey(subtypeCode), searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public static ContactSearchCriteriaBase setupContactCenterProximitySearch(final ContactIntSubtype subtype, final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number) {
        return setupContactCenterProximitySearch(subtype, searchCenter, isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
    }
    
    /**
     * The subtype is set on the same criteria object before setupProximitySearch, so the search
     * covers only that contact subtype.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static ContactSearchCriteriaBase setupContactCenterProximitySearch(final ContactIntSubtype subtype, final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number, final UnitOfDistance unitOfDistance) {
        EntityBundle entityBundle = new EntityBundleImpl();
        ContactSearchCriteriaBase csc = ContactSearchCriteriaBase.TYPE.newInstance(entityBundle);
        csc.setContactSubtype(subtype);
        csc.setupProximitySearch(searchCenter, isDistanceBased, number, unitOfDistance);
        return csc;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public static ContactSearchCriteriaBase setupContactCenterProximitySearch(final String subtypeCode, final AddressBase searchCenter, final Boolean isDistanceBased, final Integer number, final UnitOfDistance unitOfDistance) {
        return setupContactCenterProximitySearch(ContactIntSubtype.getTypeKey(subtypeCode), searchCenter, isDistanceBased, number, unitOfDistance);
    }
      
    /**
     * Null yields null. Otherwise geocodeSynchronouslyIfNecessary on the address decides whether
     * to geocode and what to return.
     */
    @Scriptable(ScriptabilityModifier.ALL)    
    public static AddressBase geocode(final AddressBase address) {
        
    	if (address == null) {
    		return null;
    	}
    	
        return address.geocodeSynchronouslyIfNecessary();
    }
    
    /**
     * Returns the count reported by the address-book query, which is run against a new bundle.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static Integer getNumResultsFromContactCenter(final ContactSearchCriteriaBase criteria) {
        ContactFinder contactFinder = PLDependencies.getContactFinder();
        IQueryBeanResult inAddressBook = contactFinder.findInAddressBook(criteria, new EntityBundleImpl());
        int numResults = inAddressBook.getCount();
        return StaticInt.get(numResults);
    }
    
    /**
     * Start row 0 and a count of -1 mean every match from the first row onward.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserBase[] getResultsFromUsers(final UserSearchCriteriaBase usc) {
        return getResultsFromUsers(usc, StaticInt.get(0), StaticInt.get(-1));
    }
        
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserBase[] getResultsFromUsers(final UserSearchCriteriaBase usc, final Integer numResultsToReturn) {
        return getResultsFromUsers(usc, StaticInt.get(0), numResultsToReturn);
    }

    /**
     * A non-negative count does two things: it sets a chunking processor of that size and it caps
     * the iterator. So startRow 10 with count 5 yields at most rows 10 to 14, and count 0 yields
     * an empty array. A negative count returns every row from startRow. The array is created
     * through UserBase's type metadata, so its element type matches the entity type.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserBase[] getResultsFromUsers(final UserSearchCriteriaBase usc, final Integer startRow, final Integer numResultsToReturn) {
        UserFinder userFinder = PLDependencies.getUserFinder();
        IQueryBeanResult uqp = userFinder.findByProximity(usc);
        
        Iterator iterator;
        if(numResultsToReturn >= 0) {
            uqp.setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
            iterator = Iterators.limit(uqp.iterator(startRow), numResultsToReturn);
        } else {
            iterator = uqp.iterator(startRow);
        }

        List list = IteratorUtils.toList(iterator);
        return (UserBase[])((UserBase[])list.toArray((UserBase[])UserBase.TYPE.get().makeArrayInstance(list.size())));
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public static Contact[] getResultsFromContactCenter(final ContactSearchCriteriaBase criteria) {
        return getResultsFromContactCenter(criteria, new Integer(0), new Integer(-1));
    }
        
    @Scriptable(ScriptabilityModifier.ALL)
    public static Contact[] getResultsFromContactCenter(final ContactSearchCriteriaBase criteria, final Integer numResultsToReturn) {
        return getResultsFromContactCenter(criteria, new Integer(0), numResultsToReturn);
    }

    /**
     * Uses the same paging rule as getResultsFromUsers: count 5 from startRow 0 gives at most five
     * contacts, and a negative count gives every contact from startRow. The limited branch builds
     * the array directly from the iterator, while the unlimited branch collects the rows into a
     * list first.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static Contact[] getResultsFromContactCenter(final ContactSearchCriteriaBase criteria, final Integer startRow, final Integer numResultsToReturn) {
        ContactFinder contactFinder = PLDependencies.getContactFinder();
        IQueryBeanResult<?> inAddressBook = contactFinder.findInAddressBook(criteria, new EntityBundleImpl());
        if(numResultsToReturn >= 0) {
            inAddressBook.setChunkingProcessor(new ResultSetChunkingProcessor(numResultsToReturn));
            Iterator iterator = Iterators.limit(inAddressBook.iterator(startRow), numResultsToReturn);
            Contact[] resultArray = (Contact[])Iterators.toArray(iterator, Contact.class);
            return resultArray;
        }

        Iterator iterator = inAddressBook.iterator(startRow);
        List list = IteratorUtils.toList(iterator);
        Contact[] resultArray = (Contact[])((Contact[]) list.toArray(new Contact[list.size()]));
    
        return resultArray;
    }
    
    /**
     * Returns whatever State.getTypeKey gives for the typekey, with no further checks.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static State getState(final String typekey) {
        State state = State.getTypeKey(typekey);
        return state;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public static UnitOfDistance getUnitOfDistance(final String typekey) {
        UnitOfDistance unitOfDistance = UnitOfDistance.getTypeKey(typekey);
        return unitOfDistance;
    }
    
    /**
     * Exact, street, city and postal-code matches are searchable, and never-geocoded addresses are
     * not yet searchable. Every other status is treated as failed. Each comparison calls equals on
     * the typecode, so a null status also yields failed.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static ProximitySearchStatus categorizeGeocodeStatus( GeocodeStatus status ){
     
    	if (GeocodeStatus.TC_EXACT.get().equals(status)) {
    		return ProximitySearchStatus.TC_SEARCHABLE.get();
    	}

    	if (GeocodeStatus.TC_STREET.get().equals(status)) {
    		return ProximitySearchStatus.TC_SEARCHABLE.get();
    	}

    	if (GeocodeStatus.TC_CITY.get().equals(status)) {
    		return ProximitySearchStatus.TC_SEARCHABLE.get();
    	}

    	if (GeocodeStatus.TC_POSTALCODE.get().equals(status)) {
            return ProximitySearchStatus.TC_SEARCHABLE.get();
        }

        if (GeocodeStatus.TC_NONE.get().equals(status)) {
            return ProximitySearchStatus.TC_NOTYETSEARCHABLE.get();
        }
        
        return ProximitySearchStatus.TC_FAILED.get();
        
    }

    /**
     * Builds a new bean graph from the address-book contact in the bundle supplied by context,
     * then casts the root to Contact.
     */
    @Scriptable(ScriptabilityModifier.RULES)
    public static Contact makeLocalContact(Contact addressBookContact, BundleProvider context) {
        return (Contact) BundleUtil.createNewBeanGraph(addressBookContact, context.getBundle());
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public static Boolean isGeocodePluginEnabled() {
    	return GeocodeUtils.isPluginEnabled();
    }
    
    /**
     * Null maps to an empty string rather than null, so callers can use the result directly in
     * text.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static String geocodeableToString(AddressBase center) {
        if (center == null) {
            return "";
        } else {
            return center.getStandardizedString();
        }
    }

    /**
     * This is the same default that the setup overloads without a unit apply, and that
     * AbstractGeocodePlugin uses when directions are requested without a unit.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static UnitOfDistance getDefaultUnitOfDistance() {
    	return GeocodeUtils.getDefaultUnitOfDistance();
    }
    
}
