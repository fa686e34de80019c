package com.elnovio.pl.web.navigation.autosave;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;

import java.util.List;

public interface AutoSaveCache
{
  public ImmutableList<Location> getAutoSavedLocations();

  /**
   * Stores locationToPreserve in the entry keyed by the destination of currentLocation, creating
   * the entry if needed.
   */
  public void preserve(Location locationToPreserve, Location currentLocation);

  /**
   * Removes the entry for the destination and returns its locations.
   */
  public List<Location> restore(Destination currentDestination);

  public void clear(Destination currentDestination);

  public void clearAll();

  /**
   * Determine if the specified destination leads to an entry in the cache that contains an unsaved work location.
   * @param leavingLocationDestination Destination where user is trying to navigate
   * @return True if destination leads to an entry in the cache that contains an unsaved work location. False otherwise.
   */
  public boolean leadsToUnsavedWorkEntry(Destination leavingLocationDestination);

  /**
   * True if any entry holds at least one location with unsaved work.
   */
  public boolean unsavedWorkExists();

  /**
   * Returns the label for the top work in the entry containing the given location
   * @param entryLocationKey A location contained in an entry in the auto save cache
   * @return The top work label, or null if there is no entry for the given location or the entry does not have any work
   */
  public String getTopWorkLabelInEntry( Location entryLocationKey );

  /**
   * True if any entry holds the given location.
   */
  public boolean containsLocation( Location location );

  /**
   * For every location stored in the cache, add a local unsaved work location, if that cache
   * entry contains locations with unsaved work.
   * 
   * @param unsavedWork UnsavedWork object to hold the unsaved work locations
   */
  public void addAllUnsavedWork( UnsavedWork unsavedWork );
}
