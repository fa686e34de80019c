package gw.plugin.geocode;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import java.util.Map;

/**
 * Geocode plugin that works on maps of strings: address fields in, and the geocoded fields,
 * "Latitude", "Longitude" and "GeocodeStatus" out. A wrapper plugin serves it as a
 * GeocodePlugin.
 */
public interface IGeocodePlugin extends InternalPlugin {
  public Map geocodeAddress(Map address);

  /**
   * @return "TotalDrivingDistance" (millimeters), "TotalDrivingTime", "MapURL" and, when there are
   * hops, "NumHops" with "HopText", "HopDrivingDistance" and "HopDrivingTime"
   */
  public Map getTravelInformation(Map startAddress, Map finishAddress);
}
