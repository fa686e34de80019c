/*
 * Wraps a LoadStep as a display tree node holding an indent level, a display string for the step
 * type, and children kept sorted by execution order.
 */
package gw.api.tools;

import entity.LoadStep;

import java.util.SortedSet;
import java.util.TreeSet;

public class LoadStepDisplayable implements Comparable {
  LoadStep _loadStep;
  int _level = 0;
  /**
   * Uses compareTo for both order and equality, so a child whose execution order equals an
   * existing child's is treated as a duplicate and not added.
   */
  SortedSet _children = new TreeSet();

  String dispStepType;

  public String getDispStepType() {
    return dispStepType;
  }

  public void setDispStepType(String dispStepType) {
    this.dispStepType = dispStepType;
  }

  public LoadStepDisplayable(LoadStep step) {
    this.setLoadStep(step);
  }

  public void addChild(LoadStepDisplayable child) {
    _children.add(child);
  }

  public SortedSet getChildren() {
    return _children;
  }

  public LoadStep getLoadStep() {
    return _loadStep;
  }

  public void setLoadStep(LoadStep loadStep) {
    _loadStep = loadStep;
  }

  public int getLevel() {
    return _level;
  }

  public void setLevel(int level) {
    _level = level;
  }

  public int compareTo(Object o2) {
    // Orders by the wrapped step's execution order. A non-LoadStepDisplayable argument throws
    // ClassCastException.
    return this.getLoadStep().getExecutionOrder().compareTo(((LoadStepDisplayable) o2).getLoadStep().getExecutionOrder());
  }
}
