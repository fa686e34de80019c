/*
 * Turns each element name of a parsed workflow file into a new, empty engine configuration object
 * for the parser to fill. makeChildElement compares the qualified name against a fixed set of
 * names in turn and returns a new instance for the first match, or null when none matches. No
 * state is kept between calls, so each element gets its own object.
 */
package com.elnovio.pl.system.workflow.config;

import com.elnovio.pl.system.workflow.engine.config.AbstractWorkflowActivity;
import com.elnovio.pl.system.workflow.engine.config.StepLocalization;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivity;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivityStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowAssert;
import com.elnovio.pl.system.workflow.engine.config.WorkflowAutoStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowEvent;
import com.elnovio.pl.system.workflow.engine.config.WorkflowGo;
import com.elnovio.pl.system.workflow.engine.config.WorkflowManualStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowMessageStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowNotification;
import com.elnovio.pl.system.workflow.engine.config.WorkflowOutcome;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowSymbol;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerAvailable;

import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleFactory;

/**
 * Makes the workflow engine's configuration object for each element of a parsed workflow file.
 */
public class WorkflowConfigFactory implements XMLNodeConvertibleFactory
{
  /**
   * Matching is exact and case-sensitive. A null qName equals none of the literals, so it also
   * returns null.
   */
  @Override
  public XMLNodeConvertible makeChildElement(String qName)
  {
    // "Workflow", "Symbol", "Trigger" and "Timeout" are the default element names of WorkflowNode,
    // SymbolNode, TriggerNode and TimeoutNode. Renaming either side leaves that element without an
    // engine object.
    if ("Workflow".equals(qName)) {
      return new WorkflowProcess();
    } else if ("Start".equals(qName)) {
      // Start and Finish are nested types of WorkflowProcess, but they are built here on their own
      // like any other element.
      return new WorkflowProcess.Start();
    } else if ("Finish".equals(qName)) {
      return new WorkflowProcess.Finish();
    } else if ("Context".equals(qName)) {
      return new WorkflowContext();
    } else if ("Symbol".equals(qName)) {
      return new WorkflowSymbol();
    } else if ("AutoStep".equals(qName)) {
      return new WorkflowAutoStep();
    } else if ("ActivityStep".equals(qName)) {
      return new WorkflowActivityStep();
    } else if ("ManualStep".equals(qName)) {
      return new WorkflowManualStep();
    } else if ("MessageStep".equals(qName)) {
      return new WorkflowMessageStep();
    } else if ("Outcome".equals(qName)) {
      return new WorkflowOutcome();
    } else if ("Enter".equals(qName)) {
      // The parent element is never consulted, so Enter and Exit map to WorkflowStep's nested
      // types whichever step element encloses them.
      return new WorkflowStep.Enter();
    } else if ("Exit".equals(qName)) {
      return new WorkflowStep.Exit();
    } else if ("Assert".equals(qName)) {
      return new WorkflowAssert();
    } else if ("Event".equals(qName)) {
      return new WorkflowEvent();
    } else if ("StepLocalization".equals(qName)) {
      return new StepLocalization();
    } else if ("Go".equals(qName)) {
      return new WorkflowGo();
    } else if ("Trigger".equals(qName)) {
      return new WorkflowTrigger();
    } else if ("Timeout".equals(qName)) {
      return new WorkflowTimeout();
    } else if ("Available".equals(qName)) {
      return new WorkflowTriggerAvailable();
    } else if ("Activity".equals(qName)) {
      return new WorkflowActivity();
    } else if ("Notification".equals(qName)) {
      return new WorkflowNotification();
    } else if ("Init".equals(qName)) {
      // Init likewise maps to a nested type, AbstractWorkflowActivity's, whatever element it
      // appears under.
      return new AbstractWorkflowActivity.Init();
    }
    // Studio layout elements (BoxUI, ArrowUI, PointUI) and Entity have no engine object; the
    // converter skips them with their children.
    return null;
  }
}
