package gw.api.contact;

import com.elnovio.pl.api.contact.DrivingDirectionsInternal;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.geocode.GeocodeUtils;
import gw.lang.PublishInGosu;
import entity.Address;
import typekey.UnitOfDistance;
import gw.pl.util.StaticInt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Models the details necessary to display driving directions for a
 * particular route.
 */
@PublishInGosu
@SuppressWarnings("UnusedDeclaration")
public class DrivingDirections implements Serializable {

  static {
    // Runs when the class loads. It lets internal code reach the private setGCDistance without
    // making it public.
    DrivingDirectionsInternal.FRIEND_ACCESSOR.init(new DrivingDirectionsInternal.FriendAccess() {
      @Override
      public void setGCDistance(DrivingDirections directions, BigDecimal value) {
        directions.setGCDistance(value);
      }
    });
  }

  // Holds of the collection of step-by-step directions
  List<DrivingDirectionsElem> _stages = new ArrayList<DrivingDirectionsElem>();
  // the Start address
  private String _start = "";
  // the Destination address
  private String _finish = "";
  // the Waypoints address
  private List _hops = new ArrayList();
  // URL image for each step in the directions
  //  used if the results will be plotted on a map.
  private List<MapImageUrl> _mapImageUrls = new ArrayList<MapImageUrl>();
  // total estimated driving time in seconds
  private Integer _totalTime = StaticInt.get(0);
  // total distance for entire trip
  private BigDecimal _totalDistance = BigDecimal.ZERO;
  // Units for total distance
  private UnitOfDistance _unitOfDistance = UnitOfDistance.TC_MILE.get();
  // Point to Point distance calculated from starting  point to ending point
  private BigDecimal _gcDistance = BigDecimal.ZERO;
  // start address
  private String _startAddr = "";
  // URL to overview map with entire trip, if entire trip is shown on one image
  private MapImageUrl _overviewMap = null;
  // finish address
  private String _finishAddr = "";


  public DrivingDirections() {
  }

  /**
   * Gets the total distance for the trip.
   *
   * @return Total distance
   */
  public BigDecimal getTotalDistance() {
    return this._totalDistance;
  }

  /**
   * Sets the total distance value.
   *
   * @param value Dtotal distance for the trip.
   *
   */
  public void setTotalDistance(BigDecimal value) {
    this._totalDistance = value;
  }

  /**
   * Gets the Total Driving time for this trip in seconds.
   * To get the converted display value use the getTotalTimeInMinutes method
   *
   * @return Total time
   */
  public Integer getTotalTime() {
    return this._totalTime;
  }

  /**
   * Sets the Total time value.
   *
   * @param value Total time for the trip.
   *
   */
  public void setTotalTime(Integer value) {
    this._totalTime = value;
  }

  /**
   * Gets the UnitOfDistance for the Distance
   *
   * @return Unit of distance
   */
  public UnitOfDistance getUnitOfDistance() {
    return this._unitOfDistance;
  }

  /**
   * Sets the UnitOfDistance value.
   *
   * @param value Unit of distance for the trip.
   *
   */
  public void setUnitOfDistance(UnitOfDistance value) {
    this._unitOfDistance = value;
  }

  /**
   * Add a new element to the Array Driving Directions
   *
   * @param formattedDirections
   * @param distance
   * @param duration
   */
  public void addNewElement(String formattedDirections,
                            Double distance,
                            Integer duration) {
    // Going through the decimal string keeps the value as printed. For example 0.1 becomes 0.1,
    // not the binary expansion new BigDecimal(0.1) gives. A null distance throws
    // NullPointerException.
    addNewElement(formattedDirections, new BigDecimal(distance.toString()), duration);
  }

  /**
   * Add a new element to the Array Driving Directions
   *
   * @param formattedDirections
   * @param distance
   * @param duration
   */
  public void addNewElement(String formattedDirections,
                            BigDecimal distance,
                            Integer duration) {
    DrivingDirectionsElem element = new DrivingDirectionsElem();
    element.setText(formattedDirections);
    element.setDistance(distance);
    element.setTime(duration);
    // The element copies the unit in effect now. A later setUnitOfDistance does not change
    // elements already added, so set the unit before adding.
    element.setUnitOfDistance(this._unitOfDistance);

    this._stages.add(element);
  }

  /**
   * Add a new element Image URL for a map
   *
   * @param url URL for map image
   */
  public void addNewMapURL(String url) {
    MapImageUrl miu = new MapImageUrl();
    miu.setMapImageUrl(url);

    // add entry to the collection
    this._mapImageUrls.add(miu);
  }

  /**
   * Get a list of the stages of the driving directions.
   *
   * @return all of the steps in the driving directions
   */
  public DrivingDirectionsElem[] getElements() {
    // With no stages this returns null rather than an empty array, so callers must check for null.
    if (this._stages.size() < 1) {
      return null;
    }

    return this._stages.toArray(new DrivingDirectionsElem[this._stages.size()]);
  }

