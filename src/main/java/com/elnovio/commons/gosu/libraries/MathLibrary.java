/*
 * Math helpers exposed to Gosu, reached through a lazily created shared instance that holds one
 * Random generator. Most methods delegate directly to java.lang.Math, and Nz supplies defaults for
 * null numbers.
 */
package com.elnovio.commons.gosu.libraries;

import java.util.Random;

/**
 * Math functions exposed to Gosu.
 */
public class MathLibrary
{
  private Random _randomGen;

  private static MathLibrary g_instance;

  private MathLibrary()
  {
    _randomGen = new Random();
  }

  public static MathLibrary instance()
  {
    if( g_instance == null )
    {
      g_instance = new MathLibrary();
    }

    return g_instance;
  }

  public java.lang.Math getJavaMath() {
    return null;
  }

  public Number Nz( Number d )
  {
    // A null number becomes IGosuParser.ZERO.
    return Nz( d, gw.lang.parser.IGosuParser.ZERO );
  }

  public Number Nz( Number d, Number nullValue )
  {
    return d == null ? nullValue : d;
  }

  public int random( int iMax )
  {
    // The result lies from 0 inclusive to iMax exclusive, and a non-positive iMax makes nextInt
    // throw IllegalArgumentException.
    return _randomGen.nextInt( iMax );
  }

  public boolean randomBoolean()
  {
    return _randomGen.nextBoolean();
  }

  public long roundNearest( double d )
  {
    // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
    return java.lang.Math.round( d );
  }

  public java.math.BigDecimal roundBigDecimal( java.math.BigDecimal b, int n )
  {
    // The digit count is negated before it is passed on, so n = 2 arrives as -2.
    return com.elnovio.util.BigDecimalUtil.roundHalfUp( b,0-n);
  }

  /**
   * This method is static, unlike the others. For (5, 3), the quotient 1.67 rounds to 2, so the
   * result is 5 - 3*2 = -1.
   */
  public static double IEEEremainder( double f1, double f2 )
  {
    return java.lang.StrictMath.IEEEremainder(f1,f2);
  }

  public double roundUp( double d )
  {
    return java.lang.Math.ceil( d );
  }

  public double roundDown( double d )
  {
    return java.lang.Math.floor( d );
  }

  public double abs( double d )
  {
    return java.lang.Math.abs( d );
  }

  public double min( double d1, double d2 )
  {
    return java.lang.Math.min( d1, d2 );
  }

  public double max( double d1, double d2 )
  {
    return java.lang.Math.max( d1, d2 );
  }

  public double pow( double base, double exp )
  {
    return java.lang.Math.pow( base, exp );
  }

  public double log( double d )
  {
    return java.lang.Math.log( d );
  }

  public double sqrt( double d )
  {
    return java.lang.Math.sqrt( d );
  }
}
