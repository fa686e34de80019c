/*
 * Counts visits to one navigation location, identified by its LocationKey. equals, hashCode and
 * compareTo all use only the key, so the visit count and the location type never affect set or map
 * membership, and the count can change through incrementNumVisits while the stat sits in a hash
 * set. The location type is turned into a name string once at construction.
 */
package gw.api.tools;

import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.util.ClassUtil;

public class LocationUsageStat implements Comparable {

  private LocationKey _locationKey;
  private String _locationType;
  private int _numVisits;

  public LocationUsageStat( LocationKey locationKey, Class locationType, int initialNumVisits )
  {
    _locationKey = locationKey;
    // Only the string form is kept; the Class object is not stored.
    _locationType = locationTypeToString( locationType );
    _numVisits = initialNumVisits;
  }

  public LocationKey getLocationKey()
  {
    return _locationKey;
  }

  public String getLocationType()
  {
    return _locationType;
  }

  public int getNumVisits()
  {
    return _numVisits;
  }

  public void incrementNumVisits()
  {
    // There is no overflow guard, so incrementing past Integer.MAX_VALUE wraps to a negative
    // count.
    _numVisits++;
  }

  /**
   * Compare based on location key only.
   */
  public int compareTo( Object o )
  {
    LocationUsageStat rhs = (LocationUsageStat) o;
    // Consistent with equals, since both compare only the location key.
    return _locationKey.compareTo(rhs._locationKey);
  }

  /**
   * Equality based on location key only.
   */
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( !( o instanceof LocationUsageStat ) ) return false;

    final LocationUsageStat locationUsageStat = (LocationUsageStat) o;

    if( !_locationKey.equals( locationUsageStat._locationKey ) ) return false;

    return true;
  }

  /**
   * Hash code based on location key only.
   */
  public int hashCode()
  {
    return _locationKey.hashCode();
  }

  private String locationTypeToString( Class locationType )
  {
    return ClassUtil.getClassNameNoPackage( locationType );
  }

}
