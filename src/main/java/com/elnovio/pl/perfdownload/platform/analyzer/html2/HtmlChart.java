/*
 * Renders a chart panel as a jqPlot script followed by the div it draws into. Each data item is
 * mapped through the x-axis function and every y-value function, and each y-value function becomes
 * its own series. Axis 1 functions take series indices from 0 upward and axis 2 functions continue
 * after them. renderScript fills one JavaScript array per series from the data and tracks the x
 * range. It then writes the plot options and a series list whose indices match those arrays and
 * select a marker style.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Function;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class HtmlChart<D,X extends Comparable<X>> extends HtmlPanel
{
  /**
   * Marker style per series, picked by overall series index; the array length also caps a chart at
   * nine series.
   */
  private static final String[] STYLES = {"diamond", "circle", "square", "x", "plus", "dash", "filledDiamond", "filledCircle", "filledSquare"};
  private final String _name;
  private final Integer _height;
  private final Integer _width;
  private final String _xAxisLabel;
  private final String _yAxis1Label;
  private final String _yAxis2Label;
  private final Function<D,X> _xAxisFunction;
  private final List<HtmlChartType> _yAxis1Types;
  private final List<HtmlChartValueFunction<D, Number>> _yAxis1Functions;
  private final List<HtmlChartType> _yAxis2Types;
  private final List<HtmlChartValueFunction<D, Number>> _yAxis2Functions;
  private final List<D> _data;
  
  /**
   * Axis 1 needs a label, types and at least one function. Axis 2 is checked only when it has
   * functions, and data must be non-empty. The panel base receives the raw name, while _name keeps
   * the normalized one used for the div id and the plot target.
   */
  HtmlChart(   String name
             , Integer height
             , Integer width
             , String xAxisLabel
             , String yAxis1Label
             , String yAxis2Label
             , Function<D,X> xAxisFunction
             , List<HtmlChartType> yAxis1Types
             , List<HtmlChartValueFunction<D, Number>> yAxis1Functions
             , List<HtmlChartType> yAxis2Types
             , List<HtmlChartValueFunction<D, Number>> yAxis2Functions
             , List<D> data
             )
  {
    super( name );
    HtmlChunkUtil.validateAttributeIsNotNull( name, "Chart name" );
    name   = HtmlChunkUtil.normalizeName( name, "Chart name" );

    HtmlChunkUtil.validateAttributeIsNotNull( yAxis1Label, "Label for y-axis 1" );
    HtmlChunkUtil.validateAttributeIsNotNull( yAxis1Types,  "Types for y-axis 1" );
    HtmlChunkUtil.validateAttributeIsNotNull( yAxis1Functions, "Functions for y-axis 1"  );
    
    if ( yAxis1Functions.isEmpty() )
    {
      throw new IllegalStateException( "Must specify functions for y-axis 1" );
    }
    if ( yAxis2Functions != null && !yAxis2Functions.isEmpty() )
    {
      HtmlChunkUtil.validateAttributeIsNotNull( yAxis2Label, "Label for y-axis 2" );
      HtmlChunkUtil.validateAttributeIsNotNull( yAxis2Types,  "Types for y-axis 2" );
      if ( yAxis2Functions.isEmpty() )
      {
        throw new IllegalStateException( "Must specify functions for y-axis 2" );
      }
    }
    if ( data.isEmpty() )
    {
      throw new IllegalStateException( "No data for line chart" );
    }

    _name           = name;
    _height         = height;
    _width          = width;
    _xAxisLabel     = xAxisLabel;
    _yAxis1Label     = yAxis1Label;
    _yAxis2Label     = yAxis2Label;
    _xAxisFunction  = xAxisFunction;
    _yAxis1Types    = yAxis1Types;
    _yAxis1Functions = yAxis1Functions;
    _yAxis2Types    = yAxis2Types;
    _yAxis2Functions = yAxis2Functions;
    _data           = data;
  }

  @Override
  void render( Writer writer ) throws IOException
  {
    // The script is wrapped in a document-ready handler, so writing it before the div still finds
    // the div when jqPlot runs.
    renderScript( writer );
    renderDiv( writer );
  }

  private void renderScript( Writer writer ) throws IOException
  {
    int numPlots = _yAxis1Functions.size() + (_yAxis2Functions == null ? 0 : _yAxis2Functions.size());
    if ( numPlots > STYLES.length )
    {
      throw new IllegalStateException( "Can only display up to " + STYLES.length + " plots, got: " + numPlots );
    }

    // With two axis-1 functions and one axis-2 function, numPlots is 3: the arrays are data0 and
    // data1 for axis 1 and data2 for axis 2.
    StringBuilder[] dataSBs = new StringBuilder[numPlots];
    for ( int i = 0; i < dataSBs.length; i++ )
    {
      dataSBs[i] = new StringBuilder( "    var data" );
      dataSBs[i].append( i );
      dataSBs[i].append( " = [\n" );
      dataSBs[i].append( "      " );
    }

    // The range covers non-null x values only and is written later as the x-axis bounds.
    X min = null;
    X max = null;
    boolean first = true;

    for ( D datum:_data )
    {
      X xValue = _xAxisFunction.apply(datum);
      if ( xValue != null )
      {
        if ( min == null || xValue.compareTo( min ) < 0 )
        {
          min = xValue;
        }
        if ( max == null || xValue.compareTo( max ) > 0 )
        {
          max = xValue;
        }
      }

      // first is still true while the first item is appended to every array, so none of them
      // starts with a comma.
      appendToSBs( dataSBs, 0, _yAxis1Functions, xValue, first, datum );

      if ( _yAxis2Functions != null )
      {
        appendToSBs( dataSBs, _yAxis1Functions.size(), _yAxis2Functions, xValue, first, datum );
      }

      if ( first )
      {
        first = false;
      }
    }

    for ( StringBuilder dataSB : dataSBs )
    {
      dataSB.append( "    ];\n" );
    }

    writer.write( "<script type=\"text/javascript\" charset=\"utf-8\">\n" +
                  "  $(document).ready(function () {\n" );
    for ( StringBuilder dataSB : dataSBs )
    {
      writer.write( dataSB.toString() );
    }
    writer.write( "    jQuery.jqplot ('" );
    writer.write( _name );
    writer.write( "', [" );

    for ( int i = 0; i < numPlots; i++ )
    {
      if ( i > 0 )
      {
        writer.write( ", " );
      }
      writer.write( "data" );
      writer.write( Integer.toString( i ) );
    }

    writer.write( "],\n" );
    writer.write( "      {\n" );
    writer.write( "        title: '" );
    writer.write( getTitle() );
    writer.write( "',\n" );
    writer.write( "        axesDefaults: {},\n" );
    writer.write( "        axes: {\n" );
    writer.write( "          xaxis: {\n" );
    // Any bar series switches the x-axis to a category axis.
    if ( hasSomeBarChart() )
    {
      writer.write( "          renderer: jQuery.jqplot.CategoryAxisRenderer,\n" );
    }
    writer.write( "            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n" );
    writer.write( "            label: '" );
    writer.write( _xAxisLabel );
    writer.write( "',\n" );
    writer.write( "            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n" );
    writer.write( "            tickOptions: {\n" );
    writer.write( "              angle: -30\n" );
    writer.write( "            },\n" );
    if ( min != null )
    {
      writer.write( "            min: " );
      // Numeric bounds are written bare and anything else as a quoted string, matching how x
      // values appear in the data arrays.
      writer.write( min instanceof Number ? min.toString() : "'" + min + "'" );
      writer.write( ",\n" );
    }
    if ( max != null )
    {
      writer.write( "            max: " );
      writer.write( max instanceof Number ? max.toString() : "'" + max + "'" );
      writer.write( ",\n" );
    }
    writer.write( "          },\n" );
    writer.write( "          yaxis: {\n" );
    writer.write( "            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n" );
    writer.write( "            label: \"" );
    writer.write( _yAxis1Label );
    writer.write( "\",\n" );
    writer.write( "            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n" );
    writer.write( "          },\n" );

    // The y2axis block depends on the label alone, not on whether axis 2 has functions.
    if ( _yAxis2Label != null )
    {
      writer.write( "          y2axis: {\n" );
      writer.write( "            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n" );
      writer.write( "            label: \"" );
      writer.write( _yAxis2Label );
      writer.write( "\",\n" );
      writer.write( "            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n" );
      writer.write( "          },\n" );
    }
    writer.write( "        },\n" );
    writer.write( "        highlighter: {\n" );
    writer.write( "          show: true, sizeAdjust: 7.5\n" );
    writer.write( "        },\n" );
    writer.write( "        seriesDefaults: {\n" );
    writer.write( "          rendererOptions: {\n" );
    writer.write( "            showDataLabels: true\n" );
    writer.write( "          }\n" );
    writer.write( "        },\n" );
    writer.write( "        series: [\n" );

    writerSeries( writer, _yAxis1Types, _yAxis1Functions, 0 );
    if ( _yAxis2Functions != null )
    {
      writerSeries( writer, _yAxis2Types, _yAxis2Functions, _yAxis1Functions.size() );
    }

    writer.write( "        ],\n" );
    writer.write( "        legend: { show:true, location: 'e' }\n" );
    writer.write( "      }\n" );
    writer.write( "    );\n" );
    writer.write( "  });\n" );
    writer.write( "</script>\n" );
  }


  private boolean hasSomeBarChart()
  {
    for ( HtmlChartType yAxisType : _yAxis1Types )
    {
      if ( yAxisType == HtmlChartType.Bar )
      {
        return true;
      }
    }
    // The second y-axis is optional
    if ( _yAxis2Types != null )
    {
      for ( HtmlChartType yAxisType : _yAxis2Types )
      {
        if ( yAxisType == HtmlChartType.Bar )
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * startIndex advances once per function, so the nth function writes to array startIndex+n. Each
   * point is "[x, y]": a numeric x is bare and a non-null non-numeric x is quoted. A null x or
   * null value is written as null; e.g. x "a" and value 5 give ['a', 5].
   */
  private void appendToSBs( StringBuilder[] dataSBs, int startIndex, List<HtmlChartValueFunction<D, Number>> yAxisFunctions, X xValue, boolean first, D datum )
  {
    for ( HtmlChartValueFunction<D, Number> yAxisFunction : yAxisFunctions )
    {
      Number value = yAxisFunction.getValue(datum);
      if ( !first )
      {
        dataSBs[startIndex].append( "," );
      }
      dataSBs[startIndex].append( "[" );
      boolean isNumeric = xValue instanceof Number;
      if ( !isNumeric && xValue != null )
      {
        dataSBs[startIndex].append( "'" );
      }
      dataSBs[startIndex].append( String.valueOf( xValue ) );
      if ( !isNumeric && xValue != null )
      {
        dataSBs[startIndex].append( "'" );
      }
      dataSBs[startIndex].append( ", " );
      dataSBs[startIndex].append( value );
      dataSBs[startIndex].append( "]\n" );
      startIndex++;
    }
  }

  /**
   * index is the overall series index, so it picks the marker style and, when above 0, a leading
   * comma. The second call starts at the axis-1 count, which keeps the list comma-separated across
   * both axes. yAxisTypes must have an entry at the same position for every function.
   */
  private void writerSeries( Writer writer, List<HtmlChartType> yAxisTypes, List<HtmlChartValueFunction<D, Number>> yAxisFunctions, int index ) throws IOException
  {
    for ( int i = 0; i < yAxisFunctions.size(); i++ )
    {
      HtmlChartValueFunction<D, Number> yAxisFunction = yAxisFunctions.get(i);
      writer.write( "          " );
      if ( index > 0 )
      {
        writer.write( "," );
      }
      writer.write( "{label: '" );
      writer.write( yAxisFunction.getLabel() );
      writer.write( "', markerOptions: { style:'" );
      writer.write( STYLES[index] );
      writer.write( "' }" );
      if ( yAxisTypes.get(i) == HtmlChartType.Bar )
      {
        writer.write( ", renderer: jQuery.jqplot.BarRenderer" );
      }
      writer.write( "}\n" );
      index++;
    }
  }

  /**
   * Height and width are unboxed here, so both must be non-null before rendering; e.g. 300 and 600
   * give height:300px;width:600px.
   */
  private void renderDiv( Writer writer ) throws IOException
  {
    writer.write( "  <div id=\"" );
    writer.write( _name );
    writer.write( "\" style=\"height:" );
    writer.write( Integer.toString( _height ) );
    writer.write( "px;width:" );
    writer.write( Integer.toString( _width ) );
    writer.write( "px; \"></div>\n" );
  }

}
