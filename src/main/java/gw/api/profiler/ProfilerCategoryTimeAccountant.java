package gw.api.profiler;

import gw.util.Stack;

import java.util.EnumMap;
import java.util.List;

class ProfilerCategoryTimeAccountant {

  /**
   * Take a ProfilerStack and tally the frame time per ProfilerCategory.
   *
   * The basic algorithm is a depth first traversal of the frames. For each frame we take its
   * frame time and add it to the tally of the category being accounted for.
   *
   * There's some subtlety in dealing with the
   * {@link ProfilerTagBase#getProfilerCategory(ProfilerTag tag)} method. Some tags
   * return {@link ProfilerCategory#Other}. For such children we inherit the parent's
   * category.
   *
  */
  static EnumMap<ProfilerCategory,Integer> tallyCategoryTimes(ProfilerStack profilerStack) {
    EnumMap<ProfilerCategory,Integer> times = new EnumMap<ProfilerCategory,Integer>(ProfilerCategory.class);

    // this stack holds the frames still to be visited; the topmost element is visited next
    Stack<ProfilerFrame> stack = new Stack<ProfilerFrame>();  
    // this is the corresponding category being accounted for
    Stack<ProfilerCategory> categoryStack = new Stack<ProfilerCategory>();

    // top level case is the entry point frame
    stack.push(profilerStack.getEntryPointFrame());
    // The root keeps its own category even when that category is Other. Only children inherit from
    // their parent.
    categoryStack.push(ProfilerTagBase.getProfilerCategory(profilerStack.getEntryPointFrame().getTag()));

    // Depth first traversal of all frames
    while (!stack.isEmpty()) {
      ProfilerFrame frame = stack.pop();
      ProfilerCategory categoryBeingTallied = categoryStack.pop();

      // The map gets a key only for categories that were actually seen. An absent key means no
      // frames, not zero. Example: a root of category X with 10 ms and an Other child with 5 ms
      // gives X = 15.
      Integer value = times.get(categoryBeingTallied);
      if (value == null) {
        // start tally for this category
        value = frame.getFrameTime();
      } else {
        // add to existing tally for this category
        value += frame.getFrameTime();
      }
      times.put(categoryBeingTallied, value);

      // The sub-nodes in 'children' may not have the same category so push 'em on a separate stack for now.
      List<ProfilerFrame> children = frame.getChildren();
      Stack<ProfilerFrame> childrenStack = new Stack<ProfilerFrame>();
      // The temporary stack reverses the children. After they are pushed onto the main stack, the
      // first child is on top and is visited first.
      children.forEach(childrenStack::push);  // push each onto the stack -- the first child will be on the bottom of the stack

      while (!childrenStack.isEmpty()) {
        // Now as we go through each child: if the child has a category assigned to it we use that, otherwise we inherit the category we already have
        ProfilerFrame childFrame = childrenStack.pop();
        // A frame and its category are always pushed together, so the two stacks stay in step. The
        // assert below checks this.
        stack.push(childFrame);

        ProfilerCategory childCategory = ProfilerTagBase.getProfilerCategory(childFrame.getTag());
        if (childCategory != ProfilerCategory.Other) {
          categoryStack.push(childCategory);
        } else {
          categoryStack.push(categoryBeingTallied);
        }
      }
    }
    assert categoryStack.isEmpty();

    return times;
  }

}
