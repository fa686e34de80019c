/*
 * Declares the typed property contract for the ProximitySearchParameters entity and the static
 * metadata handles its accessors use. Each constant pairs the shared TYPE reference with a
 * property name. ProximitySearchParametersStub implements each getter and setter declared here by
 * calling get() on the matching constant and passing the result to getFieldValueForCodegen or
 * setFieldValueForCodegen. It casts each value it reads to the declared return type. Plain column
 * properties and typelist properties use separate cache classes.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.math.BigDecimal;

/**
 * The interface for the {@link ProximitySearchParameters} entity. Contains all accessor methods and properties.
 */
@EntityName(name = "entity.ProximitySearchParameters")
public interface ProximitySearchParametersStubI
  extends VersionableBean
{
  /**
   * Entity type reference that every cache below is built from. It must stay declared above them,
   * because a forward reference by simple name in a static initializer does not compile.
   */
  public static final EntityIntrinsicTypeReference<ProximitySearchParameters> TYPE = new EntityIntrinsicTypeReference<ProximitySearchParameters>("entity.ProximitySearchParameters");
  /**
   * This interface declares no getter or setter for this property, and the same holds for ID_PROP
   * below.
   */
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * The name string must match the entity's property name exactly, because the stub reaches the
   * stored value only through get() on this cache.
   */
  public static final ColumnPropertyInfoCache CORRECTEDSEARCHCENTER_PROP = new ColumnPropertyInfoCache(TYPE, "CorrectedSearchCenter");
  /**
   * Backs isDistanceBasedSearch, which returns a boxed Boolean. A caller that unboxes it into a
   * boolean gets a NullPointerException if the stored value is null.
   */
  public static final ColumnPropertyInfoCache DISTANCEBASEDSEARCH_PROP = new ColumnPropertyInfoCache(TYPE, "DistanceBasedSearch");
  /**
   * Typelist-valued property, so it uses a TypekeyPropertyInfoCache rather than a column cache.
   * The stub casts the stored value to GeocodeStatus, so a value of another type fails with
   * ClassCastException in the getter.
   */
  public static final TypekeyPropertyInfoCache GEOCODESTATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "GeocodeStatus");
  public static final ColumnPropertyInfoCache HTMID_PROP = new ColumnPropertyInfoCache(TYPE, "HTMID");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Latitude and Longitude are both stored as BigDecimal and cast directly on read, with no
   * conversion or rounding in the stub.
   */
  public static final ColumnPropertyInfoCache LATITUDE_PROP = new ColumnPropertyInfoCache(TYPE, "Latitude");
  public static final ColumnPropertyInfoCache LONGITUDE_PROP = new ColumnPropertyInfoCache(TYPE, "Longitude");
  public static final ColumnPropertyInfoCache NUMBER_PROP = new ColumnPropertyInfoCache(TYPE, "Number");
  /**
   * Read back as a boxed Integer, so a null stored value reaches the caller as null and needs a
   * guard before arithmetic or unboxing.
   */
  public static final ColumnPropertyInfoCache RADIUSSEARCHMAXRESULTS_PROP = new ColumnPropertyInfoCache(TYPE, "RadiusSearchMaxResults");
  public static final ColumnPropertyInfoCache SAVEDSEARCHCENTER_PROP = new ColumnPropertyInfoCache(TYPE, "SavedSearchCenter");
  /**
   * Second typelist-valued property, read back by the stub as UnitOfDistance.
   */
  public static final TypekeyPropertyInfoCache UNITOFDISTANCE_PROP = new TypekeyPropertyInfoCache(TYPE, "UnitOfDistance");
  
  /**
   * CorrectedSearchCenter getter method
   */
  public String getCorrectedSearchCenter();
  
  /**
   * CorrectedSearchCenter setter method
   */
  public void setCorrectedSearchCenter(String value);
  
  /**
   * DistanceBasedSearch getter method
   */
  public Boolean isDistanceBasedSearch();
  
  /**
   * DistanceBasedSearch setter method
   */
  public void setDistanceBasedSearch(Boolean value);
  
  /**
   * GeocodeStatus getter method
   */
  public GeocodeStatus getGeocodeStatus();
  
  /**
   * GeocodeStatus setter method
   */
  public void setGeocodeStatus(GeocodeStatus value);
  
  /**
   * HTMID getter method
   */
  public BigDecimal getHTMID();
  
  /**
   * HTMID setter method
   */
  public void setHTMID(BigDecimal value);
  
  /**
   * Latitude getter method
   */
  public BigDecimal getLatitude();
  
  /**
   * Latitude setter method
   */
  public void setLatitude(BigDecimal value);
  
  /**
   * Longitude getter method
   */
  public BigDecimal getLongitude();
  
  /**
   * Longitude setter method
   */
  public void setLongitude(BigDecimal value);
  
  /**
   * Number getter method
   */
  public Integer getNumber();
  
  /**
   * Number setter method
   */
  public void setNumber(Integer value);
  
  /**
   * RadiusSearchMaxResults getter method
   */
  public Integer getRadiusSearchMaxResults();
  
  /**
   * RadiusSearchMaxResults setter method
   */
  public void setRadiusSearchMaxResults(Integer value);
  
  /**
   * SavedSearchCenter getter method
   */
  public String getSavedSearchCenter();
  
  /**
   * SavedSearchCenter setter method
   */
  public void setSavedSearchCenter(String value);
  
  /**
   * UnitOfDistance getter method
   */
  public UnitOfDistance getUnitOfDistance();
  
  /**
   * UnitOfDistance setter method
   */
  public void setUnitOfDistance(UnitOfDistance value);
}
