package gw.api.web;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;
import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWorkLocation;

import gw.lang.PublishInGosu;

import java.util.Optional;

import pcf.api.Destination;

/**
 * This class provides helper methods for UI code manipulating "unsaved work".
 * This is the mechanism used to automatically save work on multiple screens,
 * so that going to a different screen does not lose the work.
 */
@PublishInGosu
public class UnsavedWorkHelper {

  /**
   * Clear all the unsaved work.
   */
  public static void clearAllUnsavedWorkEntries() {
    // Each auto-saved location clears itself from the cache. Without a Navigator nothing is
    // cleared and an error is logged.
    getAutoSaveCache().ifPresent(cache -> cache.getAutoSavedLocations().forEach(Location::clearFromAutoSaveCache));
  }

  /**
   * Clear all the unsaved work for a given destination.
   *
   * @param destination the destination to clear work for
   */
  public static void clearUnsavedWorkEntryForDestination(Destination destination) {
    // The public Destination is cast to the internal type, so any other implementation throws
    // ClassCastException.
    getAutoSaveCache().ifPresent(cache -> cache.clear((com.elnovio.pl.web.navigation.Destination) destination));
  }

  /**
   * Go to an unsaved entry.
   *
   * @param key the key of the unsaved work to go to.
   */
  public static void goToUnsavedWork(String key) {
    // Throws IllegalStateException when no unsaved work has this key; canGoToUnsavedWork checks
    // for that first.
    getLocationByKey(key).go();
  }

  /**
   * Go to an unsaved work group.
   *
   * @param key the key of the unsaved work to go to.
   */
  public static void goToUnsavedWorkGroup(String key) {
    // Same lookup and failure as goToUnsavedWork, but it navigates to the entry's group.
    getLocationByKey(key).goToGroup();
  }

  /**
   * Checks if there is an unsaved work entry for the provided key.
   *
   * @param key the key to use to find the unsaved work entry.
   * @return true if the unsaved work entry exists, false otherwise.
   */
  public static boolean canGoToUnsavedWork(String key) {
    return findLocationByKey(key).isPresent();
  }

  /**
   * Empty when there is no Navigator, as on non-UI threads; callers then do nothing.
   */
  private static Optional<AutoSaveCache> getAutoSaveCache() {
    Navigator navigator = PLDependencies.getNavigator();
    if (navigator == null) {
      PLLoggerCategory.UI.error("The AutoSaveCache can only be used from UI threads, a Navigator must be present.");
      return Optional.empty();
    }
    return Optional.of(navigator.getAutoSaveCache());
  }

  private static UnsavedWorkLocation getLocationByKey(String key) {
    return findLocationByKey(key)
      .orElseThrow(() -> new IllegalStateException("UnsavedWorkLocation with key: " + key + " cannot be found"));
  }

  private static Optional<UnsavedWorkLocation> findLocationByKey(String key) {
    return UnsavedWork.getAll().findByKey(key);
  }
}
