/*
 * Gives each flag constant its own bit of an int mask, with helpers that test, set or clear a bit
 * in a mask held by the caller. Each private constructor call takes the static counter as its bit
 * position and then increments it, so the constants get consecutive positions.
 */
package com.elnovio.pl.web.config;

public class PCFElementConfigFlag
{
  private PCFElementConfigFlag()
  {
    // Checked only with assertions enabled; past 32 flags, 1 << 32 wraps to bit 0 in Java and
    // would reuse the first flag's bit.
    assert( NUM_FLAGS < Integer.SIZE ) :
      "Cannot have more than " + Integer.SIZE + " PCFElementConfigFlags";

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

  public final int getBit()
  {
    return _bit;
  }

  public static boolean getBit( int mod, int bit )
  {
    return (mod & bit) != 0;
  }

  /**
   * mod is a copy, so the caller must keep the returned mask: mod 0b0101 with bit 0b0100 and false
   * gives 0b0001.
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
   * Initialized before the constants below, whose initializers run in textual order:
   * ON_POPULATE_TYPES_CALLED gets 1 << 0 and FLATTEN, the eighteenth, gets 1 << 17.
   */
  private static int NUM_FLAGS = 0;

  public static final PCFElementConfigFlag ON_POPULATE_TYPES_CALLED = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag BUILT_FROM_XML = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag ON_PRECOMPILE_CALLED = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag VALIDATE_SUFFIX = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag VALID = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HAS_IMPLICIT_ID = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HIDE_IF_READ_ONLY = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HIDE_IF_EDITABLE = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag DEFAULT = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag RETAIN_SCROLL_POSITION = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag RECALCULATE_ARG_ON_REFRESH = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag DOWNLOAD = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag SUB_MENU_ON_DEMAND = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag POST_ON_CHANGE = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag POST_CHANGE_ON_ENTER = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HIDE_CHILDREN_IF_READ_ONLY = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag ALWAYS_EDITABLE = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag FLATTEN = new PCFElementConfigFlag();
}
