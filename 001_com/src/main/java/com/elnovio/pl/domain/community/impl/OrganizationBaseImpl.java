/*
 * Implements an organization in the community model. Each organization owns a root group, created
 * in initNew and removed with it, and a set of zone-admin entries keyed by zone code. The
 * master-admin flag stands for "all zones": turning it on drops every entry, and adding an entry
 * turns it off. The zone string and array setters reconcile the entries against a wanted set of
 * codes through setZonesFromCodes. The visibility methods build Zone queries from these entries.
 * Removal and isSafeToDelete share one reference check that throws when the organization is the
 * carrier or still has users.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationZoneAdmin;
import com.elnovio.pl.domain.community.gen.OrganizationBaseStub;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.CarrierOrganizationException;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.util.CollectionUtil;

import gw.api.database.IQueryBeanResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This represents an Organization in the Community Model.
 *
 */
@SuppressWarnings( {"UnusedDeclaration"} )
public abstract class OrganizationBaseImpl extends OrganizationBaseStub implements OrganizationBase, RemoveCallback
{
  // Separator used both to join codes in getZonesString and to split them in setZonesString, so a
  // stored string such as "A, B" round-trips to the codes A and B.
  static final String STRING_LIST_DELIMITER = ", ";
  // Returned by getZonesString in place of a code list when the organization is master admin.
  static final String ALL_ZONES_KEYWORD = "ALL";

  /**
   * Creates the root group of a new organization.
   */
  @Override
  public void initNew()
  {
    // The root group is created in the organization's own bundle, so both are committed together.
    // It has no parent, the default security zone and the root group type, and it points back at
    // this organization.
    GroupBase rootGroup = GroupBase.TYPE.newInstance( getBundle() );
    rootGroup.setParent( null );
    SecurityZone zone = PLDependencies.getSecurityZoneFinder().findDefaultSecurityZone();
    rootGroup.setSecurityZone( zone );
    rootGroup.setGroupType( GroupType.TC_ROOT.get() );
    rootGroup.setOrganization( this );
    setRootGroup( rootGroup );
  }

  // Sets the name on the organization and on its root group so the two stay equal. It needs the
  // root group that initNew created.
  @Override
  public void setNameAndRootGroupName(String value) {
    super.setName(value);
    getRootGroup().setName(value);
  }

  // The root group is removed first, then the organization itself, both from the same bundle.
  @Override
  public void remove() {
    getBundle().remove( getRootGroup() );
    getBundle().remove( this );
  }

  // Removal callback: the reference check throws, and so aborts the removal, if the organization
  // is the carrier or still has users.
  @Override
  public void beforeRemove() {
    checkForReferencesBeforeRemove();
  }

  /**
   * Returns true if this object can be safely deleted.
   *
   * @see OrganizationBase#isSafeToDelete() 
   */
  @Override
  public boolean isSafeToDelete()
  {
    // Runs the reference checks of both the organization and its root group. Any RuntimeException
    // they throw is turned into false instead of being propagated.
    try
    {
      checkForReferencesBeforeRemove();
      getRootGroup().checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e)
    {
      return false;
    }
  }

  @Override
  public boolean isTemporary() {
    // Reports whether the entity id is still marked temporary.
    return getId().isTemporary();
  }

  // The new entry gets only the zone code from the given zone. Adding the entry before clearing
  // the master-admin flag is safe, because setMasterAdmin(false) removes nothing; only a true
  // value clears the entries.
  public void addToAdminZone( Zone element )
  {
    OrganizationZoneAdmin newZone = OrganizationZoneAdmin.TYPE.newInstance( this.getBundle() );
    newZone.setOrganization( this );
    newZone.setZoneCode( element.getCode() );

    super.addToZonesToAdmin( newZone );

    if ( isMasterAdmin() )
    {
      setMasterAdmin( false );
    }
  }

  // The value is unboxed, so it must not be null. When it is true, every admin entry is removed,
  // because master admin already covers all zones. A false value leaves the entries as they are.
  @Override
  public void setMasterAdmin( final Boolean value )
  {
    super.setMasterAdmin( value );

    if ( value )
    {
      for ( OrganizationZoneAdmin oza : getZonesToAdmin() )
      {
        removeFromZonesToAdmin( oza );
      }
    }
  }

