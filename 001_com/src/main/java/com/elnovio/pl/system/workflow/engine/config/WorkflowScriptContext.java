package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.config.ContextNode;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.gen.WorkflowIntSubtype;

import gw.lang.parser.ISymbolTable;

/**
 * <p>
 * Pass along basic context information for workflow scripts.
 *
 */
public class WorkflowScriptContext {
  //
  // Instance Data
  //

  /** Workflow being scripted.  If null, then this workflow context is used only for verification. */
  private Workflow _workflow = null;

  /** Symbol table for Gosu. */
  private ISymbolTable _cachedSymbols;
  
  private WorkflowProcess process = null;
  private WorkflowNode processNode = null;
  

  //
  // Construction
  //

  public WorkflowScriptContext( Workflow workflow )
  {
    assert workflow != null;
    _workflow = workflow;
  }


  /** Construct a dummy workflow context, usable only for verification. */
  public WorkflowScriptContext( WorkflowProcess process ){
    this.process = process;
  }


  /** Construct a dummy workflow context, usable only for verification. */
  public WorkflowScriptContext( WorkflowNode node ){
    processNode = node;
  }

  //
  // Accessors
  //

  public Workflow getWorkflow()
  {
    return _workflow;
  }


  /** Return symbols for this context */
  public final ISymbolTable getSymbols() {
      // Symbols built from a WorkflowNode are rebuilt on every call; for a process or a workflow
      // they are built once and reused.
      if (processNode != null || _cachedSymbols == null) {
          _cachedSymbols = buildSymbols();
      }
      return _cachedSymbols;
  }

  /**
   * Builds and returns the symbol set with the workflow symbol
   * @param workflowProcess
   * @return SymbolSet instance initialized with the workflow symbol
   */
  public static SymbolSet createSymbolSetWithWorkflowSymbol(WorkflowProcess workflowProcess) {
      SymbolSet symbolSet = new SymbolSet();
      // The Workflow symbol has no value here, as this set only serves verification.
      addWorkflowSymbol(symbolSet, workflowProcess.getWorkflowSubtype(), null);
      return symbolSet;
  }

  /**
   * Builds and returns the symbol set with the workflow symbol
   * @param workflowNode
   * @return SymbolSet instance initialized with the workflow symbol
   */
  public static SymbolSet createSymbolSetWithWorkflowSymbol(WorkflowNode workflowNode) {
    SymbolSet symbolSet = new SymbolSet();
    addWorkflowSymbol(symbolSet, workflowNode.getWorkflowSubtype(), null);
    return symbolSet;
  }

  /**
   * Builds and returns the symbol set with the workflow symbol
   * @param workflowNode
   * @return SymbolSet instance initialized with the workflow symbol
   */
  public static SymbolSet createtSymbolSetWithContext (WorkflowNode workflowNode) {
    SymbolSet symbolSet = createSymbolSetWithWorkflowSymbol (workflowNode);
    addContextSymbols(symbolSet, workflowNode);
    return symbolSet;
  }


  /** Build symbols for workflow. */
  protected ISymbolTable buildSymbols() {
    // Node takes precedence over process, then the live workflow; each constructor sets only one
    // of them.
    if (this.processNode != null) {
      SymbolSet symbolSet = createSymbolSetWithWorkflowSymbol(processNode);
      addContextSymbols(symbolSet, processNode);
      return symbolSet.getSymbols();
    }
    else if (this.process != null) {
      SymbolSet symbolSet = createSymbolSetWithWorkflowSymbol(process);
      addContextSymbols(symbolSet, process, null);

      return symbolSet.getSymbols();
    }
    else if (_workflow != null) {
      // The process definition supplies the context symbols; the workflow itself supplies their
      // values.
      WorkflowProcess workflowProcess = PLDependencies.getWorkflowEngine().getWorkflowProcess(_workflow);
      assert workflowProcess != null;
      SymbolSet symbolSet = new SymbolSet();
      // The live workflow is bound as the value of the Workflow symbol, typed by its own subtype.
      addWorkflowSymbol(symbolSet, (WorkflowIntSubtype) _workflow.getSubtype(), _workflow);
      addContextSymbols(symbolSet, workflowProcess, _workflow);

      return symbolSet.getSymbols();
    }
    else {
      // Reached only when a constructor was given null.
      throw new IllegalStateException("Workflow script context should always have one of WorkflowNode, WorkflowProcess or Workflow defined");
    }

  }

  /**
   * Add additional symbols from workflow to map
   * @param symbolSet
   * @param workflowProcess
   * @param workflow
   * @return
   */
  private static SymbolSet addContextSymbols(SymbolSet symbolSet, WorkflowProcess workflowProcess, Workflow workflow) {
    WorkflowContext workflowContext = workflowProcess.getContext();

    if (workflowContext != null) {
      for (WorkflowSymbol symbol : workflowContext.getSymbols()) {
        // symbols without a resolved type are skipped, but fail when a real workflow is scripted
        if (symbol.getType() != null) {
          // Each value is computed with the set as built so far, which already holds the Workflow
          // symbol and the earlier context symbols.
          symbolSet.add(symbol.getName(), symbol.getType(), symbol.getValue(symbolSet, workflow));
        } else if (workflow != null) {
          throw new IllegalStateException("Symbol "+symbol.getName()+" has an invalid type "+symbol.getStringType());
        }
      }
    }
    return symbolSet;
  }


  /**
   * Add additional symbols from workflow to map
   * @param symbolSet
   * @param workflowNode
   * @return
   */
  private static SymbolSet addContextSymbols(SymbolSet symbolSet, WorkflowNode workflowNode) {
    // Without a context child only the Workflow symbol is present.
    ContextNode context = workflowNode.getChildElement(WorkflowNode.CONTEXT);
    if (context != null){
      context.addSymbols(symbolSet);
    }
    return symbolSet;
  }

  /**
   * Adds the workflow symbol to the given symbol set
   * @param symbolSet
   * @param subtype
   */
  private static void addWorkflowSymbol(SymbolSet symbolSet, WorkflowIntSubtype subtype, Workflow workflow) {
    if (subtype != null) {
      // Typed by the subtype's own entity type, so scripts are verified against that subtype
      // rather than the base workflow type.
      symbolSet.add("Workflow", subtype.getEntityIntrinsicType(), workflow);
    }
    else {
      // no subtype known: fall back to the base workflow type
      symbolSet.add("Workflow", Workflow.TYPE.get(), workflow);
    }
  }


}
