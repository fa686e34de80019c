/*
 * Collects the lines of an execution plan's other XML and, on first demand, joins them and scans
 * the text with plain string searches. The scan picks out outline and cardinality feedback info,
 * SQL plan directive counts, OPT_PARAM, REWRITE and SWAP_JOIN_INPUTS hints inside hint CDATA, and
 * the dynamic_sampling and adaptive_plan info entries. Lines arrive through addLine; getText,
 * getOptParamSettings and getMaterializedViews run completeAnalysis once. Until one of those three
 * has run, the getters that return plain fields report their defaults. HintIterator and
 * InfoIterator walk the joined text, each keeping its own search position.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.collections.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OtherXML
{
  private OtherXMLType _otherXMLType;
  private List<String> _lines = new ArrayList<String>();
  /**
   * Set by completeAnalysis and never reset, so lines added after the first full analysis do not
   * change any result, including getText.
   */
  private boolean _complete = false;
  /**
   * Null until buildText runs; afterwards it holds every added line followed by a newline.
   */
  private String _fullText;

  private List<NameValuePair<String, String>> _optParamSettings = new ArrayList<NameValuePair<String,String>>();
  private List<String> _materializedViews = new ArrayList<String>();
  private boolean _usesOutline = false;
  private boolean _usesCardinalityFeedback = false;
  private boolean _hasSwapJoinInputsHint = false;
  /**
   * Holds the value of the last dynamic_sampling info entry found by the full analysis.
   */
  private String _dynamicSamplingLevel;
  private boolean _adaptivePlan = false;
  private boolean _hasSQLPlanDirectiveElement = false;
  private int _numSQLPlanDirectivesValid = 0;
  private int _numSQLPlanDirectivesUsed = 0;

  /**
   *
   * @param planType the type of execution plan
   */
  public OtherXML( OtherXMLType planType )
  {
    _otherXMLType = planType;
  }

  public OtherXMLType getOtherXMLType()
  {
    return _otherXMLType;
  }

  /**
   *
   * @return the text of the Other XML
   */
  public String getText()
  {
    if ( !_complete )
    {
      completeAnalysis();
    }
    return _fullText;
  }

  /**
   * Does not run the full analysis. Before one of the analysing getters has run it checks the
   * lines added so far.
   */
  public boolean usesOutline()
  {
    // Only the joined text and the outline check are refreshed here, without setting _complete, so
    // each call before the full analysis rebuilds the text from the lines added so far.
    if ( !_complete )
    {
      buildText();
      identifyOutlineUsage();
    }
    return _usesOutline;
  }

  public boolean usesCardinalityFeedback()
  {
    return _usesCardinalityFeedback;
  }

  public List<NameValuePair<String, String>> getOptParamSettings()
  {
    if ( !_complete )
    {
      completeAnalysis();
    }
    return _optParamSettings;
  }

  public List<String> getMaterializedViews()
  {
    if ( !_complete )
    {
      completeAnalysis();
    }
    return _materializedViews;
  }

  public boolean hasSwapJoinInputsHint()
  {
    return _hasSwapJoinInputsHint;
  }

  /**
   *
   * @return the dynamic sampling level (null if it isn't defined as a parameter in this Other XML)
   */
  public String getDynamicSamplingLevel()
  {
    return _dynamicSamplingLevel;
  }

  public boolean isAdaptivePlan()
  {
    return _adaptivePlan;
  }

  public boolean hasSQLPlanDirectiveElement()
  {
    return _hasSQLPlanDirectiveElement;
  }

  public int getNumSQLPlanDirectivesValid()
  {
    return _numSQLPlanDirectivesValid;
  }

  public int getNumSQLPlanDirectivesUsed()
  {
    return _numSQLPlanDirectivesUsed;
  }

  private void buildText()
  {
    StringBuilder fullText = new StringBuilder();
    for ( String line : _lines )
    {
      // Lines "a" and "b" join to "a\nb\n"; with no lines the text is an empty string rather than
      // null.
      fullText.append( line ).append("\n");
    }
    _fullText = fullText.toString();
  }

  /**
   *
   * @param line the line to add to the Other XML.
   */
  public void addLine( String line )
  {
    _lines.add( line );
  }

  private void completeAnalysis()
  {
    // Marked complete before the scans run so that the getters never repeat them.
    _complete = true;
    buildText();
    identifyOutlineUsage();
    identifyCardinalityFeedbackUsage();
    identifySQLPlanDirectiveUsage();

    if ( _fullText != null )
    {
      Iterator<String> hintIterator = new HintIterator( _fullText );
      while( hintIterator.hasNext() )
      {
        String fullHintBody = hintIterator.next();
        String cDataBody = getCDataBody( fullHintBody );
        if ( cDataBody != null )
        {
          // check to see if it is an optimizer parameter setting ...
          if ( identifyOptimizerHints( cDataBody ) )
          {
            // A hint body that holds an OPT_PARAM is not checked for rewrite or swap join inputs
            // hints.
            continue;
          }

          // check to see whether or not it is a rewrite (i.e., materialized view) hint
          identifyRewriteHints( cDataBody );

          identifySwapJoinInputHints( cDataBody );
        }
      }

      Iterator<NameValuePair<String, String>> infoIterator = new InfoIterator( _fullText );
      while( infoIterator.hasNext() )
      {
        NameValuePair<String, String> info = infoIterator.next();

        String name = info.getName();
        // A later dynamic_sampling entry overwrites an earlier one.
        if ( name.equals("dynamic_sampling") )
        {
          _dynamicSamplingLevel = info.getValue();
          continue;
        }

        // Matches "yes" in any case; once true the flag is never cleared.
        if ( name.equals( "adaptive_plan") &&
             info.getValue().equalsIgnoreCase("yes") )
        {
          _adaptivePlan = true;
        }
      }
    }
  }

  private void identifyOutlineUsage()
  {
    if ( _fullText != null )
    {
      // Matches only this exact tag, with no further attributes before the closing '>'.
      _usesOutline = _fullText.contains( "<info type=\"outline\">" );
    }
  }

  private void identifyCardinalityFeedbackUsage()
  {
    if ( _fullText != null )
    {
      _usesCardinalityFeedback = _fullText.contains( "<info type=\"cardinality_feedback\">yes</info>" );
    }
  }

  private void identifySQLPlanDirectiveUsage()
  {
    if ( _fullText != null )
    {
      // The first <cv> and </cv> after <spd> are taken; the 4 skipped is the length of "<cv>".
      // Text such as "<spd><cv>2</cv><cu>1</cu></spd>" gives 2 valid and 1 used, and a non-numeric
      // value leaves the count at 0.
      int spdIndex = _fullText.indexOf( "<spd>" );
      if ( spdIndex != -1 )
      {
        _hasSQLPlanDirectiveElement = true;

        int startCvIndex = _fullText.indexOf( "<cv>", spdIndex );
        int endCvIndex = _fullText.indexOf( "</cv>", spdIndex );
        if ( startCvIndex != -1 &&
             endCvIndex != -1)
        {
          String value = _fullText.substring( startCvIndex + 4, endCvIndex );
          try
          {
            _numSQLPlanDirectivesValid = Integer.parseInt( value );
          }
          catch( NumberFormatException ex )
          {
          }
        }

        // The <cu> search starts at the end of the cv element; when no </cv> was found the index
        // is -1, which indexOf treats as a search from the start of the text.
        int startCuIndex = _fullText.indexOf( "<cu>", endCvIndex );
        int endCuIndex = _fullText.indexOf( "</cu>", endCvIndex );
        if ( startCuIndex != -1 &&
             endCuIndex != -1)
        {
          String value = _fullText.substring( startCuIndex + 4, endCuIndex );
          try
          {
            _numSQLPlanDirectivesUsed = Integer.parseInt( value );
          }
          catch( NumberFormatException ex )
          {
          }
        }
      }
    }
  }

  private boolean identifyOptimizerHints( String cDataBody )
  {
    // The 10 skipped is the length of "OPT_PARAM(" and the body ends at the first ')' in the CDATA
    // text. The name lies between the first pair of single quotes and the value between the next
    // pair, so OPT_PARAM('_optimizer_use_feedback' 'false') yields _optimizer_use_feedback and
    // false.
    int optParamStartIndex = cDataBody.indexOf( "OPT_PARAM(" );
    if ( optParamStartIndex != -1 )
    {
      int optParamEndIndex = cDataBody.indexOf( ')' );
      String optParamBody = cDataBody.substring( optParamStartIndex + 10, optParamEndIndex );

      int nameStartIndex = optParamBody.indexOf( '\'' );
      int nameEndIndex = optParamBody.indexOf( "'", nameStartIndex + 1 );
      String name = optParamBody.substring( nameStartIndex + 1, nameEndIndex );

      int valueStartIndex = optParamBody.indexOf( "'", nameEndIndex + 1 );
      int valueEndIndex = optParamBody.indexOf( "'", valueStartIndex + 1 );
      String value = optParamBody.substring( valueStartIndex + 1, valueEndIndex );

      _optParamSettings.add( new NameValuePair( name, value ) );

      return true;
    }
    return false;
  }

  private boolean identifyRewriteHints( String cDataBody )
  {
    int rewriteStartIndex = cDataBody.indexOf( "REWRITE(" );
    if ( rewriteStartIndex != -1 )
    {
      // The 8 skipped is the length of "REWRITE(". The view name is taken from the last pair of
      // double quotes before the first ')', so REWRITE(@"SEL$1" "MV_SALES") yields MV_SALES.
      int rewriteEndIndex = cDataBody.indexOf( ')' );
      String rewriteBody = cDataBody.substring( rewriteStartIndex + 8, rewriteEndIndex );

      int nameEndIndex = rewriteBody.lastIndexOf( '\"' );
      int nameStartIndex = rewriteBody.lastIndexOf( "\"", nameEndIndex - 1 );

      String name = rewriteBody.substring( nameStartIndex + 1, nameEndIndex );
      _materializedViews.add( name );

      return true;
    }
    return false;
  }

  private boolean identifySwapJoinInputHints( String cDataBody )
  {
    int rewriteStartIndex = cDataBody.indexOf( "SWAP_JOIN_INPUTS(" );
    if ( rewriteStartIndex != -1 )
    {
      // The flag is sticky across hints, so the return value stays true after any hint has
      // contained SWAP_JOIN_INPUTS.
      _hasSwapJoinInputsHint = true;
    }
    return _hasSwapJoinInputsHint;
  }

  private String getCDataBody( String hintBody )
  {
    // The 6 skipped is the length of "CDATA[" and the body ends at the first ']' in the hint, so
    // <![CDATA[FULL(@"SEL$1" "T")]]> yields FULL(@"SEL$1" "T").
    int cdataStartIndex = hintBody.indexOf( "CDATA[" );
    if ( cdataStartIndex != -1 )
    {
      int cdataEndIndex = hintBody.indexOf( ']' );
      return hintBody.substring( cdataStartIndex + 6, cdataEndIndex );
    }
    return null;
  }

  private static class HintIterator
    implements Iterator<String>
  {
    private String _fullText;
    private int _hintStart = 0;

    private HintIterator( String fullText )
    {
      _fullText = fullText;
    }

    public boolean hasNext()
    {
      // hasNext moves _hintStart to the next <hint> and can be called repeatedly. The next method
      // depends on that position, so it must follow a successful hasNext.
      _hintStart = _fullText.indexOf( "<hint>", _hintStart );
      return _hintStart != -1;
    }

    public String next()
    {
      int hintEnd = _fullText.indexOf( "</hint>", _hintStart );
      // The 6 skipped is the length of "<hint>", and the search resumes just past this hint's
      // closing tag.
      String fullHintBody = _fullText.substring( _hintStart + 6, hintEnd );
      _hintStart = hintEnd + 1;

      return fullHintBody;
    }

    public void remove()
    {
    }
  }

  private static class InfoIterator
    implements Iterator<NameValuePair<String, String>>
  {
    private String _fullText;
    private int _infoStart = 0;
    private int _nameStart = 0;
    private static final String NAME_PREFIX = "<info type=\"";

    private InfoIterator( String fullText )
    {
      _fullText = fullText;
    }

    public boolean hasNext()
    {
      // As with hints, hasNext positions the search; next reads the name that starts right after
      // the prefix.
      _infoStart = _fullText.indexOf( NAME_PREFIX, _infoStart );
      if ( _infoStart != -1 )
      {
        _nameStart = _infoStart + NAME_PREFIX.length();
        return true;
      }
      return false;
    }

    public NameValuePair<String, String> next()
    {
      int nameEnd = _fullText.indexOf( '\"', _nameStart );
      String name = _fullText.substring( _nameStart, nameEnd );

      // The value starts after the '>' that closes the info tag, past any further attributes.
      int valueStart = _fullText.indexOf( '>', nameEnd ) + 1;
      int valueEnd = _fullText.indexOf( "</info>", valueStart );
      String value = _fullText.substring( valueStart, valueEnd );

      // A value written in double quotes, such as "yes" with its quotes, loses its first and last
      // characters and becomes yes.
      if ( value.length() > 1 &&
           value.charAt( 0 ) == '\"'
         )
      {
        value = value.substring( 1, value.length() - 1 );
      }

      _infoStart = valueEnd + 1;

      return new NameValuePair<String, String>( name, value );
    }

    public void remove()
    {
    }
  }
}