  // For a non-master organization with entries C and A, this returns "A, C", because getZonesArray
  // sorts the codes.
  public String getZonesString()
  {
    if ( isMasterAdmin() )
    {
      return ALL_ZONES_KEYWORD;
    }
    else
    {
      return StringUtils.join( getZonesArray(), STRING_LIST_DELIMITER );
    }
  }

  public void setZonesString(String zonesString)
  {
    // The empty-string check matters because "".split(", ") yields one empty code. With the check,
    // an empty string maps to an empty set, which removes every admin entry. The value must not be
    // null.
    String[] zoneCodes = zonesString.length() == 0 ? new String[0] : zonesString.split( STRING_LIST_DELIMITER );
    setZonesFromCodes(CollectionUtil.newHashSet(zoneCodes));
  }

  // Copies the entry codes into a new array and sorts it, so ["C", "A"] becomes ["A", "C"].
  public String[] getZonesArray()
  {
    OrganizationZoneAdmin[] adminZones = getZonesToAdmin();
    String[] zoneCodes = new String[adminZones.length];
    for (int i = 0; i < adminZones.length; i++)
    {
      zoneCodes[i] = adminZones[i].getZoneCode();
    }
    Arrays.sort(zoneCodes);
    return zoneCodes;
  }

  // Duplicate codes in the array collapse in the set, so each code gets at most one entry.
  public void setZonesArray(String[] zoneCodes) {
    setZonesFromCodes(CollectionUtil.newHashSet(zoneCodes));
  }

  // Returns the codes of zones of the given type, across all countries, that no non-master-admin
  // organization administers, this one included. For example, with zones A, B and C, and another
  // organization holding B, the result is [A, C].
  public String[] getZoneRange( ZoneType zoneType )
  {
    IQueryBeanResult qp = Zone.finder.findZonesInAllCountries(zoneType, null);
    List<Zone> zonesList = new ArrayList<Zone>();
    Iterator i = qp.iterator();
    while( i.hasNext() )
    {
      zonesList.add( (Zone) i.next() );
    }
    Zone[] zones  = zonesList.toArray(new Zone[0]);

    // Collect the zone codes already administered by non-master-admin organizations
    Set<String> usedZones = new HashSet<String>();
    // Master-admin organizations hold no entries of their own, so only non-master ones add codes
    // to the used set.
    Iterator results = PLDependencies.getOrganizationFinder().findAllOrganizations().iterator();
    while ( results.hasNext() )
    {
      OrganizationBase ob = (OrganizationBase)results.next();
      if ( !ob.isMasterAdmin() )
      {
        String[] zoneCodes = ob.getZonesArray();
        for ( String i1 : zoneCodes )
        {
          usedZones.add( i1 );
        }
      }
    }

    List<String> zoneCodes = new ArrayList<String>();
    for ( Zone zone : zones )
    {
      if ( !usedZones.contains( zone.getCode() ) )
      {
        zoneCodes.add( zone.getCode() );
      }
    }
    return zoneCodes.toArray( new String[0] );
  }

