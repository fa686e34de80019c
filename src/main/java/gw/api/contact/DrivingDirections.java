/*
 * Holds one computed route between two addresses: per-stage text, distance and time elements, map
 * image URLs, totals and a GC distance, with string formatting for display. A geocode plugin or
 * createPreparedDrivingDirections fills it in. The unit of distance is shared state, because new
 * elements and setTotalDistanceInMM both read it at call time, so setUnitOfDistance should run
 * first. The GC distance has no public setter and is set only from inside the class or through the
 * accessor registered in the static block.
 */
package gw.api.contact;

import com.elnovio.pl.api.contact.DrivingDirectionsInternal;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;

import entity.Address;

import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.StaticInt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import typekey.UnitOfDistance;

@PublishInGosu
public class DrivingDirections  implements Serializable{
	List<DrivingDirectionsElem> _stages = new ArrayList<DrivingDirectionsElem>();
	private String _start = "";
	private String _finish = "";
	
	private List _hops = new ArrayList();
	private List<MapImageUrl> _mapImageUrls = new ArrayList<MapImageUrl>();
	/**
	 * Held in seconds; getTotalTimeInMinutes turns it into a display string.
	 */
	private Integer _totalTime = StaticInt.get(0); // seconds
	private BigDecimal _totalDistance = BigDecimal.ZERO;
	private UnitOfDistance _unitOfDistance = UnitOfDistance.TC_MILE.get();
	private BigDecimal _gcDistance = BigDecimal.ZERO;
	private String _startAddr = "";
	private MapImageUrl _overviewMap = null;
	private String _finishAddr = "";

	static{
		// Registers a forwarder to the private setGCDistance with DrivingDirectionsInternal, so
		// code there can set the GC distance without a public setter.
		DrivingDirectionsInternal.FRIEND_ACCESSOR.init(new DrivingDirectionsInternal.FriendAccess() {
			@Override
			public void setGCDistance(DrivingDirections directions, BigDecimal value) {
				directions.setGCDistance(value);
			}
		});
	}
	
	public BigDecimal getTotalDistance() {
		return _totalDistance;
	}
	public void setTotalDistance(BigDecimal value) {
		_totalDistance = value;
	}
	
	
	public Integer getTotalTime() {
		return _totalTime;
	}
	public void setTotalTime(Integer value) {
		_totalTime = value;
	}
	public typekey.UnitOfDistance getUnitOfDistance() {
		return _unitOfDistance;
	}
	public void setUnitOfDistance(UnitOfDistance value) {
		_unitOfDistance = value;
	}

	public void addNewElement(String formattedDirections, Double distance, Integer duration) {
		// Goes through toString so the BigDecimal keeps the double's decimal form, e.g. 0.1 stays
		// 0.1 instead of its long binary expansion.
		addNewElement(formattedDirections, new BigDecimal(distance.toString()), duration);
	}
	/**
	 * Add a new driving direction element
	 * @param formattedDirections - string describing the directions to the element location
	 * @param distance - in CURRENT unit of distance (see unitOfDistance)
	 * @param duration - in seconds
	 */
	public void addNewElement(String formattedDirections, BigDecimal distance, Integer duration) {
		DrivingDirectionsElem element = new DrivingDirectionsElem();
		element.setText(formattedDirections);
		element.setDistance(distance);
		element.setTime(duration);
		// Stamps the element with the unit current at this call; changing the unit later does not
		// update elements already added.
		element.setUnitOfDistance(_unitOfDistance);	//Don't allow other units for now.
		_stages.add(element);
	}

	public void addNewMapURL(String url) {
		MapImageUrl miu = new MapImageUrl();
		miu.setMapImageUrl(url);
		_mapImageUrls.add(miu);
	}

	public DrivingDirectionsElem[] getElements() {
		// Returns null rather than an empty array when there are no stages, so callers must check
		// for null; otherwise a new array of the stages in insertion order.
		if (_stages.size() < 1) {
			return null;
		} else {
			return _stages.toArray(new DrivingDirectionsElem[_stages.size()]);
		}
	}

	public String getFinish() {
		return _finishAddr;
	}

	public String getGCDistanceString(){
		return GeocodeUtils.distanceToString(getGCDistance(), getUnitOfDistance());
	}
	
	public BigDecimal getGCDistance(){
		return _gcDistance;
	}

	public MapImageUrl getMapOverviewUrl() {
		return _overviewMap;
	}

	public MapImageUrl[] getMapURLs() {
		if (_mapImageUrls.size() < 1) {
			return null;
		} else {
			return _mapImageUrls.toArray(new MapImageUrl[_mapImageUrls.size()]);
		}
	}

	public String getStart() {
		return _startAddr;
	}

	public String getTotalDistanceString() {
		return GeocodeUtils.distanceToString(getTotalDistance(), getUnitOfDistance());
	}

	/**
	 * @return e.g. "< 1 minutes"
	 */
	public String getTotalTimeInMinutes() {
		// Example: 0 or a negative value gives "", 45 gives "< 1" plus the minutes label, and 150
		// gives 150/60 = 2.5, rounded to 3.
		if (getTotalTime().intValue() <= 0) {
			return "";
		} else if(getTotalTime().intValue() < 60) {
			return "< 1 " + DisplayKey.get("Java.AddressBook.Directions.Min");
		} else {
			return new StringBuffer().append(Math.round((float) getTotalTime().intValue() / 60 )).
				append(" ").append(DisplayKey.get("Java.AddressBook.Directions.Min")).
				toString();
		}
	}

	public Boolean hasMapOverviewUrl() {
		// True only for a non-null URL that is not blank after trimming.
		return _overviewMap!=null && _overviewMap.getMapImageUrl()!=null && _overviewMap.getMapImageUrl().trim().length()>0;
	}

	public void setFinish(String value) {
		_finishAddr = value;
	}
	
	private void setGCDistance(BigDecimal value){
		_gcDistance = value;
	}

	public void setMapOverviewUrl(MapImageUrl value) {
		_overviewMap = value;
	}
	
	public void setMapOverviewUrl(String value){
		MapImageUrl overviewMap = new MapImageUrl();
		overviewMap.setMapImageUrl(value);
		_overviewMap = overviewMap;
	}

	public void setStart(String value) {
		_startAddr = value;
	}
	
	public void setTotalDistanceInMM(Long value){
		// Converts using the unit set at this moment, so the unit must be set before this call.
		_totalDistance = GeodataUtils.convertExactDistanceFromMillimeters(_unitOfDistance, value);
	}

	public static DrivingDirections createPreparedDrivingDirections(
			Address startAddress,
			Address endAddress,
			UnitOfDistance unit){
		DrivingDirections directions = new DrivingDirections();
		// Keeps at most the first 100 characters of each address's string form.
		directions.setStart(StringUtils.substring(startAddress.toString(), 0, 100));
		directions.setFinish(StringUtils.substring(endAddress.toString(), 0, 100));
		// The distance from start to end is converted out of millimeters into the given unit
		// before the unit itself is stored; total distance and time stay zero.
		directions.setGCDistance(
				GeodataUtils.convertExactDistanceFromMillimeters(unit, 
						endAddress.getDistanceFrom(startAddress)));
		// Storing the same unit keeps getGCDistanceString formatting in the unit the GC distance
		// was converted to.
		directions.setUnitOfDistance(unit);
		return directions;
	}

}
