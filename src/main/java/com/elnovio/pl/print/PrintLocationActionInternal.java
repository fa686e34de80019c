/*
 * Static entry points that print a destination or a location with the given print settings,
 * forwarding each call unchanged to the FriendAccess implementation returned by FRIEND_ACCESSOR,
 * which is created against PrintLocationAction.
 */
package com.elnovio.pl.print;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.print.PrintLocationAction;
import gw.api.print.PrintSettings;

import pcf.api.Destination;
import pcf.api.Location;

public class PrintLocationActionInternal
{
  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR = new FriendAccessor<FriendAccess>(PrintLocationAction.class);

  public static void printLocation(Destination destinationId, PrintSettings settings)
  {
    FRIEND_ACCESSOR.access().printLocation( destinationId, settings );
  }

  public static void printLocation(Location location, PrintSettings printSettings)
  {
    FRIEND_ACCESSOR.access().printLocation( location, printSettings );
  }

  /**
   * Whatever object the accessor returns must implement both overloads.
   */
  public interface FriendAccess
  {
    public void printLocation(Destination destinationId, PrintSettings settings);

    public void printLocation(Location locationId, PrintSettings printSettings);
  }
}
