/*
 * Holds the workflow symbols declared in a process's context element. Verification builds one
 * symbol set from the parent process and checks each symbol against it, reporting any repeated
 * symbol name on the context.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.pl.system.expression.SymbolSet;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkflowContext extends WorkflowElement implements ParentNode
{
  WorkflowProcess parent = null;
  List<WorkflowSymbol> symbols = new ArrayList<WorkflowSymbol>();

  @Override
  public void addChild( Object obj )
  {
    // Children other than WorkflowSymbol are ignored without error.
    if( obj instanceof WorkflowSymbol )
    {
      WorkflowSymbol symbol = (WorkflowSymbol)obj;
      symbols.add( symbol );
      symbol.setParent( this );
    }
  }

  @Override
  public WorkflowElement getParent()
  {
    return parent;
  }

  public void setParent( WorkflowProcess parent )
  {
    this.parent = parent;
  }

  @Override
  public String getDebugName()
  {
    WorkflowElement parent = getParent();
    return DisplayKey.get("Java.Workflow.Context.DisplayName", parent == null ? null : parent.getDebugName() );
  }

  public List<WorkflowSymbol> getSymbols()
  {
    return symbols;
  }

  public void verify( WorkflowProcessVerificationContext errorContext )
  {
    if( !symbols.isEmpty() )
    {
      Set<String> symbolNames = new HashSet<String>();
      // One symbol set, built from the parent process, is shared by the checks of all the symbols.
      SymbolSet set = WorkflowScriptContext.createSymbolSetWithWorkflowSymbol( parent );
      for( WorkflowSymbol symbol : symbols )
      {
        // A duplicate name adds an error, but that symbol is still verified.
        if( !symbolNames.add( symbol.getName() ) )
        {
          errorContext.addError( this, DisplayKey.get("Java.Workflow.Context.DuplicateSymbol", symbol.getName()) );
        }
        symbol.verify( errorContext, set );
      }
    }
  }

}
