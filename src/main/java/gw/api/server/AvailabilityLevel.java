package gw.api.server;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The java representation of a system runlevel where {@link AvailabilityLevel#NONE} is the lowest value and {@link AvailabilityLevel#MULTIUSER} is the
 * highest value.
 */
public enum AvailabilityLevel
{
  /**
   * Declaration order is the ranking used through ordinal() in getLesserOrEqualAvailabilityLevels;
   * reordering or inserting constants changes which levels count as lower.
   */
  NONE(new DisplayKey("Java.AvailabilityLevel.NONE")),
  STARTING(new DisplayKey("Java.AvailabilityLevel.STARTING")),
  MAINTENANCE(new DisplayKey("Java.AvailabilityLevel.MAINTENANCE")),
  DAEMONS(new DisplayKey("Java.AvailabilityLevel.DAEMONS")),
  MULTIUSER(new DisplayKey("Java.AvailabilityLevel.MULTIUSER"));

  private DisplayKey _displayKey;

  AvailabilityLevel( DisplayKey key )
  {
    _displayKey = key;
  }

  /**
   * Maps this {@link AvailabilityLevel} to {@link Runlevel}
   *
   * @return the {@link Runlevel} associated to this {@link AvailabilityLevel}
   */
  public Runlevel getRunlevel()
  {
    switch( this )
    {
      case NONE:
        return Runlevel.NONE;

      // STARTING maps to SHUTDOWN and getAvailabilityLevel maps it back; keep both switches in
      // step.
      case STARTING:
        return Runlevel.SHUTDOWN;

      case MAINTENANCE:
        return Runlevel.NODAEMONS;

      case DAEMONS:
        return Runlevel.DAEMONS;

      case MULTIUSER:
        return Runlevel.MULTIUSER;

      // Reached only by a constant without a case above, which then fails at runtime.
      default:
        throw new IllegalStateException( "unsupported enum " + this );
    }
  }

  /**
   * @return the translated name of this {@link AvailabilityLevel}
   */
  public String getLocalizedName()
  {
    // Resolves the tag on every call instead of caching the text.
    return gw.api.locale.DisplayKey.get( _displayKey.getTag() );
  }

  /**
   * Returns the {@link AvailabilityLevel} for the given {@link Runlevel}.
   *
   * @param value the {@link Runlevel}
   *
   * @return the {@link AvailabilityLevel} or <tt>null</tt> if not known
   */
  public static AvailabilityLevel getAvailabilityLevel( Runlevel value )
  {
    // A null Runlevel throws NullPointerException at the switch, as in the other static methods.
    switch( value )
    {
      case NONE:
        return NONE;
      case SHUTDOWN:
        return STARTING;
      case NODAEMONS:
        return MAINTENANCE;
      case DAEMONS:
        return DAEMONS;
      case MULTIUSER:
        return MULTIUSER;
    }
    // Runlevels outside the five mapped ones give null; isSupportedRunlevel can tell these apart
    // beforehand.
    return null;
  }

  /**
   * Returns whether the given runlevel is among the supported values
   *
   * @param value the {@link Runlevel}
   *
   * @return whether the given runlevel is among the supported values
   */
  public static boolean isSupportedRunlevel( Runlevel value )
  {
    // Must list the same cases as getAvailabilityLevel.
    switch( value )
    {
      case NONE:
      case SHUTDOWN:
      case NODAEMONS:
      case DAEMONS:
      case MULTIUSER:
        return true;
    }
    return false;
  }

  /**
   * @param level the {@link AvailabilityLevel}
   *
   * @return the list of the {@link AvailabilityLevel}s lesser or equal than the given level
   */
  public static List<AvailabilityLevel> getLesserOrEqualAvailabilityLevels( AvailabilityLevel level )
  {
    ArrayList<AvailabilityLevel> list = new ArrayList<AvailabilityLevel>();

    for( AvailabilityLevel l : values() )
    {
      // Example: DAEMONS (ordinal 3) yields NONE, STARTING, MAINTENANCE, DAEMONS, in declaration
      // order. A null level throws NullPointerException.
      if( l.ordinal() <= level.ordinal() )
      {
        list.add( l );
      }
    }

    return list;
  }

  /**
   * Gets the list of the lower {@link Runlevel}s plus the given level itself
   */
  public static Runlevel[] getAllIncludedRunlevels( Runlevel value )
  {
    // Each array runs from lowest to highest and holds the given level last.
    switch( value )
    {
      case NONE:
        return new Runlevel[]{
          Runlevel.NONE
        };
      case SHUTDOWN:
        return new Runlevel[]{
          Runlevel.NONE,
          Runlevel.SHUTDOWN
        };
      case NODAEMONS:
        return new Runlevel[]{
          Runlevel.NONE,
          Runlevel.SHUTDOWN,
          Runlevel.NODAEMONS
        };
      case DAEMONS:
        return new Runlevel[]{
          Runlevel.NONE,
          Runlevel.SHUTDOWN,
          Runlevel.NODAEMONS,
          Runlevel.DAEMONS
        };
      case MULTIUSER:
        return new Runlevel[]{
          Runlevel.NONE,
          Runlevel.SHUTDOWN,
          Runlevel.NODAEMONS,
          Runlevel.DAEMONS,
          Runlevel.MULTIUSER
        };
    }
    // Unmapped runlevels give an empty array, never null.
    return new Runlevel[]{};
  }

  /**
   * Gets the list of the lower {@link Runlevel}s plus the given level itself in reversed order
   */
  public static Runlevel[] getAllIncludedRunlevelsReversed( Runlevel value )
  {
    // Highest first; each case is the exact reverse of its case in getAllIncludedRunlevels, so
    // edit both together.
    switch( value )
    {
      case NONE:
        return new Runlevel[]{
          Runlevel.NONE
        };
      case SHUTDOWN:
        return new Runlevel[]{
          Runlevel.SHUTDOWN,
          Runlevel.NONE
        };
      case NODAEMONS:
        return new Runlevel[]{
          Runlevel.NODAEMONS,
          Runlevel.SHUTDOWN,
          Runlevel.NONE
        };
      case DAEMONS:
        return new Runlevel[]{
          Runlevel.DAEMONS,
          Runlevel.NODAEMONS,
          Runlevel.SHUTDOWN,
          Runlevel.NONE
        };
      case MULTIUSER:
        return new Runlevel[]{
          Runlevel.MULTIUSER,
          Runlevel.DAEMONS,
          Runlevel.NODAEMONS,
          Runlevel.SHUTDOWN,
          Runlevel.NONE
        };
    }
    // Unmapped runlevels give an empty array here too.
    return new Runlevel[]{};
  }
}
