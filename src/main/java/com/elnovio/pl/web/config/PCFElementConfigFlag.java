/*
 * Defines the configuration-level bit flags that PCFElementConfig packs into its _packedFlags int.
 * Each constructor call takes the bit at the current NUM_FLAGS and advances the counter, so the
 * declaration order of the fourteen constants fixes their bits; HAS_IMPLICIT_ID, for example, is
 * fourth and gets bit 8. The static helpers do the masking.
 */
package com.elnovio.pl.web.config;

public class PCFElementConfigFlag
{
  // bit for this particular flag
  private int _bit;
  /**
   * Counts the flags built so far; it is declared before the constants, so their constructors
   * count up from zero in declaration order.
   */
  private static int NUM_FLAGS = 0;

  private PCFElementConfigFlag()
  {
    assert NUM_FLAGS < 32 : "Cannot have more than 32 PCFElementConfigFlags";
    _bit = 1 << NUM_FLAGS;
    ++NUM_FLAGS;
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

  public static boolean getBit( int mod, int bit ) { return (mod & bit) != 0; }

  /**
   * Returns mod with the bit set or cleared; the compound assignments change only the local copy.
   * For example, mod 5 with bit 2 and true gives 7, and mod 5 with bit 4 and false gives 1.
   */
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




  public static final PCFElementConfigFlag BUILT_FROM_XML = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag ON_PRECOMPILE_CALLED = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag VALIDATE_SUFFIX = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HAS_IMPLICIT_ID = new PCFElementConfigFlag();

  public static final PCFElementConfigFlag HIDE_IF_READ_ONLY = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag HIDE_IF_EDITABLE = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag DEFAULT = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag RETAIN_SCROLL_POSITION = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag RECALCULATE_ARG_ON_REFRESH = new PCFElementConfigFlag();

  public static final PCFElementConfigFlag SUB_MENU_ON_DEMAND = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag POST_CHANGE_ON_ENTER = new PCFElementConfigFlag();

  public static final PCFElementConfigFlag HIDE_CHILDREN_IF_READ_ONLY = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag ALWAYS_EDITABLE = new PCFElementConfigFlag();
  public static final PCFElementConfigFlag FLATTEN = new PCFElementConfigFlag();
}
