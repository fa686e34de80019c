/*
 * Builds the script symbols for steps that create activities. On top of the base workflow symbols,
 * it adds an Activity symbol and one symbol per named activity. The three constructors serve three
 * cases: evaluating a step at run time, running a single activity's Init script, and verifying a
 * process that has no live workflow.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.SymbolSet;

import entity.Activity;
import entity.Workflow;

import gw.lang.GosuShop;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkflowActivityScriptContext extends WorkflowScriptContext
{
  public final static String ACTIVITY_SYMBOL_NAME = "Activity";
  private Activity _activity;
  private Map _otherActivitiesByName;

  /**
   * Every activity already on the workflow is registered under its logical name, while the
   * Activity symbol stays null.
   */
  public WorkflowActivityScriptContext (Workflow workflow)
  {
    super( workflow );

    _activity = null;

    Activity[] activities = workflow.getActivities();
    for( int i = 0; i < activities.length; i++ )
    {
      addOtherActivity( activities[i].getLogicalName(), activities[i] );
    }
  }

  /**
   * Binds the single activity whose Init script is running; no other activities are registered.
   */
  public WorkflowActivityScriptContext (Workflow workflow, Activity activity)
  {
    super( workflow );

    _activity = activity;
  }

  /**
   * No activity is bound here; verification adds names afterwards through addOtherActivity with
   * null values.
   */
  public WorkflowActivityScriptContext( WorkflowProcess process )
  {
    super( process );
  }

  public void addOtherActivity( String logicalName, Activity activity )
  {
    // The map is created lazily; for a repeated logical name, the last activity put wins.
    if( _otherActivitiesByName == null )
    {
      _otherActivitiesByName = new HashMap();
    }

    _otherActivitiesByName.put( logicalName, activity );
  }

  @Override
  public SymbolSet.SymbolSetSymbolTable buildSymbols()
  {
    SymbolSet.SymbolSetSymbolTable symbols = (SymbolSet.SymbolSetSymbolTable)super.buildSymbols();

    // The Activity symbol is always defined, holding null when no activity is bound.
    symbols.putPCFVariable( GosuShop.createSymbol( ACTIVITY_SYMBOL_NAME, Activity.TYPE.get(), _activity ) );

    if( _otherActivitiesByName != null )
    {
      // add symbols for any activities that might be addressed by logical name.
      Iterator iterator = _otherActivitiesByName.entrySet().iterator();
      while( iterator.hasNext() )
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        String logicalName = (String)entry.getKey();
        // Activities with a null or empty logical name get no symbol of their own.
        if( !StringUtils.isEmpty( logicalName ) )
        {
          Activity activity = (Activity)entry.getValue();
          symbols.putPCFVariable( GosuShop.createSymbol( logicalName, Activity.TYPE.get(), activity ) );
        }
      }
    }

    return symbols;
  }
}
