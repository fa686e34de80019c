/*
 * Uses the same bit-allocation scheme for a separate set of flags: each constant takes the next
 * bit of an int mask in declaration order, and the helpers read or change that bit in a mask the
 * caller stores. Unlike PCFElementConfigFlag, there is no accessor for the raw bit.
 */
package com.elnovio.pl.web.config;

public class PCFElementFlag
{
  private PCFElementFlag()
  {
    // Only enforced with assertions on; a thirty-third flag would shift by 32, which Java reduces
    // to 0, duplicating ENTER_CALLED's bit.
    assert( NUM_FLAGS < Integer.SIZE ) :
      "Cannot have more than " + Integer.SIZE + " PCFElementFlags";

    _bit = 1 << NUM_FLAGS;

    NUM_FLAGS++;
  }

  public final int setBit( int mod, boolean value )
  {
    return setBit( mod, value, _bit );
  }

  public final boolean getBit( int mod )
  {
    return getBit( mod, _bit );
  }

  public static boolean getBit( int mod, int bit )
  {
    return (mod & bit) != 0;
  }

  /**
   * Clearing uses the complement, so mod 0b0110 with bit 0b0010 and false gives 0b0110 & ~0b0010 =
   * 0b0100, while setting ORs the bit in. The caller must store the result.
   */
  public static int setBit( int mod, boolean bValue, int bit )
  {
    if( bValue )
    {
      return mod |= bit;
    }
    else
    {
      return mod &= ~bit;
    }
  }

  private int _bit;
  /**
   * Declared ahead of the constants so it starts at 0 when they are built: ENTER_CALLED takes 1 <<
   * 0 and TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE_init, the nineteenth, takes 1 << 18.
   */
  private static int NUM_FLAGS = 0;

  public static final PCFElementFlag ENTER_CALLED = new PCFElementFlag();
  public static final PCFElementFlag POST_CREATE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag LEAVE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag SECOND_VERIFY_CALLED = new PCFElementFlag();
  public static final PCFElementFlag ON_CLEAR_CACHE_CALLED = new PCFElementFlag();
  public static final PCFElementFlag CHANGED = new PCFElementFlag();
  public static final PCFElementFlag ON_CHANGE_EVENT_PENDING = new PCFElementFlag();
  public static final PCFElementFlag DISABLE_ACTION_LISTENER = new PCFElementFlag();
  public static final PCFElementFlag VALUE_RANGE_CHANGED = new PCFElementFlag();
  public static final PCFElementFlag ACTION_ENABLED_REQUEST_CACHE_INIT = new PCFElementFlag();
  public static final PCFElementFlag ACTION_ENABLED_REQUEST_CACHE = new PCFElementFlag();
  public static final PCFElementFlag VISIBLE_VALUE_REQUEST_CACHE_INIT = new PCFElementFlag();
  public static final PCFElementFlag VISIBLE_VALUE_REQUEST_CACHE = new PCFElementFlag();
  public static final PCFElementFlag ITERATOR_ENTRY_BLANK = new PCFElementFlag();
  public static final PCFElementFlag ON_PRE_RENDER_CALLED_SUPER = new PCFElementFlag();
  public static final PCFElementFlag EDITABLE_VALUE_REQUEST_CACHE_INIT = new PCFElementFlag();
  public static final PCFElementFlag EDITABLE_VALUE_REQUEST_CACHE = new PCFElementFlag();
  public static final PCFElementFlag TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE = new PCFElementFlag();
  public static final PCFElementFlag TOOLBAR_FLAG_ACTIVE_REQUEST_CACHE_init = new PCFElementFlag();
}