  /**
   * Returns a list of all zones visible to this organization
   * 
   * @gw.address.local
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Query findVisibleZoneIds()
  {
    // A master admin gets a Zone query with no restriction, meaning every zone; everyone else gets
    // the entry-based query for all zone types.
    if( isMasterAdmin() )
    {
      return new QueryImpl( Zone.TYPE.get() );
    }

    return findVisibleZones( null );
  }

  /**
   * Returns a list of zones visible to this organization
   *
   * @gw.address.local
   * @param zoneType the zone type the search, pass null for all types
   * @return the query of zones visible
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public Query findVisibleZones( ZoneType zoneType )
  {
    // Entries of the country zone type are collected as country values; every other entry is
    // resolved to a Zone id through the finder, and entries with no matching zone are dropped. The
    // resulting restriction covers the whole country for country entries, plus each assigned zone,
    // plus the zones linked from an assigned zone.
    QueryImpl query = new QueryImpl( Zone.TYPE.get() );
    List assignedByCountry = new ArrayList();
    List assignedByZone = new ArrayList();

    for( OrganizationZoneAdmin oza : getZonesToAdmin() )
    {
      if( ZoneType.TC_COUNTRY.get().equals( oza.getZoneType() ) )
      {
        assignedByCountry.add( oza.getCountry() );
      }
      else
      {
        Zone zone = Zone.finder.findZone( oza.getCountry(), oza.getZoneType(), oza.getZoneCode() );
        if( zone != null )
          assignedByZone.add( zone.getID() );
      }
    }

    Restriction zoneRestr =
      query.getPrimaryTableObject().getRestriction();
    
    // If there are only country entries, the country IN clause goes straight onto the restriction.
    // If zone ids exist too, it is placed in an OR restriction alongside the id clauses.
    if( !assignedByCountry.isEmpty() )
    {
      if( !assignedByZone.isEmpty() )
      {
        zoneRestr.createOrRestriction().
          compareValueListWithInClause( Zone.COUNTRY_PROP.get(), assignedByCountry.toArray() );
      }
      else
      {
        zoneRestr.compareValueListWithInClause( Zone.COUNTRY_PROP.get(), assignedByCountry.toArray() );

      }
    }
    // Adds two OR branches: the assigned zone ids themselves, and any zone that appears as ZONE2
    // of a ZoneLink whose ZONE1 is an assigned zone.
    if( !assignedByZone.isEmpty() )
    {
      zoneRestr.createOrRestriction().compareValueListWithInClause( Zone.ID_PROP.get(), assignedByZone.toArray() );

      final QueryImpl linkQuery = new QueryImpl( ZoneLink.TYPE.get() );
      linkQuery.getPrimaryTableObject().getRestriction().
          compareValueListWithInClause( ZoneLink.ZONE1_PROP.get(), assignedByZone.toArray() );

      zoneRestr.createOrRestriction()
              .joinQueryAsSubselect( Zone.ID_PROP.get(), ZoneLink.ZONE2_PROP.get(), linkQuery );
    }

    // The type filter goes on the main restriction, on top of the visibility branches. When the
    // organization has no entries at all, no visibility restriction is added and only this filter
    // applies.
    if( zoneType != null )
    {
      query.getPrimaryTableObject().getRestriction().compareEquals( Zone.ZONETYPE_PROP.get(), zoneType, true );
    }

    return query;
  }

  /**
   * Returns true if the country/zone is visible to this organization
   *
   * @gw.address.local
   * @param country     The country of the zone
   * @param zoneType    The zone type of the zone
   * @param zoneCode    The code of the zone
   * @return            True if the zone is visible to this organization
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isZoneVisible(Country country, ZoneType zoneType, String zoneCode)
  {
    // Builds a query for the single zone with this exact country and type and a case-insensitive
    // code match, and intersects it with the visible zones of that type. The zone is visible
    // exactly when the intersection is not empty.
    Query q = findVisibleZones(zoneType);

    Query q2 = new QueryImpl( Zone.TYPE.get() );
    q2.getPrimaryTableObject().getRestriction().compareEquals(Zone.COUNTRY_PROP.get(), country, true);
    q2.getPrimaryTableObject().getRestriction().compareEquals(Zone.ZONETYPE_PROP.get(), zoneType, true);
    q2.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(Zone.CODE_PROP.get(), zoneCode, true);

    q = q2.intersect( q );
    return !q.getProcessor().isEmpty();
  }

  /**
   * Returns a list of all zones codes visible to this organization
   *
   * @gw.address.local
   * @param linkedZone - optional linked zone to restrict result
   */
  public String[] findVisibleZoneCodes( ZoneType zoneType, com.elnovio.pl.domain.geodata.zone.Zone linkedZone )
  {
    // When a linked zone is given, the codes come from the zones of that type linked to it,
    // instead of from this organization's visible zones. In both cases the codes are sorted
    // ascending.
    Query q;
    if (linkedZone == null)
    {
      q = findVisibleZones(zoneType);
    }
    else
    {
       q= ZoneFinderImpl.getLinkedZonesQuery(linkedZone, zoneType);
    }

    IQueryBeanResult qp = q.getProcessor();
    ZoneFinderImpl.addAscendingZoneCodeSortBy( qp );
    return ZoneFinderImpl.zoneQPToZoneCodeArray( qp );
  }

