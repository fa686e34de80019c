package com.elnovio.pl.domain.contact.gen;

import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.math.BigDecimal;

/**
 * The base class for all {@link ProximitySearchParameters} subtypes. Contains the database
 * implementation of all accessor methods and properties.
 */
public abstract class ProximitySearchParametersStub
  extends AbstractVersionableBeanProxy
  implements ProximitySearchParametersStubI
{
  /**
   * CorrectedSearchCenter getter method
   */
  public String getCorrectedSearchCenter()
  {
    // Each getter casts the stored value to its declared type. A value of another type stored
    // under the same property fails here with ClassCastException, not in the setter.
    return ((String) getFieldValueForCodegen(CORRECTEDSEARCHCENTER_PROP.get()));
  }
  
  /**
   * CorrectedSearchCenter setter method
   */
  public void setCorrectedSearchCenter(String value)
  {
    // The getter and setter must use the same property cache constant, or a written value would
    // not be read back.
    setFieldValueForCodegen(CORRECTEDSEARCHCENTER_PROP.get(), value);
  }
  
  /**
   * DistanceBasedSearch getter method
   */
  public Boolean isDistanceBasedSearch()
  {
    // This returns a boxed Boolean, so an unset flag is null. Using it directly in an if or with !
    // unboxes it and throws NullPointerException.
    return ((Boolean) getFieldValueForCodegen(DISTANCEBASEDSEARCH_PROP.get()));
  }
  
  /**
   * DistanceBasedSearch setter method
   */
  public void setDistanceBasedSearch(Boolean value)
  {
    setFieldValueForCodegen(DISTANCEBASEDSEARCH_PROP.get(), value);
  }
  
  /**
   * GeocodeStatus getter method
   */
  public GeocodeStatus getGeocodeStatus()
  {
    return ((GeocodeStatus) getFieldValueForCodegen(GEOCODESTATUS_PROP.get()));
  }
  
  /**
   * GeocodeStatus setter method
   */
  public void setGeocodeStatus(GeocodeStatus value)
  {
    setFieldValueForCodegen(GEOCODESTATUS_PROP.get(), value);
  }
  
  /**
   * HTMID getter method
   */
  public BigDecimal getHTMID()
  {
    return ((BigDecimal) getFieldValueForCodegen(HTMID_PROP.get()));
  }
  
  /**
   * HTMID setter method
   */
  public void setHTMID(BigDecimal value)
  {
    setFieldValueForCodegen(HTMID_PROP.get(), value);
  }
  
  /**
   * Latitude getter method
   */
  public BigDecimal getLatitude()
  {
    // Latitude and Longitude are BigDecimal, so compare them with compareTo. equals also compares
    // scale, so 1.0 and 1.00 are not equal.
    return ((BigDecimal) getFieldValueForCodegen(LATITUDE_PROP.get()));
  }
  
  /**
   * Latitude setter method
   */
  public void setLatitude(BigDecimal value)
  {
    setFieldValueForCodegen(LATITUDE_PROP.get(), value);
  }
  
  /**
   * Longitude getter method
   */
  public BigDecimal getLongitude()
  {
    return ((BigDecimal) getFieldValueForCodegen(LONGITUDE_PROP.get()));
  }
  
  /**
   * Longitude setter method
   */
  public void setLongitude(BigDecimal value)
  {
    setFieldValueForCodegen(LONGITUDE_PROP.get(), value);
  }
  
  /**
   * Number getter method
   */
  public Integer getNumber()
  {
    return ((Integer) getFieldValueForCodegen(NUMBER_PROP.get()));
  }
  
  /**
   * Number setter method
   */
  public void setNumber(Integer value)
  {
    setFieldValueForCodegen(NUMBER_PROP.get(), value);
  }
  
  /**
   * RadiusSearchMaxResults getter method
   */
  public Integer getRadiusSearchMaxResults()
  {
    return ((Integer) getFieldValueForCodegen(RADIUSSEARCHMAXRESULTS_PROP.get()));
  }
  
  /**
   * RadiusSearchMaxResults setter method
   */
  public void setRadiusSearchMaxResults(Integer value)
  {
    setFieldValueForCodegen(RADIUSSEARCHMAXRESULTS_PROP.get(), value);
  }
  
  /**
   * SavedSearchCenter getter method
   */
  public String getSavedSearchCenter()
  {
    return ((String) getFieldValueForCodegen(SAVEDSEARCHCENTER_PROP.get()));
  }
  
  /**
   * SavedSearchCenter setter method
   */
  public void setSavedSearchCenter(String value)
  {
    setFieldValueForCodegen(SAVEDSEARCHCENTER_PROP.get(), value);
  }
  
  /**
   * UnitOfDistance getter method
   */
  public UnitOfDistance getUnitOfDistance()
  {
    return ((UnitOfDistance) getFieldValueForCodegen(UNITOFDISTANCE_PROP.get()));
  }
  
  /**
   * UnitOfDistance setter method
   */
  public void setUnitOfDistance(UnitOfDistance value)
  {
    setFieldValueForCodegen(UNITOFDISTANCE_PROP.get(), value);
  }
}
