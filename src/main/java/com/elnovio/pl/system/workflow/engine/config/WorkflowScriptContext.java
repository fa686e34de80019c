/*
 * Builds the Gosu symbol table for workflow scripts from one of three sources: a WorkflowNode, a
 * WorkflowProcess definition, or a live Workflow entity. With a node or a process, the Workflow
 * symbol carries only the subtype's type; with an entity, it is bound to that workflow and the
 * context symbols get values computed for it. Every table also exposes DisplayKey. Tables are
 * cached, except in node-based contexts, which rebuild on each request.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.workflow.config.ContextNode;
import com.elnovio.pl.system.workflow.config.WorkflowNode;

import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * A context containing all the resources and state for a Workflow script.
 * These scripts have access to an instance of the Workflow as well as imported symbols.
 */
public class WorkflowScriptContext {

  /**
   * Each constructor sets one of the three sources; buildSymbols tries node, then process, then
   * workflow.
   */
  private Workflow _workflow = null;
  private ISymbolTable _cachedSymbols;
  private WorkflowProcess process = null;
  private WorkflowNode processNode = null;

  public WorkflowScriptContext(Workflow workflow) {
    assert workflow != null;
    _workflow = workflow;
  }

  public WorkflowScriptContext(WorkflowProcess process) {
    this.process = process;
  }

  public WorkflowScriptContext(WorkflowNode node) {
    processNode = node;
  }

  public Workflow getWorkflow() {
    return _workflow;
  }

  public final ISymbolTable getSymbols() {
    // Node-based contexts rebuild on every call; process- and workflow-based ones build once and
    // reuse the result.
    if (processNode != null || _cachedSymbols == null) {
      _cachedSymbols = buildSymbols();
    }
    return _cachedSymbols;
  }

  public static SymbolSet createSymbolSetWithWorkflowSymbol(WorkflowProcess process) {
    SymbolSet symbols = new SymbolSet();
    addWorkflowSymbol(symbols, process.getWorkflowSubtype(), null);
    return symbols;
  }

  public static SymbolSet createSymbolSetWithWorkflowSymbol(WorkflowNode workflowNode) {
    SymbolSet symbols = new SymbolSet();
    addWorkflowSymbol(symbols, workflowNode.getWorkflowSubtype(), null);
    return symbols;
  }

  /**
   * Workflow symbol first, then the context symbols declared on the node.
   */
  public static SymbolSet createtSymbolSetWithContext(WorkflowNode workflowNode) {
    SymbolSet symbols = createSymbolSetWithWorkflowSymbol(workflowNode);
    addContextSymbols(symbols, workflowNode);
    return symbols;
  }

  protected ISymbolTable buildSymbols() {
    // First, build our built-in symbols
    SymbolSet symbols;
    if (processNode != null) {
      symbols = createSymbolSetWithWorkflowSymbol(processNode);
      addContextSymbols(symbols, processNode);
    }
    else if (process != null) {
      symbols = createSymbolSetWithWorkflowSymbol(process);
      addContextSymbols(symbols, process, null);
    }
    else if (_workflow != null) {
      // The engine supplies the process definition for this workflow so its context symbols can be
      // added.
      WorkflowProcess process = PLDependencies.getWorkflowEngine().getWorkflowProcess(_workflow);
      assert process != null;
      symbols = new SymbolSet();
      // Unlike the other two sources, the Workflow symbol here is bound to the actual entity.
      addWorkflowSymbol(symbols, _workflow.getSubtype(), _workflow);
      addContextSymbols(symbols, process, _workflow);
      
    }
    else {
      throw new IllegalStateException("Workflow script context should always have one of WorkflowNode, WorkflowProcess or Workflow defined");
    }

    // DisplayKey is registered as a meta type under its simple name, so scripts can refer to the
    // type as DisplayKey.
    IType displayKeyType = TypeSystem.get(DisplayKey.class);
    IMetaType displayKeyMetaType = GosuShop.createMetaType(displayKeyType, true);
    symbols.add(DisplayKey.class.getSimpleName(), displayKeyMetaType, displayKeyType);
    return symbols.getSymbols();
  }

  /**
   * A symbol with a type is added with the value it computes from the current set and the
   * workflow, which is null during verification. A symbol without a type is skipped when there is
   * no workflow, but with a workflow it throws IllegalStateException.
   */
  private static SymbolSet addContextSymbols(SymbolSet symbols, WorkflowProcess workflowProcess, Workflow workflow) {
    WorkflowContext context = workflowProcess.getContext();
    if (context != null) {
      for (WorkflowSymbol symbol : context.getSymbols()) {
        if (symbol.getType() != null) {
          symbols.add(symbol.getName(), symbol.getType(), symbol.getValue(symbols, workflow));
          continue;
        }
        if (workflow != null) {
          throw new IllegalStateException("Symbol " + symbol.getName() + " has an invalid type " + symbol.getStringType());
        }
      }
    }
    return symbols;
  }

  private static SymbolSet addContextSymbols(SymbolSet symbols, WorkflowNode workflowNode) {
    // Only the node's CONTEXT child supplies symbols; without one the set is returned unchanged.
    ContextNode context = workflowNode.getChildElement(WorkflowNode.CONTEXT);
    if (context != null) {
      context.addSymbols(symbols);
    }
    return symbols;
  }

  private static void addWorkflowSymbol(SymbolSet symbols, typekey.Workflow subtype, Workflow workflow) {
    // Falls back to the base Workflow entity type when the subtype is null or has no entity type.
    if (subtype != null && subtype.getEntityType() != null) {
      symbols.add("Workflow", subtype.getEntityType(), workflow);
    } else {
      symbols.add("Workflow", Workflow.TYPE.get(), workflow);
    }
  }
}
