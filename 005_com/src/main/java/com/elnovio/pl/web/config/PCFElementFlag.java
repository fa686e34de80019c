/*
 * Defines a fixed set of bit flags that element code packs into a single int, with each flag
 * owning one bit chosen by its creation order. The private constructor gives each new flag the
 * next free bit, taken from the size of the shared _allFlags list, so the order of the static
 * fields below fixes every bit value. cacheFlagPair creates two consecutive flags: a value flag,
 * and a cache-init flag that points at it. _cacheInitFlags collects the init flags once all
 * constants exist.
 */
package com.elnovio.pl.web.config;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Element level flags.
 */
public class PCFElementFlag
{
  // bit for this particular flag
  private final int _bit;
  /**
   * Non-null only for the init half of a cacheFlagPair, where it names the flag that holds the
   * cached value.
   */
  private final PCFElementFlag _cacheValueFlag;
  /**
   * Declared before the constants so that it exists when their constructors append to it; its size
   * at each construction becomes the next bit index.
   */
  private static List<PCFElementFlag> _allFlags = new ArrayList<>();

  private PCFElementFlag()
  {
    this(null);
  }

  private PCFElementFlag(PCFElementFlag cacheValueFlag)
  {
    int numFlags = _allFlags.size();
    assert numFlags < 32 : "Cannot have more than 32 PCFElementFlags";
    _bit = 1 << numFlags;
    _cacheValueFlag = cacheValueFlag;
    _allFlags.add( this );
  }

  public final int setBit( int mod, boolean value )
  {
    return setBit( mod, value, _bit );
  }

  public final boolean getBit( int mod )
  {
    return getBit( mod, _bit );
  }

  public boolean isCacheInitFlag()
  {
    return _cacheValueFlag != null;
  }

  public PCFElementFlag getCacheValueFlag()
  {
    if( _cacheValueFlag == null )
    {
      throw new IllegalStateException( "Not a cache init flag" );
    }
    return _cacheValueFlag;
  }

  public static boolean getBit( int mod, int bit ) { return (mod & bit) != 0; }

  public static int setBit( int mod, boolean bValue, int bit )
  {
    if (bValue)
    {
      return mod |= bit;
    }
    else
    {
      return mod &= ~bit;
    }
  }




  public static final PCFElementFlag ENTER_CALLED = new PCFElementFlag();
  public static final PCFElementFlag POST_CREATE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag LEAVE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag ON_CLEAR_CACHE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag CHANGED = new PCFElementFlag();
  public static final PCFElementFlag ON_CHANGE_EVENT_PENDING = new PCFElementFlag();
  public static final PCFElementFlag DISABLE_ACTION_LISTENER = new PCFElementFlag();

  public static final PCFElementFlag VALUE_RANGE_CHANGED = new PCFElementFlag();
  /**
   * The hidden value flag made here takes bit 256, and this init flag takes bit 512.
   */
  public static final PCFElementFlag ACTION_PERMITTED_REQUEST_CACHE = cacheFlagPair();
  public static final PCFElementFlag WIDGET_AVAILABLE_REQUEST_CACHE = cacheFlagPair();
  public static final PCFElementFlag VISIBLE_VALUE_REQUEST_CACHE = cacheFlagPair();
  public static final PCFElementFlag ITERATOR_ENTRY_BLANK = new PCFElementFlag();

  public static final PCFElementFlag ON_PRE_RENDER_CALLED_SUPER = new PCFElementFlag();
  public static final PCFElementFlag EDITABLE_VALUE_REQUEST_CACHE = cacheFlagPair();

  public static final PCFElementFlag TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE = cacheFlagPair();
  public static final PCFElementFlag VARIABLES_WERE_INITIALIZED_ON_ENTER = new PCFElementFlag();

  // Creates a value flag followed by the cache init flag that refers to it
  private static PCFElementFlag cacheFlagPair()
  {
    PCFElementFlag valueFlag = new PCFElementFlag();
    return new PCFElementFlag( valueFlag );
  }


  /**
   * Declared after every constant, so the stream sees the complete list; it keeps only the init
   * flags.
   */
  private static final List<PCFElementFlag> _cacheInitFlags = ImmutableList.copyOf( _allFlags.stream()
          .filter( PCFElementFlag::isCacheInitFlag ).collect( Collectors.toList() ) );

  public static List<PCFElementFlag> cacheInitFlags() {
    return _cacheInitFlags;
  }

}
