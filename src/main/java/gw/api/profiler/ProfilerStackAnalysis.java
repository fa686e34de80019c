package gw.api.profiler;

import gw.util.Stack;

import java.util.List;

public class ProfilerStackAnalysis
{
  /**
   * Logic to call at the frame of each visit.
   * Return a state other than CONT for the traversal to stop.
   */
  public static interface ProfilerFrameVisitor
  {
    public VisitState visit( ProfilerFrame frame );
  }
  
  public enum VisitState {
    CONT,
    ABORT,
  }

  /**
   * The entry point frame itself is visited first, and the result of the traversal is dropped.
   */
  public static void visitChildren( ProfilerStack stack, ProfilerFrameVisitor pfv )
  {
    ProfilerFrame entryPointFrame = stack.getEntryPointFrame();
    visitChildren( entryPointFrame, pfv );
  }
  
  /**
   * Uses a non-recursive depth-first traversal.
   */
  public static VisitState visitChildren( ProfilerFrame parent, ProfilerFrameVisitor pfv )
  {
    // inner stack used to preserve child ordering when adding to stack.
    Stack<ProfilerFrame> stack = new Stack<>();
    stack.push( parent );
    VisitState visitState = VisitState.CONT;
    while( !stack.isEmpty() )
    {
      ProfilerFrame frame = stack.pop();
      visitState = pfv.visit( frame );
      // Any result other than CONT ends the whole traversal at once and is returned. Frames still
      // on the stack are never visited.
      if (visitState != VisitState.CONT) {
        return visitState;
      }
      List<ProfilerFrame> children = frame.getChildren();
      // Pushing through a reversed temporary stack makes the first child pop first, so frames are
      // visited in pre-order with children in list order.
      Stack<ProfilerFrame> tmpStack = new Stack<>();
      for( ProfilerFrame child : children )
      {
        tmpStack.push( child );
      }
      while( !tmpStack.isEmpty() )
      {
        stack.push( tmpStack.pop() );
      }
    }
    return visitState;
  }

}
