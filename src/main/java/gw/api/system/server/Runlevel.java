package gw.api.system.server;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.server.InitTab;

import gw.lang.PublishInGosu;

import java.io.Serializable;

/**
 * Indicates the current state of the system.
 */
@PublishInGosu
public enum Runlevel implements Serializable {
  /**
   * Declaration order is significant. Ordinals (NONE=0 through MULTIUSER=5) drive
   * getRunlevel(int), getNextHighest, getNextLowest, isEarlier and isLater. Reordering or
   * inserting constants changes all of them.
   */
  NONE (new DisplayKey("Java.Runlevel.NONE")),
  ELNOVIO_STARTUP (new DisplayKey("Java.Runlevel.ELNOVIO_STARTUP")),
  SHUTDOWN (new DisplayKey("Java.Runlevel.SHUTDOWN")),
  NODAEMONS (new DisplayKey("Java.Runlevel.NODAEMONS")),
  DAEMONS (new DisplayKey("Java.Runlevel.DAEMONS")),
  MULTIUSER (new DisplayKey("Java.Runlevel.MULTIUSER"));
  
  private final DisplayKey _displayKey;
  private Runlevel(DisplayKey key)
  {
    _displayKey = key;
  }

  /**
   * Returns localized name for the enumerate value.
   */
  public String getLocalizedName()
  {
    return gw.api.locale.DisplayKey.get(_displayKey.getTag());
  }

  /**
   * Returns the current runlevel of the Elnovio application.
   */
  public static Runlevel getCurrent() {
    return InitTab.getInstance().getRunLevel();
  }
  
  /**
   * @param value the runlevel name
   * @return the runlevel corresponding to the name
   */
  public static Runlevel getRunlevel(String value) {
    try {
      // Matching is case-insensitive through uppercasing, e.g. "daemons" gives DAEMONS.
      return Runlevel.valueOf(value.toUpperCase());    
    } catch (IllegalArgumentException | NullPointerException e) {
      // Null and unknown names both end up as a RuntimeException, with the original exception as
      // cause.
      throw new RuntimeException("invalid run level " + value, e);
    }
  }

  /**
   * @param value the ordinal of the runlevel
   * @return the runlevel corresponding to the numeric value
   */
  public static Runlevel getRunlevel(int value) {
    Runlevel[] runlevels = Runlevel.values();
    // Valid ordinals are 0 to values().length - 1, currently 0 to 5. Anything else throws
    // IndexOutOfBoundsException naming the bad value.
    if (value < 0 || value >= runlevels.length) {
      throw new IndexOutOfBoundsException("invalid run level " + value);
    }
    return runlevels[value];
  }

  /**
   * Returns the runlevel with an ordinal one more than that of this instance,
   * or null if there is no runlevel with a higher ordinal.
   */
  public Runlevel getNextHighest() {
    Runlevel[] runlevels = Runlevel.values();
    // MULTIUSER, the last constant, has no higher level and gets null.
    if (this.ordinal() + 1 < runlevels.length) {
      return runlevels[this.ordinal() + 1];
    }
    return null;
  }

  /**
   * Returns the runlevel with an ordinal one less than that of this instance,
   * or null if there is no runlevel with a lower ordinal.
   */
  public Runlevel getNextLowest() {
    // NONE, ordinal 0, has no lower level and gets null.
    if (this.ordinal() > 0) {
      return Runlevel.values()[this.ordinal() - 1];
    }
    return null;
  }

  /**
   * Returns <code>true</code> if this runlevel has a lower ordinal than
   * <code>rhs</code> (as returned by {@link #ordinal}), otherwise returns
   * <code>false</code> (if they are equal, the method returns false).
   */
  public boolean isEarlier(Runlevel rhs) {
    // A null rhs throws NullPointerException, here and in isLater.
    return this.ordinal() < rhs.ordinal();
  }

  /**
   * Returns <code>true</code> if this runlevel has an ordinal greater than
   * <code>rhs</code> (as returned by {@link #ordinal}), otherwise returns
   * <code>false</code>.
   */
  public boolean isLater(Runlevel rhs) {
    return this.ordinal() > rhs.ordinal();
  }
}
