/*
 * Tests the pie chart's data reduction and its constructor checks. Each data test wraps an input
 * array in RawData, which pairs every value with an indexed name and counts the zeros. It then
 * passes those pairs to HtmlPieChart.computeData with a slice count and a null third argument.
 * assertExpectedValues checks the result's size, order, boxed type and values. When there are more
 * non-zero inputs than results, it also checks that the last entry carries an Others label.
 * Constructor tests build a chart through newHtmlPieChart and expect an IllegalArgumentException
 * for a slice count below two, empty data or Float values.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.LongStream;

import junit.framework.TestCase;

import org.junit.Assert;

public class HtmlPieChartTest
  extends TestCase
{
  /**
   * No input gives no slices, whatever the slice count.
   */
  public void testNoValues()
  {
    assertExpectedValues( 5, box(), box() );
  }

  public void testTopNZeroReturnsEmptyList()
  {
    assertExpectedValues( 0, box( 1, 2, 3 ), box() );
  }

  public void testNoZerosTwoFewerThanTopN()
  {
    assertExpectedValues( 5, box( 10, 20, 30 ), box( 30, 20, 10 ) );
  }

  public void testNoZerosOneFewerThanTopN()
  {
    assertExpectedValues( 5, box( 10, 20, 30, 40 ), box( 40, 30, 20, 10 ) );
  }

  public void testNoZerosDataExactlyTopN()
  {
    assertExpectedValues( 5, box( 10, 20, 30, 40, 50 ), box( 50, 40, 30, 20, 10 ) );
  }

  /**
   * Six non-zero values with five slices: the four largest stay as they are, and the two smallest,
   * 11 and 22, are expected to merge into one trailing entry of 33.
   */
  public void testNoZerosOneMoreThanTopN()
  {
    assertExpectedValues( 5, box( 11, 22, 30, 40, 50, 60 ), box( 60, 50, 40, 30, 33 ) );
  }

  /**
   * Seven values: 70, 60, 50 and 40 are kept, and 11 + 22 + 33 = 66 goes into the last entry.
   */
  public void testNoZerosTwoMoreThanTopN()
  {
    assertExpectedValues( 5, box( 11, 22, 33, 40, 50, 60, 70 ), box( 70, 60, 50, 40, 66 ) );
  }

  /**
   * Zeros are expected to be dropped before counting, so a single zero leaves nothing.
   */
  public void testOneZero()
  {
    assertExpectedValues( 5, box( 0 ), box() );
  }

  public void testOneZeroTwoFewerThanTopN()
  {
    assertExpectedValues( 5, box( 0, 10, 20 ), box( 20, 10 ) );
  }

  public void testOneZeroOneFewerThanTopN()
  {
    assertExpectedValues( 5, box( 0, 10, 20, 30 ), box( 30, 20, 10 ) );
  }

  public void testOneZeroExactlyTopN()
  {
    assertExpectedValues( 5, box( 0, 10, 20, 30, 40 ), box( 40, 30, 20, 10 ) );
  }
  public void testOneZeroOneMoreThanTopN()
  {
    // After the zero is dropped, five values remain, exactly the slice count, so no merged entry
    // appears.
    assertExpectedValues( 5, box( 0, 10, 20, 30, 40, 50 ), box( 50, 40, 30, 20, 10 ) );
  }

  public void testOneZeroTwoMoreThanTopN()
  {
    assertExpectedValues( 5, box( 0, 11, 22, 30, 40, 50, 60 ), box( 60, 50, 40, 30, 33 ) );
  }

  public void testTwoZeroes()
  {
    assertExpectedValues( 5, box( 0, 0 ), box() );
  }

  public void testTwoZerosTwoFewerThanTopN()
  {
    assertExpectedValues( 5, box( 0, 0, 10 ), box( 10 ) );
  }

  public void testTwoZerosOneFewerThanTopN()
  {
    assertExpectedValues( 5, box( 0, 0, 10, 20 ), box( 20, 10 ) );
  }

  public void testTwoZeroesExactlyTopN()
  {
    assertExpectedValues( 5, box( 0, 0, 10, 20, 30 ), box( 30, 20, 10 ) );
  }

  public void testTwoZeroesOneMoreThanTopN()
  {
    assertExpectedValues( 5, box( 0, 0, 10, 20, 30, 40 ), box( 40, 30, 20, 10 ) );
  }

  public void testTwoZeroesTwoMoreThanTopN()
  {
    // Two zeros leave five non-zero values, so 11 is kept as its own slice rather than merged.
    assertExpectedValues( 5, box( 0, 0, 11, 20, 30, 40, 50 ), box( 50, 40, 30, 20, 11 ) );
  }

  public void testTwoZeroesThreeMoreThanTopN()
  {
    // Six non-zero values remain after the zeros, so 11 and 22 merge into 33.
    assertExpectedValues( 5, box( 0, 0, 11, 22, 30, 40, 50, 60 ), box( 60, 50, 40, 30, 33 ) );
  }

  public void testAllZeroesOneFewerThanTopN()
  {
    assertExpectedValues( 3, box( 0, 0 ), box() );
  }

  public void testAllZeroesExactlyTopN()
  {
    assertExpectedValues( 3, box( 0, 0, 0 ), box() );
  }

  public void testAllZeroesOneMoreThanTopN()
  {
    assertExpectedValues( 3, box( 0, 0, 0, 0 ), box() );
  }

  /**
   * The result must keep the input's boxed type, because assertExpectedValues compares classes, so
   * Integer inputs must yield Integer results, including the merged 33.
   */
  public void testIntegerValues()
  {
    assertExpectedValues( 5, new Integer[]{11, 22, 30, 40, 50, 60}, new Integer[]{60, 50, 40, 30, 33} );
  }

  /**
   * Double inputs: the merged entry is compared to 33.3 by exact double equality.
   */
  public void testDoubleValues()
  {
    assertExpectedValues( 5, new Double[]{11.1, 22.2, 30.3, 40.4, 50.5, 60.6}, new Double[]{60.6, 50.5, 40.4, 30.3, 33.3} );
  }

  public void testTopNNegativeFailsInCtor()
  {
    RawData<Double> rawData = new RawData<>( new Double[]{11.1, 22.2, 30.3}, getName() );
    assertFails( -5, rawData, IllegalArgumentException.class );
  }

  public void testTopNZeroFailsInCtor()
  {
    RawData<Double> rawData = new RawData<>( new Double[]{11.1, 22.2, 30.3}, getName() );
    assertFails( 0, rawData, IllegalArgumentException.class );
  }

  public void testTopNOneFailsInCtor()
  {
    RawData<Double> rawData = new RawData<>( new Double[]{11.1, 22.2, 30.3}, getName() );
    assertFails( 1, rawData, IllegalArgumentException.class );
  }

  /**
   * Passes as long as construction throws nothing; two is the smallest slice count these
   * constructor tests accept.
   */
  public void testTopNTwoDoesNotFailInCtor()
  {
    RawData<Double> rawData = new RawData<>( new Double[]{11.1, 22.2, 30.3}, getName() );
    newHtmlPieChart( 2, rawData );
  }

  public void testNoDataFailsInCtor()
  {
    RawData<Double> rawData = new RawData<>( new Double[0], getName() );
    assertFails( 1, rawData, IllegalArgumentException.class );
  }

  public void testIllegalTypeFailsInCtor()
  {
    RawData<Float> rawData = new RawData<>( new Float[]{1f, 2f, 3f}, getName() );
    assertFails( 5, rawData, IllegalArgumentException.class );
  }

  /**
   * rawValues is in input order, while expectedComputedValues lists values in output order,
   * largest first with any merged entry last. A mismatch in count or value reports both arrays in
   * one failure message, while a wrong boxed type fails at once and names the index.
   */
  private <T extends Number & Comparable<T>> void assertExpectedValues( int topN, T[] rawValues, Number[] expectedComputedValues )
  {
    RawData<T> rawData = new RawData<>( rawValues, getName() );

    List<Pair<String, Number>> actualComputedData = HtmlPieChart.computeData( rawData._list, topN, null );
    // Copies each result's value out of its name/value pair and rejects any entry equal to the
    // boxed Integer zero.
    Number[] actualComputedValues = new Number[actualComputedData.size()];
    int actualNumberOfComputedValues = actualComputedValues.length;
    for( int i = 0; i < actualNumberOfComputedValues; i++ )
    {
      Number actualValue = actualComputedData.get( i ).getSecond();
      Assert.assertNotEquals( 0, actualValue );
      actualComputedValues[i] = actualValue;
    }

    int expectedNumberOfComputedValues = expectedComputedValues.length;
    // Values are compared one by one only when the counts agree; otherwise the loop is skipped and
    // the failure below fires.
    boolean actualMatchesExpected = actualNumberOfComputedValues == expectedNumberOfComputedValues;
    if( actualMatchesExpected )
    {
      for( int i = 0; i < actualNumberOfComputedValues; i++ )
      {
        Number actualComputedValue = actualComputedValues[i];
        Number expectedComputedValue = expectedComputedValues[i];
        assertEquals( "Computed value " + i + " is the wrong type:", expectedComputedValue.getClass(), actualComputedValue.getClass() );
        // Comparing through doubleValue lets one exact test cover Long, Integer and Double
        // results.
        if( actualComputedValue.doubleValue() != expectedComputedValue.doubleValue() )
        {
          actualMatchesExpected = false;
          break;
        }
      }
    }

    if( !actualMatchesExpected )
    {
      fail( "Computed values do not match expected values:\n" +
            "  Expected: " + Arrays.toString( expectedComputedValues ) + '\n' +
            "  Actual:   " + Arrays.toString( actualComputedValues) );
    }

    // The last entry is checked as the merged bucket only when there were more non-zero inputs
    // than results, e.g. six non-zero values and five results; its label must carry the merged
    // value, as in Others (33).
    if( topN > 0 && rawValues.length - rawData._zeroCount > expectedNumberOfComputedValues )
    {
      Number othersValue = actualComputedValues[actualNumberOfComputedValues - 1];
      String actualLabel = actualComputedData.get( actualComputedData.size() - 1 ).getFirst();
      assertEquals( "Others (" + othersValue + ")", actualLabel );
    }
  }

  /**
   * fail throws an AssertionFailedError, an Error rather than an Exception, so it escapes the
   * catch; only the exact exception class passes, not a subclass.
   */
  private <T extends Number & Comparable<T>> void assertFails( int topN, RawData<T> rawData, Class<? extends Exception> expectedExceptionClass )
  {
    try
    {
      newHtmlPieChart( topN, rawData );
      fail( "Expected exception " + expectedExceptionClass.getSimpleName() );
    }
    catch( Exception e )
    {
      Assert.assertEquals( expectedExceptionClass, e.getClass() );
    }
  }

  /**
   * Builds a chart only to run its constructor checks; the title, flag, unit label and 500 by 500
   * size are fixed, and the object is discarded.
   */
  private <T extends Number & Comparable<T>> void newHtmlPieChart( int topN, RawData<T> rawData )
  {
    new HtmlPieChart( "Test", false, "UoM", 500, 500, topN, rawData._list );
  }

  private <T extends Number & Comparable<T>> void assertFails( int topN, T[] rawValues )
  {
    RawData<T> rawData = new RawData<>( rawValues, getName() );

    HtmlPieChart.computeData( rawData._list, topN, null );
  }

  /**
   * Test input holder: the named pairs handed to the code under test, and the number of zero
   * values among them, which the Others label check needs.
   */
  private static class RawData<T extends Number & Comparable<T>>
  {
    private final List<Pair<String, T>> _list = new ArrayList<>();
    private final int _zeroCount;

    private RawData( T[] rawValues, String nameRoot )
    {
      int zeroCount = 0;
      for( int i = 0; i < rawValues.length; i++ )
      {
        T rawValue = rawValues[i];
        // Checked through doubleValue so that a zero of any Number type, such as 0L or 0.0, is
        // counted.
        if( rawValue.doubleValue() == 0 )
        {
          zeroCount++;
        }

        // Each name is the test name plus the index, e.g. testOneZero0, so names are unique within
        // one test.
        _list.add( new Pair<>( nameRoot + i, rawValue ) );
      }
      _zeroCount = zeroCount;
    }
  }

  /**
   * Turns long literals into a Long array so the data tests can state inputs tersely; box() with
   * no arguments gives an empty array.
   */
  private Long[] box( long... values )
  {
    return LongStream.of( values ).boxed().toArray( Long[]::new );
  }
}
