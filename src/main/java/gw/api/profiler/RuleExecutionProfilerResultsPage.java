/*
 * Backs a page of rule-execution profiler results. refresh stores a data source, asks the helper
 * factory for its stacks, and keeps the sorted rule-execution stacks. buildStackTree turns a
 * chosen stack into a row tree over the children of its entry-point frame. The stack and tree are
 * cached, so the tree is rebuilt only when the selection changes. FrameChildren and AlwaysVisible
 * supply the tree's child-lookup and visibility functions.
 */
package gw.api.profiler;

import gw.api.tree.RowTreeRootNode;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public class RuleExecutionProfilerResultsPage implements IGosuClassObject {

  ProfilerDataSource _data;
  RowTreeRootNode _stackTree;
  ProfilerStack _stack;
  ProfilerStack[] _filteredStacks;

  static {
    Bootstrap.init();
  }

  public RuleExecutionProfilerResultsPage(ProfilerDataSource data) {
    refresh(data);
  }

  public ProfilerDataSource getData() {
    return _data;
  }

  public void setData(ProfilerDataSource value) {
    _data = value;
  }

  public RowTreeRootNode getStackTree() {
    return _stackTree;
  }

  public ProfilerStack[] getRuleExecutionStacks() {
    return _filteredStacks;
  }

  public final boolean refresh(ProfilerDataSource data) {
    _data = data;
    // A null data source is passed on as a null stack list; if the factory then returns no helper,
    // _filteredStacks becomes null.
    ProfilerRuleExecutionHelper helper = ProfilerRuleExecutionHelperFactory.forProfilerStacks(_data == null ? null : _data.getProfilerStacks());
    _filteredStacks = helper == null ? null : helper.getSortedRuleExecutionStacks();
    return true;
  }

  public boolean isHasRuleStacks() {
    // A null array and an empty array both count as having no rule stacks.
    return _filteredStacks == null ? false : _filteredStacks.length > 0;
  }

  private IType getDbmsReportZipProviderType() {
    return TypeSystem.getByFullName("gw.api.profiler.DbmsReportZipProvider", "_default_");
  }

  public DbmsReportZipProvider[] getDbmsReports(ProfilerFrame frame) {
    List dbmsReports = ProfilerPageHelper.getDbmsReports(frame, _data);
    // The page helper returns a raw List, which is turned into a typed array; its element type is
    // resolved lazily by name through the type system.
    return (DbmsReportZipProvider[]) CoreIterableEnhancement.toTypedArray(dbmsReports, new LazyTypeResolver(this::getDbmsReportZipProviderType));
  }

  public boolean isVisible(ProfilerFrame frame) {
    ProfilerRuleExecutionHelper helper = ProfilerRuleExecutionHelperFactory.forFrame(frame);
    return helper == null ? false : helper.isVisible();
  }

  public RowTreeRootNode buildStackTree(final ProfilerStack value) {

    // Checks identity first, then equals, so a null on exactly one side counts as a change, while
    // an equal but distinct stack reuses the cached tree.
    boolean notEqual = (value != _stack &&
            (value == null ||
                    _stack == null ||
                    !value.equals(_stack)));

    if (notEqual) {
      _stack = value;
      ProfilerFrame frame = _stack == null ? null :  _stack.getEntryPointFrame();
      // Example: selecting stack A builds a tree from the children of A's entry-point frame, and
      // selecting A again returns the same tree object; a null stack, or one with no entry-point
      // frame, gives a root with a null child list.
      _stackTree = new RowTreeRootNode(frame == null ? null : (List<Object>) (List) frame.getChildren(), new FrameChildren(), new AlwaysVisible());
    }
    return _stackTree;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // Returns the child frames of a tree node
  public class FrameChildren extends Function1 {
    static {
      Bootstrap.init();
    }

    @Override
    public Object invoke(Object elt) {
      // Coerces the node to ProfilerFrame at runtime; a null node yields null children.
      ProfilerFrame frame = (ProfilerFrame) TypeAsTransformer.coerceValue(elt, TypeSystem.getByFullName("gw.api.profiler.ProfilerFrame", "_default_"), RuntimeCoercer.instance());
      return frame == null ? null :  frame.getChildren();
    }
  }

  // Every tree node is visible
  public class AlwaysVisible extends Function1 {
    static {
      Bootstrap.init();
    }

    @Override
    public Object invoke(Object elt) {
      return true;
    }
  }
}
