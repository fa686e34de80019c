/*
 * Keeps up to 30 DrivingDirections per instance in an LRU map, keyed by the standardized origin
 * and destination strings. Every lookup goes through the five-argument getDirections. It returns a
 * cached entry if one exists; otherwise, unless cachedOnly is set, it asks
 * ProximitySearchQueryUtils.populateDrivingInfo and caches any non-null result. The
 * getSelectedDirections overloads fill the cache from the search criteria's proximity center to
 * each contact's or user's primary address, and results are read back later through getCached. A
 * failure for one entry is logged and the loop goes on, with a single UserDisplayableException
 * thrown after every entry has been tried.
 */
package gw.api.contact;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryUtils;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.geocode.GeocodeUtils;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Map;

import org.apache.commons.collections.map.LRUMap;

@PublishInGosu
public class DrivingDirectionsCache {
   
   /**
    * Commons LRUMap evicts the least recently used entry once 30 are held, and it is not
    * synchronized.
    */
   private Map _drivingDirectionsCache = new LRUMap( 30 );

   @Scriptable(ScriptabilityModifier.ALL)
   public boolean haveCached( AddressBase origin, AddressBase destination ) {

      return getCached( origin, destination ) != null;

   }

   @Scriptable(ScriptabilityModifier.ALL)
   public DrivingDirections getCached( AddressBase origin, AddressBase destination ) {

       // cachedOnly is true and no bundle provider is passed, so this never triggers a lookup. The
       // key ignores the unit, so a hit returns the directions in whatever unit they were first
       // computed in.
       return  getDirections(origin, destination, true, null);
      
   }

   /**
    * Wraps the different methods to get the driving directions.
    */
   @Scriptable(ScriptabilityModifier.ALL)
   public DrivingDirections getDirections( AddressBase origin, AddressBase destination, BundleProvider bundleProvider) {

      return getDirections(origin, destination, false, GeocodeUtils.getDefaultUnitOfDistance(), bundleProvider);

   }

   /**
    * User Interface method.
    *
    * Wraps the different methods to get the driving directions.
    */
   @Scriptable(ScriptabilityModifier.UI)
   public DrivingDirections getDirections( AddressBase origin, AddressBase destination, boolean cachedOnly, BundleProvider bundleProvider) {
      
      return getDirections(origin, destination, cachedOnly, GeocodeUtils.getDefaultUnitOfDistance(), bundleProvider);
   }

   /**
    * User Interface method.
    *
    * Wraps the different methods to get the driving directions.
    */
   @Scriptable(ScriptabilityModifier.UI)
   public DrivingDirections getDirections( AddressBase origin, AddressBase destination, boolean cachedOnly, UnitOfDistance unit, BundleProvider bundleProvider){

      DrivingDirections dd = null;
      
      // Arguments are passed as (destination, origin) to match mergeAddresses' parameter order.
      // The key keeps direction, so A→B and B→A are cached separately.
      String dirKey=  mergeAddresses( destination, origin );
      if ( _drivingDirectionsCache.containsKey( dirKey )){
         //get the one from the cache
         dd = (DrivingDirections)_drivingDirectionsCache.get( dirKey );
         
      } else {
         // if we want to get only the cached one then return null.  We exit here.
         if( cachedOnly )
            return dd;

         // Get the driving directions
         origin.getStandardizedString();
         dd = ProximitySearchQueryUtils.populateDrivingInfo(origin, destination, unit, bundleProvider);

         // A null result is not cached, so a later call tries the lookup again.
         if (dd==null){
            return dd;//something went wrong and we returned nothing.  We should avoid populating the hash.
         } else {   //store to the hash
            _drivingDirectionsCache.put( dirKey, dd);
            
         }
      }

      return dd;

   }


 
   /**
    * Common Methods dealing with common contacts
    *
    * Gets driving directions using the default unit of distance
    */
   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( com.elnovio.pl.domain.contact.CommonContact[] contacts, CommonContactSearchCriteria csc ) {
      getSelectedDirections( contacts, csc, GeocodeUtils.getDefaultUnitOfDistance() );
   }
   
   /**
    * Gets driving directions with a uom.
    */
   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( com.elnovio.pl.domain.contact.CommonContact[] contacts, CommonContactSearchCriteria csc, UnitOfDistance uod ) {

      // Without a proximity center nothing is computed and no exception is thrown.
      if (csc.getProximitySearchCenter() == null)
         return;

      boolean failure = false;
      for (int i = 0; i < contacts.length; i++) {
         com.elnovio.pl.domain.contact.CommonContact c = (com.elnovio.pl.domain.contact.CommonContact) contacts[i];
         
          try {
            // The search criteria object is passed as the BundleProvider. The result is not kept
            // here; it only lands in the cache.
            getDirections( csc.getProximitySearchCenter(), c.getPrimaryCommonAddress(), false, uod, csc);
          } catch (Exception e) {
            PLLoggerCategory.GEODATA.warn(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize(), e);
            failure = true;
          }
      }
      
      if (failure) {
        // One exception covers all failed entries, and it is thrown only after every contact has
        // been tried, so successful lookups stay cached.
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize());
      }
      
   } 

   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( GroupUser[] gUsers, CommonContactSearchCriteria csc ) {
      getSelectedDirections(gUsers, csc, GeocodeUtils.getDefaultUnitOfDistance());
   }

   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( GroupUser[] gUsers, CommonContactSearchCriteria csc, UnitOfDistance uod ) {
      if ( csc.getProximitySearchCenter() == null)
         return;

      boolean failure = false;
      for (int i = 0; i < gUsers.length; i++) {
         // A group user's contact is reached through its user.
         CommonContact c = gUsers[i].getUser().getContact();
         try {
            // Same per-entry handling as the CommonContact overload: log, continue, and flag the
            // failure.
            getDirections( csc.getProximitySearchCenter(), c.getPrimaryCommonAddress(), false, uod, csc );
         } catch (Exception e) {
            PLLoggerCategory.GEODATA.warn(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize(), e);
            failure = true;
         }
      }

      if (failure) {
         throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize());
      }
      
   }
   
   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( UserBase[] users, CommonContactSearchCriteria csc ) {
      getSelectedDirections(users, csc, GeocodeUtils.getDefaultUnitOfDistance());
   }



   @Scriptable(ScriptabilityModifier.UI)
   public void getSelectedDirections( UserBase[] users, CommonContactSearchCriteria csc, UnitOfDistance uod ) {
      if ( csc.getProximitySearchCenter() == null)
         return;

      boolean failure = false;
      for (int i = 0; i < users.length; i++) {
         // Each user's own contact supplies the destination address.
         CommonContact c = users[i].getContact();
         try {
            getDirections(csc.getProximitySearchCenter(), c.getPrimaryCommonAddress(), false, uod, csc );
         } catch (Exception e) {
            PLLoggerCategory.GEODATA.warn(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize(), e);
            failure = true;
         }
      }

      if (failure) {
         throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadDirections.localize());
      }

   }

   @Scriptable(ScriptabilityModifier.UI)
   public boolean isEmpty() {
      // True until the first successful non-cached lookup stores an entry.
      return _drivingDirectionsCache.isEmpty();
   }
   

   /**
    * Builds a key such as "from:<origin> / to:<destination>" from the standardized strings, so
    * addresses that standardize to the same text share one entry.
    */
   private static String mergeAddresses(AddressBase destination, AddressBase origin ) {
   String originString = origin.getStandardizedString();
   String destinationString = destination.getStandardizedString();
   return new StringBuffer( "from:" ).append( originString )
                .append( " / to:" ).append( destinationString )
                .toString() ;
   }

}
