/*
 * Builds an HTML page titled "Info about this download" that shows a download's metadata as a
 * two-column key/value table. Values are read by reflection from a fixed list of accessors. Seven
 * are common to every MetaInfo, plus a set chosen by whether the object is AWR, DMV or PostgreSQL
 * metadata. Each accessor name becomes a readable label, except that accessors returning a Map add
 * their entries directly as rows.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.meta;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PostgreSQLMetaInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetaInfoPageBuilder
{
  private static final String META_INFO_PAGE_NAME = "Info about this download";

  /**
   * A LinkedHashMap keeps rows in getMethods' order; a repeated key replaces the value but keeps
   * its first position.
   */
  public static HtmlPage buildInstrumentationPage( MetaInfo metaInfo, HtmlAppBuilderFactory builderFactory )
  {
    List<Method> allMethods = getMethods( metaInfo.getClass() );
    Map<String, String> infoMap = new LinkedHashMap<>();
    for( Method method : allMethods )
    {
      String methodName = getFormattedInfoName( method );
      Object value = getRawValue( metaInfo, method );
      // A Map result is flattened: its own keys become row keys and the accessor's formatted name
      // is dropped. String.valueOf turns null keys or values into the text "null".
      if( value instanceof Map )
      {
        Map<?, ?> map = (Map<?, ?>)value;
        for( Map.Entry<?, ?> nestedEntry : map.entrySet() )
        {
          infoMap.put( String.valueOf( nestedEntry.getKey() ), String.valueOf( nestedEntry.getValue() ) );
        }
      }
      else
      {
        infoMap.put( methodName, String.valueOf( value ) );
      }
    }

    // The page and its single table panel share one name; the table takes the entry set as data,
    // and each column reads one side of an entry.
    return builderFactory.newPageBuilder()
      .withPageName( META_INFO_PAGE_NAME )
      .withPanel( builderFactory.newTableBuilder()
                    .withName( META_INFO_PAGE_NAME )
                    .withData( infoMap.entrySet() )
                    .addColumn( builderFactory.newTableColumnBuilder()
                                  .withLabel( "Key" )
                                  .withOperation( builderFactory.<Map.Entry<String, String>>newSimpleTableColumnOperationBuilder()
                                                    .withOperation( Map.Entry::getKey )
                                                    .build() )
                                  .build() )
                    .addColumn( builderFactory.newTableColumnBuilder()
                                  .withLabel( "Value" )
                                  .withOperation( builderFactory.<Map.Entry<String, String>>newSimpleTableColumnOperationBuilder()
                                                    .withOperation( Map.Entry::getValue )
                                                    .build() )
                                  .build() )
                    .build() )
      .build();
  }

  private static List<Method> getMethods( Class<?> clazz )
  {
    try
    {
      List<Method> methods = new ArrayList<>();

      // Lookups are by exact public name with no parameters. A name the class lacks throws
      // NoSuchMethodException, which is rethrown unchecked below.
      methods.add( clazz.getMethod( "getSnapshotFormatVersion" ) );
      methods.add( clazz.getMethod( "getVersionInfo" ) );
      methods.add( clazz.getMethod( "getDatabaseType" ) );
      methods.add( clazz.getMethod( "getDatabaseName" ) );
      methods.add( clazz.getMethod( "getProductCode" ) );
      methods.add( clazz.getMethod( "getFormattedSnapshotTime" ) );
      methods.add( clazz.getMethod( "isIncludeDatabaseStatistics" ) );
      // Subtypes are tested in this order, so a class assignable to more than one gets only the
      // first matching set.
      if( AWRMetaInfo.class.isAssignableFrom( clazz ) )
      {
        methods.add( clazz.getMethod( "getBeginSnapID" ) );
        methods.add( clazz.getMethod( "getEndSnapID" ) );
        methods.add( clazz.getMethod( "isProbeGV$Tables" ) );
        methods.add( clazz.getMethod( "isProbeSQLMonitor" ) );
        methods.add( clazz.getMethod( "isCapturePeakedBindVariablesFromAWR" ) );
      }
      else if(DMVMetaInfo.class.isAssignableFrom( clazz ))
      {
        methods.add( clazz.getMethod( "getServerStartupTime" ) );
        methods.add( clazz.getMethod( "getNumMinutesForCPUUtilization" ) );
        methods.add( clazz.getMethod( "getBeginIntervalID" ) );
        methods.add( clazz.getMethod( "getEndIntervalID" ) );
        methods.add( clazz.getMethod("isDatabaseConfiguredForUnicodeColumns") );
      }
      else if( PostgreSQLMetaInfo.class.isAssignableFrom( clazz ) )
      {
        methods.add( clazz.getMethod( "isPgStatStatementsExtensionsInstalled" ) );
      }
      else
      {
        // A MetaInfo outside these three types is rejected rather than shown with only the common
        // fields.
        throw new IllegalStateException( "Unknown MetaInfo: " + clazz.getSimpleName() );
      }
      return methods;
    }
    catch( NoSuchMethodException e )
    {
      throw new RuntimeException( e );
    }
  }

  // Turns the camel-case accessor name (without its get/is prefix) into space-separated words
  private static String getFormattedInfoName( Method method )
  {
    // Names must start with get or is, and the text after that must begin with a capital letter,
    // since its first character becomes the first word's initial.
    String methodName = method.getName();
    int start;
    if( methodName.startsWith( "get" ) )
    {
      start = "get".length();
    }
    else
    {
      assert methodName.startsWith( "is" );
      start = "is".length();
    }
    String info = methodName.substring( start );
    // The limit -1 keeps trailing empty pieces, so a final run of capitals survives: BeginSnapID
    // splits into "", "egin", "nap", "", "" and ends as Begin Snap ID.
    String[] splits = info.split( "[A-Z]", -1 );
    StringBuilder name = new StringBuilder();
    int index = 0;
    String prevSplit = "";
    for( int i = 1; i < splits.length; i++ )
    {
      String split = splits[i];
      // A space is added unless both this piece and the previous one are empty, which keeps
      // consecutive capitals together: NumMinutesForCPUUtilization becomes Num Minutes For CPU
      // Utilization.
      if( name.length() > 0 && (prevSplit.length() > 0 || split.length() > 0) )
      {
        name.append( " " );
      }
      // index points at the capital that preceded this piece in info; it then moves past that
      // capital and the piece's letters.
      name.append( info.charAt( index ) ).append( split );
      index += 1 + split.length();
      prevSplit = split;
    }

    return name.toString();
  }

  private static Object getRawValue( MetaInfo metaInfo, Method method )
  {
    try
    {
      // Called with no arguments. An exception thrown inside the accessor arrives wrapped in
      // InvocationTargetException and is wrapped again in a RuntimeException.
      return method.invoke( metaInfo );
    }
    catch( IllegalAccessException | InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }
}
