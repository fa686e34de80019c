package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;

import gw.api.contact.MapImageUrl;
import gw.api.database.spatial.SpatialPoint;
import gw.lang.PublishInGosu;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

import typekey.UnitOfDistance;

/**
 * The distance methods report failure differently. The string forms return null, while the numeric
 * forms return -1. Callers must check for the value that matches the form they use.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface AddressPublicMethods {
  public String getCityStateZip();

  /**
   * Returns the distance between this address and the supplied address.
   * @return Returns the distance as a string. If an exception occurs, <code>null</code> is returned.
   */
  public String getDistanceFromAsString(Address addr, UnitOfDistance tod);
  /**
   * Returns the distance between this address and the supplied address.
   * @return Returns the distance as a string. If the address has not be geocoded, a null is returned.
   */
  public String getDistanceFromAsString(Address addr);
  /**
   * Returns the distance between this address and the supplied latitude and longitude.
   * @return Returns the distance as a string. If the address has not be geocoded, a null is returned.
   */
  public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude, UnitOfDistance tod);
  /**
   * Returns the distance between this address and the supplied lat/lng, in miles.
   * @return Returns the distance as a string. If the address has not be geocoded, a null is returned.
   */
  public String getDistanceFromAsString(BigDecimal latitude, BigDecimal longitude);
  /**
   * Returns the distance, in miles, between this address and the supplied address.
   * @return If an error occurs, <code>-1</code> is returned.
   */
  public long getDistanceFrom(Address addr);
  /**
   * Returns the distance, in miles, between this address and the supplied lat/lng.
   * @return If an error occurs, <code>-1</code> is returned.
   */
  public long getDistanceFrom(BigDecimal latitude, BigDecimal longitude);

  /**
   * Returns a boxed Boolean, unlike the primitive geocoding status checks below.
   */
  public Boolean hasLocationInformation();
  public Address geocodeSynchronouslyIfNecessary();
  public Address geocodeSynchronously();
  /**
   * These three checks report the geocoding state: never geocoded, failed, or successful.
   */
  public boolean isNeverGeocoded();
  public boolean isFailureGeocoding();
  public boolean isSuccessfullyGeocoded();

  /**
   * Geocode fields can be set from a spatial point or from a latitude and longitude pair.
   */
  public void setGeocodeFieldsFromSpatialPoint(SpatialPoint pt);

  public void setGeocodeFieldsFromLatLong(BigDecimal latitude, BigDecimal longitude);

  /**
   * Returns an object representing a map of this location.
   *
   * @param zoomDistance Distance unit used for the map's zoom.
   * @return A MapImageUrl
   * @throws RemoteException Throws this error if there is a problem fetching the map image.
   */
  public MapImageUrl getMap(UnitOfDistance zoomDistance) throws RemoteException;

  /**
   * Returns an object representing a map of this location.
   *
   * @return A MapImageUrl
   * @throws RemoteException Throws this error if there is a problem fetching the map image.
   */
  public MapImageUrl getMap() throws RemoteException;

  public List<Address> getCorrectionsFromGeocodingPlugin();
  /**
   * numMaxResults caps how many corrections are returned.
   */
  public List<Address> getCorrectionsFromGeocodingPlugin(int numMaxResults);

  /**
   * Coordinates are BigDecimal, matching the setters and the distance overloads.
   */
  public BigDecimal getLatitude();

  public BigDecimal getLongitude();
}
