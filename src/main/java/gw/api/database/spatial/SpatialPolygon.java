package gw.api.database.spatial;

import com.google.common.base.Preconditions;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.datamodel.spatial.MultiPolygon;
import com.elnovio.pl.system.database.datamodel.spatial.Polygon;
import com.elnovio.pl.system.database.datamodel.spatial.Ring;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonAccessor;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;
import com.elnovio.pl.system.database.support.SpatialPolygonValidator;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;

import java.io.InputStream;
import java.math.BigDecimal;

/**
 * A polygon used for spatial queries.
 * <p>
 * The SpatialPolygon can be created as a rectangle from two points, from well-known text (<b>WKT</b>),
 * or from a named input stream.
 * </p>
 * <p>
 * Validation is lazy: it is not done until isValid() or getValidationResult() is called.
 * </p>
 */
@PublishInGosu
public final class SpatialPolygon implements SpatialObject
{
  /**
   * Gives the accessor callbacks into the two private methods below, so datamodel code can reach
   * them while they stay private. Registration runs when this class is initialized; equals and
   * hashCode go through it.
   */
  static
  {
    SpatialPolygonAccessor.FRIEND_ACCESS.init( new SpatialPolygonAccessor.FriendAccess()
    {
      public boolean hasBeenValidated( SpatialPolygon that )
      {
        return that.hasBeenValidated();
      }

      public MultiPolygon asMultiPolygon( SpatialPolygon that )
      {
        return that.asMultiPolygon();
      }
    } );
  }

  /**
   * Creates a rectangular SpatialPolygon defined by two SpatialPoint objects on opposite corners.
   * The two points must differ in both latitude and longitude, otherwise they form a line.
   *
   * @param vertex1 A point in one corner of the rectangle
   * @param vertex2 A point on the diagonal on the opposite corner
   * @return a rectangular SpatialPolygon
   * @throws IllegalArgumentException if the two points create a horizontal or vertical line rather than
   *                                  a rectangle or square.
   */
  public static SpatialPolygon createRectangle( final SpatialPoint vertex1, final SpatialPoint vertex2 )
  {
    assertRectangle( vertex1, vertex2 );
    // This is a closed five-point ring that ends on its first vertex. Corners 0,0 and 2,1 give
    // (0,0) (2,0) (2,1) (0,1) (0,0).
    final Ring ring = new Ring( vertex1,
      new SpatialPoint( vertex2.getLongitude(), vertex1.getLatitude() ),
      vertex2,
      new SpatialPoint( vertex1.getLongitude(), vertex2.getLatitude() ),
      vertex1 );

    final Polygon poly = new Polygon( ring );
    final MultiPolygon multi = new MultiPolygon( null, poly );
    return SpatialPolygonWKTTransformer.toSpatialPolygon( multi );
  }

  public static SpatialPoint centerOfRectangle( final SpatialPoint vertex1, final SpatialPoint vertex2 )
  {
    assertRectangle( vertex1, vertex2 );

    return new SpatialPoint( average( vertex1.getLongitude(), vertex2.getLongitude() ),
      average( vertex1.getLatitude(), vertex2.getLatitude() ) );
  }

  private static BigDecimal average( BigDecimal bigDecimal1, BigDecimal bigDecimal2 )
  {
    // Half of a finite decimal always terminates, so divide without a scale never throws here. For
    // example, 1 + 2 gives 1.5.
    return bigDecimal1.add( bigDecimal2 ).divide( new BigDecimal( 2 ) );
  }

  private static void assertRectangle( final SpatialPoint vertex1, final SpatialPoint vertex2 )
  {
    // Throws when the points share a latitude or a longitude; any other pair passes.
    if( vertex1.getLatitude().equals( vertex2.getLatitude() ) ||
      vertex1.getLongitude().equals( vertex2.getLongitude() ) )
    {
      throw new IllegalArgumentException( DisplayKey.get( "Java.Database.Spatial.FailedToCreateRectangleBecausePointsFormLine",
        vertex1.getWellKnownText(), vertex2.getWellKnownText() ) );
    }
  }

  private String _wellKnownText;
  private String _streamName;
  private MultiPolygon _multiPolygon;
  private final SpatialPolygonValidator _validator;

  public SpatialPolygon()
  {
    _validator = new SpatialPolygonValidator( this );
  }

  /**
   * The text is parsed here, but validation still waits for isValid or getValidationResult.
   */
  public SpatialPolygon( final String wellKnownText )
  {
    ArgCheck.nonNull( wellKnownText, "wellKnownText" );
    _wellKnownText = wellKnownText;
    _validator = new SpatialPolygonValidator( this );
    _multiPolygon = SpatialPolygonWKTTransformer.fromWellKnownText( _wellKnownText );
  }

  /**
   * Only the stream must be non-null; the name may be null. Well-known text stays null for
   * polygons built this way.
   */
  public SpatialPolygon( final String streamName, final InputStream stream )
  {
    ArgCheck.nonNull( stream, "stream" );
    _streamName = streamName;
    _validator = new SpatialPolygonValidator( this );
    _multiPolygon = com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer.fromWellKnownStream( streamName, stream );
  }

  @Override
  public String getWellKnownText()
  {
    return _wellKnownText;
  }

  public String getStreamName()
  {
    return _streamName;
  }

  void setWellKnownText( String wellKnownText )
  {
    // Only a first assignment is allowed; a second call throws IllegalStateException.
    Preconditions.checkState( _wellKnownText == null, "Cannot set Well-Known Text because it is already initialized." );
    _wellKnownText = wellKnownText;
  }

  /**
   * Validates the spatial polygon.
   *
   * @return boolean whether the polygon is valid.
   * @see #getValidationResult()
   */
  public boolean isValid()
  {
    // The validator yields a pair: the first value is validity and the second is the message.
    return _validator.get().getFirst();
  }

  /**
   * The validation message for the given polygon.
   *
   * @return String of the validation message
   * @see #isValid()
   */
  public String getValidationResult()
  {
    return _validator.get().getSecond();
  }

  private boolean hasBeenValidated()
  {
    // True once the validator has produced its result.
    return _validator.isLoaded();
  }

  private MultiPolygon asMultiPolygon()
  {
    // A polygon built empty and given text through the setter is parsed on first use, then cached.
    if( _multiPolygon == null )
    {
      _multiPolygon = SpatialPolygonWKTTransformer.fromWellKnownText( _wellKnownText );
    }
    return _multiPolygon;
  }

  @Override
  public String toString()
  {
    if( _wellKnownText != null )
    {
      // Stream-built polygons have no text, so they show the stream name instead.
      return getWellKnownText();
    }
    else
    {
      return getStreamName();
    }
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

    final SpatialPolygon that = (SpatialPolygon) o;
    // Equality and hashCode use the parsed geometry, not the source text or the stream name.
    return SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon( this ).equals( SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon( that ) );
  }

  @Override
  public int hashCode()
  {
    return SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon( this ).hashCode();
  }
}
