package com.elnovio.pl.system.profiler.impl;

import com.elnovio.commons.profiler.ProfilerStackHelper;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerRuleExecutionHelper;
import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor sets only one field. isVisible needs the frame constructor;
 * getSortedRuleExecutionStacks needs the stacks one.
 */
public class ProfilerRuleExecutionHelperImpl implements ProfilerRuleExecutionHelper {
  private ProfilerFrame _frame;
  private ProfilerStack[] _stacks;

  public ProfilerRuleExecutionHelperImpl ( ProfilerFrame frame ) {
    _frame = frame;
  }

  public ProfilerRuleExecutionHelperImpl (ProfilerStack[] stacks) {
    _stacks = stacks;
  }
  /**
   * Returns true if the frame is visible. A frame is visible if:
   *   1) Frame has the execute_rule_set tag.
   *   2) Frame has a node with the execute_rule_set tag in its subtree.
   *   3) Frame has the execute_rule tag.
   */

  public boolean isVisible () {
    // Requires a helper built with a frame. The subtree walk runs only when the frame's own tag is
    // not execute_rule_set.
    return isExecuteRuleSet(_frame) || isAncestorOfExecuteRuleSet(_frame) || isExecuteRule(_frame);
  }
  
  /**
   * Keeps the order of _stacks; nothing is re-sorted here.
   */
  public ProfilerStack[] getSortedRuleExecutionStacks() {
    return  filterSortedRuleExecutionStacks();
  }

  /**
   * Returns true if given profilerFrame refers to execute_rule method call.
   */
  private boolean isExecuteRule( ProfilerFrame frame ) { 
    return ProfilerTag.EXECUTE_RULE_TAG.getName().equals( frame.getTag().getName() );
  }

  /**
   * Returns true if given profilerFrame refers to execute_rule_set method call
   */
  private boolean isExecuteRuleSet( ProfilerFrame frame ) {
    return ProfilerTag.EXECUTE_RULES_TAG.getName().equals( frame.getTag().getName() );
  }

  /**
   * Returns true if given profilerFrame is an ancestor of a node with execute_rule_set tag.
   */
  private boolean isAncestorOfExecuteRuleSet( ProfilerFrame frame ) {
    boolean result = false;
    // A list holds the result because the anonymous visitor can only capture final locals.
    final ArrayList<ProfilerFrame> first = new ArrayList<ProfilerFrame> ();
    ProfilerStackHelper.visitChildren( frame, new ProfilerStackHelper.ProfilerFrameVisitor() {
      public ProfilerStackHelper.VisitState visit( ProfilerFrame frame ) {
        if ( isExecuteRuleSet(frame) ) {
          first.add(frame);
          // ABORT ends the walk at the first match, since one hit decides the answer.
          return ProfilerStackHelper.VisitState.ABORT;
        }
        return ProfilerStackHelper.VisitState.CONTINUE;
      }
    } );
    if( first.size() != 0 ) {
      result = true;
    }
    return result;
  }
  
  /**
   * Keeps the profiler stacks whose entry point children lead to a node with execute_rule_set tag.
   */
  private ProfilerStack[] filterSortedRuleExecutionStacks() {
    List<ProfilerStack> filteredRuleExecutionStacks = new ArrayList<ProfilerStack>();
    // A null stacks array yields an empty result, never null.
    if( _stacks != null ) {
      for( ProfilerStack origPs : _stacks ) {
        boolean found = false;
        ProfilerStack ps = origPs;
        List<ProfilerFrame> frames = ps.getEntryPointFrame().getChildren();
        // A stack whose entry point has no children is dropped.
        for( ProfilerFrame f : frames ) {
          if (isAncestorOfExecuteRuleSet(f)) {
            found = true;
            break;
          }
        }
        if( found ){
          filteredRuleExecutionStacks.add(origPs);
        }
      }
    }
    return filteredRuleExecutionStacks.toArray(new ProfilerStack[filteredRuleExecutionStacks.size()]);
  }
}
