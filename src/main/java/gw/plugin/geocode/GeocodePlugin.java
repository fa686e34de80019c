package gw.plugin.geocode;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Address;

import gw.api.contact.DrivingDirections;
import gw.api.contact.MapImageUrl;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.List;

import typekey.UnitOfDistance;

/**
 * Plugin that geocodes addresses, finds addresses near a point, and gives maps and driving
 * directions. The pluginSupports methods say which of these an implementation offers.
 */
public interface GeocodePlugin extends InternalPlugin {
  /**
   * @return the geocoded address, or null if the address could not be geocoded
   */
  public Address geocodeAddressBestMatch(Address address) throws RemoteException;

  public List<Address> geocodeAddressWithCorrections(Address address) throws RemoteException;

  public List<Address> geocodeAddressWithCorrections(Address address, int maxResults) throws RemoteException;

  public MapImageUrl getMapForAddress(Address address, UnitOfDistance unit) throws RemoteException;

  public MapImageUrl getMapForAddress(Address address, UnitOfDistance unit, String options) throws RemoteException;

  public DrivingDirections getDrivingDirections(Address startAddress, Address finishAddress, UnitOfDistance unitOfDistance) throws RemoteException;

  public List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude) throws RemoteException;

  public List<Address> getAddressByGeocode(BigDecimal latitude, BigDecimal longitude, int maxResults) throws RemoteException;

  public Address getAddressByGeocodeBestMatch(BigDecimal latitude, BigDecimal longitude) throws RemoteException;

  public boolean pluginSupportsCorrections();

  public boolean pluginSupportsDrivingDirections();

  public boolean pluginSupportsMappingByAddress();

  public boolean pluginSupportsMultipleCorrections();

  public boolean pluginSupportsFindByGeocode();

  public boolean pluginSupportsFindByGeocodeMultiple();

  public boolean pluginReturnsStepByStepMapsWithDrivingDirections();

  public boolean pluginReturnsOverviewMapWithDrivingDirections();

  /**
   * @return true if the address holds enough to be geocoded at all
   */
  public boolean isSufficientlyCompleteToGeocode(Address address);
}
