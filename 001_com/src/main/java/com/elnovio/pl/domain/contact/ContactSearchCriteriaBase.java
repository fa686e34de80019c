package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.gen.ContactSearchCriteriaBaseStubI;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.contact.ExternalContactSource;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

/**
 * Criteria for one contact search, local or external, optionally by proximity. Each Scriptable
 * modifier sets which Gosu contexts can see that member; HIDDEN keeps it Java-only.
 */
@PublishInGosu
public interface ContactSearchCriteriaBase extends ContactSearchCriteriaBaseStubI, CommonContactSearchCriteria
{
  /**
   * This is a convenience method to add a {@link Contact} subtype to the
   * list of contact subtype criteria. For example, a Person search
   * will call addCriteria(new Person()) After this method has been
   * called, the isSearchFor() method can be used to determine whether this
   * contact entity matches the criteria.
   */
  public void addCriteria(TableObject exampleContact);

  /**
   * UI-only, like the other members that drive the search from pages.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public IEntityType getContactIntrinsicType();

  /**
   * Returns true, if this is a search against an external system.
   * If external search is done the external source is provided through 
   * {@link ContactSearchCriteriaBase#getExternalContactSource()}
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isExternalSearch();

 /**
  * Get the external source which we are searching
  */
 @Scriptable(ScriptabilityModifier.UI)
 public ExternalContactSource getExternalContactSource();

  /**
   * Takes an IType, like isSearchFor, so both can be asked about the same entity type.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public ContactIntSubtype[] getAvailableSubtypes(IType entityIntrinsicType);

  /**
   * Returns whether the entity of the given type matches this contact
   * search.
   * <p>
   * For example, if a search is issued which searches only for companies, all
   * other entities return false when isSearchFor( Contact# ) is called.
   *
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean isSearchFor(IType entityIntrinsicType);

  /**
   * Performs the search and returns its results.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public IQueryBeanResult performSearch(BundleProvider bundleProvider);

  /**
   *  property getter for isProximitySearch
   *
   *  @return <code>true</code> if this is a proximity search, and
   *          <code>false</code> if this is a normal search
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isProximitySearch();

  /**
   * Creates a proximity search center address that the user can
   * populate.
   *
   * @return an empty proximity search center address
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public AddressBase createProximitySearchCenter();

  /**
   * Creates a proximity search center address that is a copy of the specified
   * address.  If the specified address is null, returns a normal
   * (empty) proximity search center address.
   *
   * @param add the caller-supplied address, or null
   * @return a new proximity search center address with the same data as the
   *         specified address (or a normal, empty proximity search center address
   *         if the specified address is null)
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public AddressBase createProximitySearchCenter(AddressBase add);

  /**
   *  creates an new empty proximity search parameter object
   *
   *  @return a new, empty and proximity search parameter object
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public ProximitySearchParameters createProximitySearchParams();


  /**
   *  creates an initialized ProximitySearchParameter, and flags
   *  to the user interface that the next search should be a
   *  proximity search
   *
   *  @param center the location at which to begin
   *  @param enable true to enable proximity searching
   *  @param distance the distance to search
   *  @param units the units for the distance
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public ProximitySearchParameters setupProximitySearch( AddressBase center, Boolean enable, Integer distance, UnitOfDistance units );


  /**
   *  creates an initialized ProximitySearchParameter, and flags
   *  to the user interface that the next search should be a
   *  proximity search.
   *
   *  @param enable true to enable proximity searching
   *  @param distance the distance to search
   *  @param units the units for the distance
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public ProximitySearchParameters createProximitySearchParams( Boolean enable, Integer distance, UnitOfDistance units );

  /**
   * Same as the three-argument form minus the unit; which unit applies is up to the
   * implementation.
   */
  @Scriptable(ScriptabilityModifier.RULES)
  public ProximitySearchParameters createProximitySearchParams( Boolean enable, Integer distance );

  /**
   * Is this search valid?
   */
  public boolean validate();
  
  /**
   * Address fields are visible in every Gosu context.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCity();
  
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setCity(String city);

  @Scriptable(ScriptabilityModifier.ALL)
  public State getState();
  
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setState(State state);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getPostalCode();

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void setPostalCode(String postalCode);
  
  /**
   * Not Scriptable but useful.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isSet();

}
