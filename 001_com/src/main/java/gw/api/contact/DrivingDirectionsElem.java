/*
 * Holds one step of driving directions: instruction text, travel time in seconds, and a distance
 * measured in a unit that starts as the geocoding default. Besides the plain accessors, it builds
 * display strings for the distance and a rounded-down minute count from the same fields the
 * setters write.
 */
package gw.api.contact;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.geocode.GeocodeUtils;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.math.BigDecimal;

@PublishInGosu
public class DrivingDirectionsElem implements Serializable
{
  /**
   * Localized minute label, read once when each instance is built; every non-blank time string
   * ends with it.
   */
  private String MIN_STRING = PLDisplayKeys.Java_AddressBook_Directions_Min.localize();

  private Integer _time = StaticInt.get(0);
  private BigDecimal _distance = new BigDecimal(0);
  private String _text = "";
  private Integer _orderInDs = null;
  private DrivingDirections _drivingDirections = null;

  UnitOfDistance _unitOfDistance = GeocodeUtils.getDefaultUnitOfDistance();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSegmentDistance()
  {
    BigDecimal distance = getDistance();
    // BigDecimal.compareTo returns 1 only for a larger value, so a zero, negative or null distance
    // yields an empty string instead of a formatted zero.
    if (distance != null && distance.compareTo(BigDecimal.valueOf(0)) >= 1)
    {
      return GeocodeUtils.distanceToString(distance, _unitOfDistance);
    }
    return "";
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSegmentTimeInMinutes()
  {
    if (_time != null && (_time.intValue() > 0))
    {
      // Any positive time under a minute, such as 45 seconds, shows as "< 1" and the label instead
      // of rounding to zero.
      if (_time.intValue() < 60)
      {
        return "< 1 " + MIN_STRING;
      }
      // _time is in seconds; whole minutes only
      int segmentTimeInMinutes = Math.round(_time.intValue() / 60);
      // The integer division drops the remainder before Math.round sees it, so 150 seconds gives 2
      // and 119 gives 1.
      return new StringBuffer().append(segmentTimeInMinutes).append(" ").append(MIN_STRING).toString();
    }
    // Null, zero or negative times give a single space, unlike the empty string returned for
    // distance.
    return " ";
  }


  /**
   * Depending on _unitOfDistance, this segment distance will be in kilometers or miles
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public BigDecimal getDistance()
  {
    return _distance;
  }


  /**
   * Depending on _unitOfDistance, this segment distance will be in kilometers or miles
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setDistance(BigDecimal value)
  {
    _distance = value;
  }


  @Scriptable(ScriptabilityModifier.ALL)
  public String getText()
  {
    return _text;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setText(String value)
  {
    _text = value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getTime()
  {
    return _time;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setTime(Integer value)
  {
    _time = value;
  }

  /**
   * The unit of distance used for getDistance and getSegmentDistance
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UnitOfDistance getUnitOfDistance()
  {
    return _unitOfDistance;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setUnitOfDistance(UnitOfDistance unit)
  {
    _unitOfDistance = unit;
  }

}
