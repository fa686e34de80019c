/*
 * Stores plan text through RowSourcePlan.addLine and also parses it line by line. Each "Plan hash
 * value:" line starts a new parsed plan. The bind lines that follow that plan's peeked binds
 * heading are gathered into it. Four flags track the parser's position, and the three bind flags
 * are reset when a further plan starts.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AWRPeekedBindRowSourcePlan extends RowSourcePlan {

  private boolean _foundPlanHashValuePrefix = false;
  private boolean _foundPeekedBindsPrefix = false;
  private boolean _fullPeekedBindsComplete = false;
  private boolean _inFullPeekedBindVariables = false;
  private List<ParsedAWRPeekedBindRowSourcePlan> _parsedPlans = new ArrayList<ParsedAWRPeekedBindRowSourcePlan>();
  private ParsedAWRPeekedBindRowSourcePlan _currentParsedPlan = null;
  private static final String PEEKED_BINDS_PREFIX = "Peeked Binds (identified by position):";

  public AWRPeekedBindRowSourcePlan() {
    super( RowSourcePlanType.PEEKED_BINDS_AWR );
  }

  public int getNumberOfFoundPlans() {
    return _parsedPlans.size();
  }

  public List<ParsedAWRPeekedBindRowSourcePlan> getParsedPlans() {
    return _parsedPlans;
  }

  /**
   * Returns the first matching plan or null; BigDecimal.equals also compares scale, so 123 and
   * 123.0 do not match.
   */
  public ParsedAWRPeekedBindRowSourcePlan getParsedPlan( BigDecimal planHashValue ) {
    for (ParsedAWRPeekedBindRowSourcePlan parsedPlan : _parsedPlans) {
      if (parsedPlan.getPlanHashValue().equals( planHashValue )){
        return parsedPlan;
      }
    }
    return null;
  }

  public void addLine(String line) {
    super.addLine( line );
    processPlanDetails( line );
  }

  private void processPlanDetails(String line) {

    if (line.contains( "Plan hash value:" )) {
      if (_foundPlanHashValuePrefix){ //additional plan found, reset the peeked bind state for the new plan
        _foundPeekedBindsPrefix = false;
        _inFullPeekedBindVariables = false;
        _fullPeekedBindsComplete = false;
      }
      // The text after the prefix is trimmed and parsed, so anything non-numeric there throws
      // NumberFormatException.
      String planHashValueString = line.substring( line.indexOf( "Plan hash value:" ) + "Plan hash value:".length() ).trim();
      BigDecimal planHashValue = new BigDecimal( planHashValueString );
      _currentParsedPlan = new ParsedAWRPeekedBindRowSourcePlan( planHashValue );
      _parsedPlans.add( _currentParsedPlan );
      _foundPlanHashValuePrefix = true;
    }

    if (line.contains( PEEKED_BINDS_PREFIX )) {
      _foundPeekedBindsPrefix = true;
    }

    // After the heading, the first blank line opens the bind block and the next one closes it. For
    // example, heading, blank, "1 - :1 (NUMBER): 5", blank stores only that one line.
    if (_foundPeekedBindsPrefix && !_fullPeekedBindsComplete && line.trim().length() == 0 ){
      if (!_inFullPeekedBindVariables){
        _inFullPeekedBindVariables = true;
      } else {
        //stop collection
        _inFullPeekedBindVariables = false;
        _fullPeekedBindsComplete = true;
      }
    }

    // A plan hash line must come before the bind block, since _currentParsedPlan is null until one
    // is seen.
    if (_inFullPeekedBindVariables && line.trim().length() > 0){
      //cache full peeked bind variables
      _currentParsedPlan.addBindVariableString( line );
    }
  }
}
