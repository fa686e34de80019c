/*
 * Holds one driving route for display: an ordered list of step elements, each with text, distance,
 * time and unit, along with map image URLs, start and finish labels, totals, and a separate
 * distance computed straight from the two addresses. createPreparedDrivingDirections fills in the
 * addresses, that distance and the unit; steps and maps are then added one at a time. Each step
 * takes the current unit when it is added, so the unit must be set before steps are added.
 * getElements and getMapURLs return null rather than an empty array when nothing has been added.
 */
package gw.api.contact;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.geocode.GeocodeUtils;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The user interface's representation of a set of driving directions (turn-by-turn)
 * from one location to another.
 */
@PublishInGosu
public class DrivingDirections implements Serializable {

   /**
    * Steps are kept in the order addNewElement was called.
    */
   List<DrivingDirectionsElem> _stages = new ArrayList<DrivingDirectionsElem>();

   private String _start = "";
   private String _finish = "";
   private List _hops = new ArrayList();     // other addresss on the route.. not used
   private List<MapImageUrl> _mapImageUrls = new ArrayList<MapImageUrl>();
   private Integer _totalTime = StaticInt.get(0);
   private BigDecimal _totalDistance = new BigDecimal( 0 );
   /**
    * Miles are the default until setUnitOfDistance is called.
    */
   private UnitOfDistance _unitOfDistance = UnitOfDistance.TC_MILE.get();
   private BigDecimal _gcDistance = new BigDecimal( 0 );
   private String _startAddr = "";
   private MapImageUrl _overviewMap = null;
   private String _finishAddr = "";

   /**
    * Get the total distance of the route in units of _unitOfDistance
    */
   @Scriptable(ScriptabilityModifier.ALL)
   public BigDecimal getTotalDistance() {
      return _totalDistance;
   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public void setTotalDistance( BigDecimal val ) {
      this._totalDistance = val;
   }
   
   /**
    * Get the total time for the rout in seconds
    */
   @Scriptable(ScriptabilityModifier.ALL)
   public Integer getTotalTime() {
      return _totalTime;
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void setTotalTime( Integer val ) {
      this._totalTime = val;
   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public UnitOfDistance getUnitOfDistance() {
      return _unitOfDistance;
   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public void setUnitOfDistance( UnitOfDistance val ) {
      this._unitOfDistance = val;
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void addNewElement( String formattedDirections, Double distance, Integer duration ) {
      // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
      // 0.1000000000000000055511151231257827021181583404541015625. A null distance fails when it
      // is unboxed.
      addNewElement( formattedDirections, new BigDecimal( distance ), duration );
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void addNewElement( String formattedDirections, BigDecimal distance, Integer duration ) {

      // Each element captures _unitOfDistance at the moment it is added; later unit changes don't
      // update elements already stored.
      DrivingDirectionsElem element = new DrivingDirectionsElem();
      // add the element.
      element.setText(formattedDirections);

      element.setDistance(distance);
      element.setTime(duration);
      // set the units
      element.setUnitOfDistance(_unitOfDistance);
      _stages.add(element);
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void addNewMapURL( String url ) {
      MapImageUrl miu = new MapImageUrl();
      miu.setMapImageUrl(url);
      _mapImageUrls.add(miu);
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public DrivingDirectionsElem[] getElements() {

      // Callers must handle null when no step has been added.
      if (_stages.size() < 1) {
         return null;
      } else {
         return (DrivingDirectionsElem[]) _stages.toArray(new DrivingDirectionsElem[_stages.size()]);
      }

   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public String getFinish() {
      return _finishAddr;
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public String getGCDistanceString() {
      return GeocodeUtils.distanceToString(getGCDistance(), getUnitOfDistance());
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public BigDecimal getGCDistance() {
      return _gcDistance;
   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public MapImageUrl getMapOverviewUrl() {
      return _overviewMap;
   } 
   
   @Scriptable(ScriptabilityModifier.ALL)
   public MapImageUrl[] getMapURLs() {

      if (_mapImageUrls.size() < 1) {
         return null;
      } else {
         return _mapImageUrls.toArray(new MapImageUrl[_mapImageUrls.size()]);
      }

   }

   @Scriptable(ScriptabilityModifier.ALL)
   public String getStart() {
      return _startAddr;
   }
   
   @Scriptable(ScriptabilityModifier.ALL)
   public String getTotalDistanceString()  {
      return GeocodeUtils.distanceToString(getTotalDistance(), getUnitOfDistance());
   }

   /**
    * Get the total time taken for the route in minutes.
    */
   @Scriptable(ScriptabilityModifier.ALL)
   public String getTotalTimeInMinutes()  {
      // Total time is in seconds. For example, 150 s gives 2.5, which rounds to "3 min", and 30 s
      // gives "< 1" with the unit text appended directly. Zero or negative yields "".
      if (getTotalTime() <= 0) {
         return "";
      } else if (getTotalTime() < 60) {
         return "< 1" + PLDisplayKeys.Java_AddressBook_Directions_Min.localize(); //display as less than a minute.
      } else {
         return new StringBuffer().append( Math.round((getTotalTime().floatValue() / 60.0f)) ).append( " " ).append(PLDisplayKeys.Java_AddressBook_Directions_Min.localize())
              .toString();
      }
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public Boolean hasMapOverviewUrl() {
      // True only when an overview map is set and its URL is non-blank after trimming.
      return (_overviewMap != null && _overviewMap.getMapImageUrl() != null && _overviewMap.getMapImageUrl().trim().length() > 0 );
   }   

   @Scriptable(ScriptabilityModifier.ALL)
   public void setFinish( String value ) {
      _finishAddr = value;
   }

   public void setGCDistance( BigDecimal gcDistance ) {
      this._gcDistance = gcDistance;
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void setMapOverviewUrl( MapImageUrl url ) {
      _overviewMap = url;
   }


    @Scriptable(ScriptabilityModifier.ALL)
    public void setMapOverviewUrl( String url ) {
      MapImageUrl miu = new MapImageUrl();
      miu.setMapImageUrl(url);
      _overviewMap=miu;
   }

   @Scriptable(ScriptabilityModifier.ALL)
   public void setStart( String value ) {
      _startAddr = value;
   }
   
   
   
   
   @Scriptable(ScriptabilityModifier.ALL)
   public void setTotalDistanceInMM(java.lang.Long totalDistance) {
      
      // The millimetre value is converted into the unit in effect at call time. Changing the unit
      // afterwards does not reconvert this total.
      _totalDistance = com.elnovio.pl.domain.geodata.util.GeodataUtils.convertExactDistanceFromMillimeters(_unitOfDistance, totalDistance);
   }

    @Scriptable(ScriptabilityModifier.ALL)
    public static DrivingDirections createPreparedDrivingDirections( AddressBase startAddress, AddressBase endAddress, UnitOfDistance uod) {
      DrivingDirections drivingDirection = new DrivingDirections();
      // Addresses are truncated to 100 characters
      drivingDirection.setStart(StringUtils.substring(startAddress.toString(), 0, 100));
      drivingDirection.setFinish(StringUtils.substring(endAddress.toString(), 0, 100));
      // getDistanceFrom returns millimetres, which are converted straight into uod. That is why
      // this line works even though the unit field is set on the next line.
      drivingDirection.setGCDistance(com.elnovio.pl.domain.geodata.util.GeodataUtils.convertExactDistanceFromMillimeters(uod, endAddress.getDistanceFrom(startAddress)));
      drivingDirection.setUnitOfDistance(uod);
      return drivingDirection;
    }
   
   }