  /**
   * Returns true if the passed in zone is administered by this organization
   * 
   * @gw.address.local
   * @return true if this zone is administered by this organization
   */
  public boolean hasZone(String zoneCode)
  {
    // Compares codes without regard to case, so "ab" matches an entry "AB". A null argument
    // matches nothing, because equalsIgnoreCase(null) is false.
    OrganizationZoneAdmin[] ozs = getZonesToAdmin();
    for (OrganizationZoneAdmin oz : ozs)
    {
      if (oz.getZoneCode().equalsIgnoreCase(zoneCode))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @gw.address.local
   * @return A list of all countries this organization has zones in
   */
  public List<Country> getCountries()
  {
    List<Country> countries;
    // A master admin sees every country that has zones defined; other organizations get the
    // distinct countries of their entries. Both lists are sorted by country name.
    if( isMasterAdmin() )
    {
      countries = PLDependencies.getZoneConfiguration().getAllCountriesThatHaveZonesDefined();
    }
    else
    {
      countries = new ArrayList<Country>();
      for (OrganizationZoneAdmin orgZone : getZonesToAdmin())
      {
        if (!countries.contains(orgZone.getCountry()))
        {
          countries.add(orgZone.getCountry());
        }
      }
    }
    Collections.sort(countries, new Comparator<Country>()
    {
      public int compare(Country o1, Country o2)
      {
        return o1.getName().compareTo(o2.getName());
      }
    });
    return countries;
  }

  // The same exception type is thrown both for the carrier organization and for an organization
  // that still has at least one user.
  protected void checkForReferencesBeforeRemove()
  {
    if (isCarrier()) {
      throw new CarrierOrganizationException(this);
    }

    if (getAllUsers().iterator().hasNext()) {
      throw new CarrierOrganizationException(this);
    }
  }

  public IQueryBeanResult getAllUsers()
  {
    return PLDependencies.getUserFinder().findByOrganizationId(getId());
  }

  /* (non-Javadoc)
   * @see com.elnovio.pl.domain.community.OrganizationBase#findZones(com.elnovio.pl.domain.geodata.zone.tl.ZoneType, java.lang.String[])
   */
  public Zone[] findZones(ZoneType zoneType, String[] zoneCodes)
  {
    // The country zone type is searched across all countries. Every other type is looked up only
    // in the default country.
    IQueryBeanResult qp;
    if( ZoneType.TC_COUNTRY.get().equals( zoneType ) )
    {
      qp = com.elnovio.pl.domain.geodata.zone.Zone.finder.findZonesInAllCountries(
              zoneType, zoneCodes );
    }
    else
    {
      qp = com.elnovio.pl.domain.geodata.zone.Zone.
              finder.findZones(PLDependencies.getCommonDependencies().getDefaultCountry(), zoneType, zoneCodes);
    }
    List<Zone> zones = new ArrayList<Zone>();
    Iterator i = qp.iterator();
    while( i.hasNext() )
    {
      zones.add((Zone)i.next());
    }
    return zones.toArray(new Zone[zones.size()]);
  }

  // The set passed in is changed here. Codes that already have an entry are removed from it, and
  // entries whose code is not in the set are removed. What remains are new codes, and each gets a
  // new entry in this bundle pointing at this organization. For example, entries {A, B} and wanted
  // {B, C} give: A removed, B kept, C created.
  private void setZonesFromCodes(Set<String> zoneCodes)
  {
    for (OrganizationZoneAdmin adminZone : getZonesToAdmin()) {
      if (zoneCodes.contains(adminZone.getZoneCode())) {
        zoneCodes.remove(adminZone.getZoneCode());
      } else {
        removeFromZonesToAdmin(adminZone);
      }
    }

    if (zoneCodes.size() > 0) {
      EntityBundle bundle = getBundle();
      for (String zoneCode : zoneCodes) {
        OrganizationZoneAdmin adminZone = OrganizationZoneAdmin.TYPE.newInstance(bundle);
        adminZone.setOrganization(this);
        adminZone.setZoneCode(zoneCode);
      }
    }
  }
}
