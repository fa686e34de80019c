/*
 * Defines the server run levels in a fixed order and lets script code look one up by name or by
 * position, step to a neighbouring level, or compare two levels. Every lookup and comparison uses
 * declaration order, so reordering the constants changes the results.
 */
package gw.api.system.server;

import com.elnovio.pl.system.server.InitTab;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.Serializable;
import java.lang.reflect.Field;

@PublishInGosu
public enum Runlevel implements Serializable {
  @Scriptable NONE,
  @Scriptable ELNOVIO_STARTUP,
  @Scriptable SHUTDOWN,
  @Scriptable NODAEMONS,
  @Scriptable DAEMONS,
  @Scriptable MULTIUSER;

  @Scriptable
  public static Runlevel getCurrent() {
    return InitTab.getInstance().getRunLevel();
  }

  @Scriptable
  public static Runlevel getRunlevel(String value) {
    try {
      // The name is upper-cased first, so "daemons" finds DAEMONS; a null name throws
      // NullPointerException here instead of the wrapped message.
      Field f = Runlevel.class.getDeclaredField(value.toUpperCase());
      return (Runlevel) f.get(null);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException("invalid run level " + value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("invalid run level " + value);
    }
  }

  @Scriptable
  public static Runlevel getRunlevel(int value) {
    Runlevel[] values = values();
    // The index is the ordinal: 0 gives NONE, 5 gives MULTIUSER, and 6 or -1 throws.
    if ( value < 0 || value >= values.length )
    {
      throw new IndexOutOfBoundsException("invalid run level " + value);  
    }
    return values[value];
  }

  @Scriptable
  public Runlevel getNextHighest() {
    Runlevel retVal = null;
    Runlevel[] values = values();
    // Returns null at MULTIUSER, the top level, just as getNextLowest returns null at NONE.
    if (this.ordinal()+1 < values.length){
      retVal = values[this.ordinal() + 1];
    }
    return retVal;
  }
  
  @Scriptable
  public Runlevel getNextLowest() {
    Runlevel retVal = null;
    if (this.ordinal() > 0){
      retVal = values()[this.ordinal() - 1];
    }
    return retVal;
  }

  // Comparisons by declaration order
  @Scriptable
  public boolean isEarlier( Runlevel rhs ) {
    return ordinal() < rhs.ordinal();
  }

  @Scriptable
  public boolean isLater( Runlevel rhs ) {
    return ordinal() > rhs.ordinal();
  }

}
