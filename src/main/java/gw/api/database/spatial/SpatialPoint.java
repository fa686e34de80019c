package gw.api.database.spatial;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

/**
 * A longitude/latitude point. Fields are null only after the no-argument constructor, and each
 * setter may then run once.
 */
@PublishInGosu
public class SpatialPoint implements SpatialObject
{
  private BigDecimal _longitude;
  private BigDecimal _latitude;

  /**
   * Creates a spatial point from the well-known text.
   *
   * @param wellKnownText Well-Known Text String representing the POINT object to parse.
   * @return A point whose value is produced by parsing the WKT, or null if the WKT is empty.
   */
  public static SpatialPoint parse( String wellKnownText )
  {
    // StringUtils.isEmpty is true for both null and "", so either gives null rather than an
    // exception.
    if( StringUtils.isEmpty( wellKnownText ) )
    {
      return null;
    }

    return com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer.extractPoint( wellKnownText );
  }

  public SpatialPoint()
  {
    //longitude and latitude stay uninitialized until set through the package-private setters.
  }

  /**
   * Creates a spatial point from longitude and latitude. The longitude must be between -180 and 180 degrees inclusive,
   * the latitude between -90 and 90 degrees inclusive.
   *
   * @param longitude The longitude
   * @param latitude  The latitude
   * @throws IllegalArgumentException if out-of-range values are supplied
   * @throws NumberFormatException    if either value is not a valid decimal number.
   */
  public SpatialPoint( String longitude, String latitude )
  {
    this( new BigDecimal( longitude ), new BigDecimal( latitude ) );
  }

  /**
   * Creates a spatial point from longitude and latitude.
   *
   * @param longitude The longitude
   * @param latitude  The latitude
   * @throws IllegalArgumentException if out-of-range values are supplied
   */
  public SpatialPoint( Number longitude, Number latitude )
  {
    ArgCheck.nonNull( longitude, "longitude" );
    ArgCheck.nonNull( latitude, "latitude" );
    // Ranges are checked on the double values before any field is assigned, so an out-of-range
    // point is never built.
    validateLongitude( longitude.doubleValue() );
    validateLatitude( latitude.doubleValue() );
    // A BigDecimal argument is kept with its own scale. Other Number types pass through double, so
    // Integer 10 becomes 10.0 with scale 1.
    _longitude = longitude instanceof BigDecimal ? (BigDecimal) longitude : BigDecimal.valueOf( longitude.doubleValue() );
    _latitude = latitude instanceof BigDecimal ? (BigDecimal) latitude : BigDecimal.valueOf( latitude.doubleValue() );
  }

  private void validateLongitude( double longitude )
  {
    // The bounds are inclusive, so -180 and 180 are accepted.
    if( longitude < -180D || longitude > 180D )
    {
      throw new IllegalArgumentException( DisplayKey.get( "Java.Database.Spatial.LongitudeRange", longitude ) );
    }
  }

  private void validateLatitude( double latitude )
  {
    if( latitude < -90D || latitude > 90D )
    {
      throw new IllegalArgumentException( DisplayKey.get( "Java.Database.Spatial.LatitudeRange", latitude ) );
    }
  }

  /**
   * Returns the spatial point in its well-known text form.
   *
   * @return The well-known text
   */
  @Override
  public String getWellKnownText()
  {
    final StringBuilder wkt = new StringBuilder();
    wkt.append( "POINT(" );
    // The transformer's output lands between "POINT(" and ")".
    SpatialPolygonWKTTransformer.toWellKnownText( wkt, this );
    wkt.append( ")" );
    return wkt.toString();
  }

  public BigDecimal getLongitude()
  {
    // Throws IllegalStateException instead of returning null when the point was built empty and
    // never set.
    Preconditions.checkState( _longitude != null, "Longitude is uninitialized" );
    return _longitude;
  }

  void setLongitude( BigDecimal longitude )
  {
    // Only a first assignment is allowed; a second call throws IllegalStateException.
    Preconditions.checkState( _longitude == null, "Cannot set longitude because it is already initialized." );
    _longitude = longitude;
  }

  public BigDecimal getLatitude()
  {
    Preconditions.checkState( _latitude != null, "Latitude is uninitialized" );
    return _latitude;
  }

  void setLatitude( BigDecimal latitude )
  {
    Preconditions.checkState( _latitude == null, "Cannot set latitude because it is already initialized." );
    _latitude = latitude;
  }

  @Override
  public boolean equals( final Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    final SpatialPoint that = (SpatialPoint) o;

    // Both sides are rounded half up to 12 places first, so 1.5 and 1.50 compare equal. Values
    // that differ only beyond the twelfth place also match.
    if( !_longitude.setScale( 12, RoundingMode.HALF_UP ).equals( that._longitude.setScale( 12, RoundingMode.HALF_UP ) ) )
    {
      return false;
    }
    if( !_latitude.setScale( 12, RoundingMode.HALF_UP ).equals( that._latitude.setScale( 12, RoundingMode.HALF_UP ) ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // same scale as equals, so equal points hash alike
    int result = _longitude.setScale( 12, RoundingMode.HALF_UP ).hashCode();
    result = 31 * result + _latitude.setScale( 12, RoundingMode.HALF_UP ).hashCode();
    return result;
  }

  @Override
  public String toString()
  {
    return getWellKnownText();
  }

}
