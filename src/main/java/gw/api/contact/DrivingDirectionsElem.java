/*
 * One stage of a route: direction text, distance and duration in seconds, each formatted for
 * display in the unit the element carries, which defaults to the geocode default unit until set.
 */
package gw.api.contact;

import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.StaticInt;

import java.io.Serializable;
import java.math.BigDecimal;

import typekey.UnitOfDistance;

@PublishInGosu
public class DrivingDirectionsElem implements Serializable{
	/**
	 * The label is looked up once, when the element is constructed.
	 */
	private String MIN_STRING = DisplayKey.get("Java.AddressBook.Directions.Min");
	private Integer _time = StaticInt.get(0); // seconds
	private BigDecimal _distance = BigDecimal.ZERO;
	private String _text = "";
	UnitOfDistance _unitOfDistance = GeocodeUtils.getDefaultUnitOfDistance();

	public String getSegmentDistance(){
		BigDecimal distance = getDistance();
		// compareTo returns 1 only when the distance exceeds zero, so zero or negative distances
		// give an empty string.
		if(distance!=null && distance.compareTo(BigDecimal.valueOf(0))>=1){
			return GeocodeUtils.distanceToString(distance, _unitOfDistance);
		}
		return "";
	}

	public String getSegmentTimeInMinutes(){
		// Returns a single space, not an empty string, for a missing or non-positive time.
		if(_time == null || this._time.intValue()<=0){
			return " ";
		}
		if(_time.intValue()< 60){
			return "< 1 " + MIN_STRING;
		}else{
			// Integer division truncates: 150 seconds shows as 2, whereas
			// DrivingDirections.getTotalTimeInMinutes rounds the same value to 3.
			int segmentTimeInMinutes = _time.intValue()/60;
			return String.valueOf(segmentTimeInMinutes) + " " + MIN_STRING;
		}
	}

	public BigDecimal getDistance() {
		return _distance;
	}
	public void setDistance(BigDecimal value) {
		_distance = value;
	}
	public String getText() {
		return _text;
	}
	public void setText(String value) {
		_text = value;
	}
	public Integer getTime() {
		return _time;
	}
	public void setTime(Integer value) {
		_time = value;
	}
	public UnitOfDistance getUnitOfDistance(){
		return _unitOfDistance;
	}
	public void setUnitOfDistance(UnitOfDistance unit){
		_unitOfDistance = unit;
	}
}
