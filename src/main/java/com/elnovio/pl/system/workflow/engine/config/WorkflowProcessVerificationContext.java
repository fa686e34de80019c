/*
 * Collects the error messages raised while verifying a workflow process, each keyed by its text
 * prefixed with the element's slash-separated path, along with compiled parse trees and a
 * pattern-validation flag for callers to read.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.util.ArgCheck;

import gw.lang.parser.IParseTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Context storage for errors encountered while verifying a workflow process.
 *
 */
public class WorkflowProcessVerificationContext
{

  //
  // Instance data
  //

  private Map<String, WorkflowElement> _errors = new HashMap<String, WorkflowElement>();

  private boolean validatePatterns = true;

  /** Parse trees of the scripts compiled while verifying. */
  private List<IParseTree> _parseTrees = new ArrayList<IParseTree>();


  //
  // Accessors
  //

  public boolean isValidatePatterns() {
    return this.validatePatterns;
  }

  public void setValidatePatterns( boolean validatePatterns ) {
    this.validatePatterns = validatePatterns;
  }
  

  //
  // Logic
  //

  public void addError( WorkflowElement element, String err )
  {
    if( element != null )
    {
      String fullDebugName = getFullDebugName( element );
      // Errors are map keys, so the same message for the same path is stored only once.
      _errors.put( fullDebugName + ": " + err, element );
    }
    else
    {
      _errors.put( err, element );
    }
  }


  public void addParseTree( IParseTree parseTree )
  {
    _parseTrees.add( parseTree );
  }


  public String[] getErrors()
  {
    // The order of the returned errors follows HashMap iteration, not insertion order.
    return _errors.keySet().toArray( new String[_errors.size()] );
  }


  String getFullDebugName( WorkflowElement element )
  {
    ArgCheck.nonNull( element, "element" );

    WorkflowElement parent = element.getParent();
    if( parent == null )
    {
      return element.getDebugName();
    }
    // Recurses up to the root, so a step named "review" under a process named "X.1" gives
    // "X.1/review".
    return getFullDebugName( parent ) + '/' + element.getDebugName();
  }


  //
  // Internal
  //

  /** Access to implementation view of errors */
  public Map<String, WorkflowElement> getErrorMap()
  {
    return _errors;
  }
}