  /**
   * Gets the Finish Address.
   *
   * @return Finish address
   */
  public String getFinish() {
    return this._finishAddr;
  }

  /**
   * Gets the Great Circle point to point distance formatted into a string
   *
   * @return GC point to point distance
   */
  public String getGCDistanceString() {
    return GeocodeUtils.distanceToString(this.getGCDistance(), this.getUnitOfDistance());
  }

  /**
   * Gets the Great Circle point to point distance
   *
   * @return GC point to point distance
   */
  public BigDecimal getGCDistance() {
    return this._gcDistance;
  }

  /**
   * Gets the URL to the overview map
   *
   * @return URL to overview image
   */
  public MapImageUrl getMapOverviewUrl() {
    return this._overviewMap;
  }

  /**
   * Get a list of the URLs for the images to view the driving directions on a map.
   *
   * @return all map image URLs
   */
  public MapImageUrl[] getMapURLs() {
    // Returns null, not an empty array, when no map URLs were added.
    if (this._mapImageUrls.size() < 1) {
      return null;
    }

    return this._mapImageUrls.toArray(new MapImageUrl[this._mapImageUrls.size()]);
  }

  /**
   * Gets the Starting Address.
   *
   * @return Starting address
   */
  public String getStart() {
    return this._startAddr;
  }

  public String getTotalDistanceString() {
    return GeocodeUtils.distanceToString(this.getTotalDistance(), this.getUnitOfDistance());
  }

  /**
   * Gets the Total Driving time for this trip.
   *
   * @return Total driving time in minutes.
   */
  public String getTotalTimeInMinutes() {
    // A null total time throws on unboxing. Examples: 0 or less gives "", 45 gives "< 1" directly
    // followed by the unit with no space, and 90 gives 90/60 = 1.5, which rounds to "2 " plus the
    // unit.
    if (this.getTotalTime() <= 0) {
      return "";
    } else if (this.getTotalTime() < 60) {
      return "< 1" + PLDisplayKeys.Java_AddressBook_Directions_Min.localize();
    }
    return new StringBuffer().append(Math.round(this.getTotalTime() / 60f)).append(" ").append(PLDisplayKeys.Java_AddressBook_Directions_Min.localize()).toString();
  }

  /**
   * Get the Value of HasMapOverviewUrl Boolean.
   *
   * @return True if there is an OverviewURL only one value
   */
  public Boolean hasMapOverviewUrl() {
    // An overview URL that is null, empty or only whitespace counts as absent.
    return this._overviewMap != null && this._overviewMap.getMapImageUrl() != null &&
        this._overviewMap.getMapImageUrl().trim().length() > 0;
  }

  /**
   * Sets the Finish Address.
   *
   * @param value Finish address.
   */
  public void setFinish(String value) {
    this._finishAddr = value;
  }

  /**
   * Sets the Great Circle distance for the trip.
   *
   * @param value GC Distance for the trip.
   */
  private void setGCDistance(BigDecimal value) {
    this._gcDistance = value;
  }

  /**
   * Sets the MapOverviewUrl entry.
   *
   * @param value URL to image of entire route.
   */
  public void setMapOverviewUrl(MapImageUrl value) {
    this._overviewMap = value;
  }

  public void setMapOverviewUrl(String value) {
    MapImageUrl overviewMap = new MapImageUrl();
    overviewMap.setMapImageUrl(value);
    this._overviewMap = overviewMap;
  }

  /**
   * Sets the Starting Address.
   *
   * @param value Starting address.
   */
  public void setStart(String value) {
    this._startAddr = value;
  }

  /**
   * Sets the total distance in MM value
   *
   * @param value Total distance for the trip in MM
   *
   */
  public void setTotalDistanceInMM(Long value) {
    // Converts with the unit currently set, so call setUnitOfDistance first. Changing the unit
    // afterwards does not reconvert.
    this._totalDistance = GeodataUtils.convertExactDistanceFromMillimeters(this._unitOfDistance, value);
  }

  // =================================================================================================================
  // Factory methods
  // =================================================================================================================

  public static DrivingDirections createPreparedDrivingDirections(Address startAddress, Address endAddress, UnitOfDistance unit) {
    DrivingDirections directions = new DrivingDirections();
    // Keeps at most the first 100 characters, and shorter strings pass through unchanged. A null
    // address throws here.
    directions.setStart(StringUtils.substring(startAddress.toString(), 0, 100));
    directions.setFinish(StringUtils.substring(endAddress.toString(), 0, 100));
    // The raw distance is treated as millimetres and converted with the unit argument directly, so
    // it does not depend on the unit being set first.
    directions.setGCDistance(GeodataUtils.convertExactDistanceFromMillimeters(unit, endAddress.getDistanceFrom(startAddress)));
    // Set after construction so later setTotalDistanceInMM and addNewElement calls use this unit.
    directions.setUnitOfDistance(unit);
    return directions;
  }
}
