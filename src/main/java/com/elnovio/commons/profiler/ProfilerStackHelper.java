package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;

import java.util.List;

public class ProfilerStackHelper {
  /**
   * Visits the entry point frame of a profiler stack and all of its descendants.
   * @param stack the stack
   * @param visitor the visitor
   */
  public static void visitChildren(ProfilerStack stack, ProfilerFrameVisitor visitor) {
    visitChildren(stack.getEntryPointFrame(), visitor);
  }

  /**
   * Depth first, parent before children, one recursion level per tree level. An ABORT from any
   * visit ends the whole walk and is returned to the caller.
   */
  public static VisitState visitChildren(ProfilerFrame start, ProfilerFrameVisitor visitor) {
    VisitState visitState = visitor.visit(start);
    if (visitState == VisitState.CONTINUE) {
      List<ProfilerFrame> children = start.getChildren();
      for (ProfilerFrame child : children) {
        visitState = visitChildren(child, visitor);
        if (visitState != VisitState.CONTINUE) {
          break;
        }
      }
    }
    return visitState;
  }

  public static interface ProfilerFrameVisitor {
    VisitState visit(ProfilerFrame frame);
  }

  public static enum VisitState {
    CONTINUE,
    ABORT
  }
}
