/*
 * Wraps a LoadStep as a node for display in a tree, holding its nesting level, a display string
 * for its step type, and its child nodes. compareTo orders nodes by the step's execution order,
 * and that ordering keeps each node's children sorted.
 */
package gw.api.tools;

import com.elnovio.pl.system.staging.LoadStep;

import java.util.SortedSet;
import java.util.TreeSet;

public class LoadStepDisplayable implements Comparable {

  LoadStep _loadStep;
  /**
   * Stays 0 until setLevel is called.
   */
  int _level = 0;

  /**
   * The TreeSet orders children by compareTo, so two children with equal execution order count as
   * duplicates and addChild keeps only the first.
   */
  SortedSet _children = new TreeSet();

  String dispStepType;

  public LoadStepDisplayable(LoadStep step) {
    this.setLoadStep(step);
  }

  public String getDispStepType() {
    return dispStepType;
  }

  public void setDispStepType(String dispStepType) {
    this.dispStepType = dispStepType;
  }

  public void addChild(LoadStepDisplayable child) {
    _children.add( child );
  }

  public SortedSet getChildren() {
    return _children;
  }

  public LoadStep getLoadStep() {
    return _loadStep;
  }

  public void setLoadStep(LoadStep step) {
    this._loadStep = step;
  }

  public int getLevel() {
    return _level;
  }

  public void setLevel(int level) {
    this._level = level;
  }


  public int compareTo(Object o) {
    LoadStepDisplayable that = (LoadStepDisplayable) o;
    // Requires the argument to be a LoadStepDisplayable and both execution orders to be non-null.
    return this.getLoadStep().getExecutionOrder().compareTo(that.getLoadStep().getExecutionOrder());
  }
  
}
