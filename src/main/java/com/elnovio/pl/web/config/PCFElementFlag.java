package com.elnovio.pl.web.config;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Flags share one int bit mask per element; each instance takes the next free bit in declaration
 * order, so reordering the constants changes every bit value.
 */
public class PCFElementFlag 
{
  private final int _bit;
  private final PCFElementFlag _cacheValueFlag;

  /**
   * Must stay declared above the flag constants: static initializers run in textual order, and
   * every constructor appends to this list.
   */
  private static List<PCFElementFlag> _allFlags = new ArrayList<>();
  /** Whether enterHandler was called on the widget. */
  public static final PCFElementFlag ENTER_CALLED                     = new PCFElementFlag();
  /** Whether onPostCreate was called on the widget. */
  public static final PCFElementFlag POST_CREATE_CALLED               = new PCFElementFlag();
  /** Whether leaveHandler was called on the widget. */
  public static final PCFElementFlag LEAVE_CALLED                     = new PCFElementFlag();
  /** Whether onClearCache was called since the last call to onEnter on the panel element. */
  public static final PCFElementFlag ON_CLEAR_CACHE_CALLED            = new PCFElementFlag();
  /** Whether the underlying value has been set. */
  public static final PCFElementFlag CHANGED                          = new PCFElementFlag();
  /** Whether we are in the process of firing and processing an ActionEvent. */
  public static final PCFElementFlag ON_CHANGE_EVENT_PENDING          = new PCFElementFlag();
  /** When ActionListener registered. */
  public static final PCFElementFlag DISABLE_ACTION_LISTENER          = new PCFElementFlag();
  /** Set when get{Min,Max}Value is called, and reset whenever evaluateInitialValue is called. */
  public static final PCFElementFlag VALUE_RANGE_CHANGED              = new PCFElementFlag();
  /**
   * A cache pair uses two bits: first the value flag, then the flag that records whether that
   * value has been cached.
   */
  public static final PCFElementFlag ACTION_PERMITTED_REQUEST_CACHE   = cacheFlagPair();
  public static final PCFElementFlag WIDGET_AVAILABLE_REQUEST_CACHE   = cacheFlagPair();
  public static final PCFElementFlag VISIBLE_VALUE_REQUEST_CACHE      = cacheFlagPair();
  public static final PCFElementFlag ITERATOR_ENTRY_BLANK = new PCFElementFlag();
  public static final PCFElementFlag ITERATOR_ENTRY_ADDED = new PCFElementFlag();
  public static final PCFElementFlag ON_PRE_RENDER_CALLED_SUPER  = new PCFElementFlag();
  /** The request cache value for all the EditableOrPanelAlternateViewToggleableElement check modes */
  public static final PCFElementFlag EDITABLE_VALUE_REQUEST_CACHE = cacheFlagPair();
  /** request cache for toolbar flag ACTIVE. Those are intended to be used taking row selection into account */
  public static final PCFElementFlag TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE  = cacheFlagPair();
  public static final PCFElementFlag VARIABLES_WERE_INITIALIZED_ON_ENTER = new PCFElementFlag();

  /**
   * Must stay below the last flag constant, or flags declared after it would be left out of the
   * snapshot.
   */
  private static final List<PCFElementFlag> _cacheInitFlags = ImmutableList.copyOf(
    _allFlags.stream()
      .filter(PCFElementFlag::isCacheInitFlag)
      .collect(Collectors.toList())
  );

  private static PCFElementFlag cacheFlagPair()
  {
    PCFElementFlag valueFlag = new PCFElementFlag();
    // Only the returned flag is kept as a constant; the value flag is reachable only through
    // getCacheValueFlag().
    return new PCFElementFlag(valueFlag);
  }

  private PCFElementFlag()
  {
    this(null);
  }

  /**
   * Create a new PCFElementFlag that represents whether or not the value of {@code cacheValueFlag} has been cached.
   * @param cacheValueFlag The flag whose value to cache.
   */
  private PCFElementFlag(PCFElementFlag cacheValueFlag)
  {
    // By the last declaration 22 bits are in use: 16 single flags plus 5 pairs of two.
    int numFlags = _allFlags.size();
    // Only checked when assertions are enabled; a 33rd flag would shift past the int width, since
    // Java masks the shift count to 0..31.
    assert numFlags < 32 : "Cannot have more than 32 PCFElementFlags";
    _bit = 1 << numFlags;
    _cacheValueFlag = cacheValueFlag;
    _allFlags.add(this);
  }

  public final int setBit(int mod, boolean value)
  {
    return setBit(mod, value, _bit);
  }

  public final boolean getBit(int mod)
  {
    return getBit(mod, _bit);
  }

  /** Whether this flags value is used as the cache request cache value for a second flag. */
  public boolean isCacheInitFlag()
  {
    return _cacheValueFlag != null;
  }

  /** Get the flag whose value is cached by this flag. */
  public PCFElementFlag getCacheValueFlag()
  {
    if (_cacheValueFlag == null)
    {
      // Plain flags have no paired value flag.
      throw new IllegalStateException("Not a cache init flag");
    }
    return _cacheValueFlag;
  }

  public static boolean getBit(int mod, int bit)
  {
    return (mod & bit) != 0;
  }

  /**
   * Returns the updated mask and leaves the caller's variable unchanged, so callers must store the
   * result. For example, mod 0b0101 with bit 0b0100 and false gives 0b0001.
   */
  public static int setBit(int mod, boolean bValue, int bit)
  {
    if (bValue)
    {
      return mod |= bit;
    }
    else
    {
      return mod &= (~bit);
    }
  }

  public static List<PCFElementFlag> cacheInitFlags()
  {
    return _cacheInitFlags;
  }
}
