/*
 * Backs a results page for rule execution profiling. The constructor and refresh take a data
 * source, ask a helper built from its profiler stacks for the sorted rule execution stacks, and
 * keep them. A null data source or a null helper leaves that array null, and isHasRuleStacks
 * treats null as empty. buildStackTree turns one chosen stack into a row tree rooted at its entry
 * point frame's children and caches it. The tree uses FrameToChildren to expand rows and
 * AlwaysVisible to show every row.
 */
package gw.api.profiler;

import gw.api.tree.RowTreeRootNode;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

public class RuleExecutionProfilerResultsPage implements IGosuClassObject {

  ProfilerDataSource _data;
  RowTreeRootNode _stackTree;
  ProfilerStack _stack;
  ProfilerStack[] _filteredStacks;

  static {
    GosuClassPathThing.init();
  }

  public RuleExecutionProfilerResultsPage(ProfilerDataSource data) {
    refresh(data);
  }

  public ProfilerDataSource getData() {
    return _data;
  }

  /**
   * Changes only the data source. The filtered stacks stay as they were until refresh is called.
   */
  public void setData(ProfilerDataSource data) {
    _data = data;
  }

  public RowTreeRootNode getStackTree() {
    return _stackTree;
  }

  public ProfilerStack[] getRuleExecutionStacks() {
    return _filteredStacks;
  }

  public final boolean refresh(ProfilerDataSource data) {
    // We just got a new ProfilerDataSource -- reset our loaded data.
    _data = data;
    ProfilerRuleExecutionHelper helper = ProfilerRuleExecutionHelperFactory.forProfilerStacks(_data == null ? null : _data.getProfilerStacks());
    _filteredStacks = helper == null ? null : helper.getSortedRuleExecutionStacks();
    // Returns true in every case.
    return true;
  }

  public boolean isHasRuleStacks() {
    return (_filteredStacks == null ? 0 : _filteredStacks.length) > 0;
  }

  public DbmsReportZipProvider[] getDbmsReports(ProfilerFrame profilerFrame) {
    List dbmsReports = ProfilerPageHelper.getDbmsReports(profilerFrame, _data);
    // Copies the report list into an array typed as DbmsReportZipProvider, with that type looked
    // up by name in the default module.
    return (DbmsReportZipProvider[]) CoreIterableEnhancement.toTypedArray(dbmsReports,
        new LazyTypeResolver(() -> TypeSystem.getByFullName("gw.api.profiler.DbmsReportZipProvider", "_default_")));
  }

  public boolean isVisible(ProfilerFrame frame) {
    final ProfilerRuleExecutionHelper helper = ProfilerRuleExecutionHelperFactory.forFrame(frame);
    return helper == null ? false : helper.isVisible();
  }

  public RowTreeRootNode buildStackTree(ProfilerStack stack) {
    // Rebuilds only when the stack differs both by identity and by equals, so passing an equal
    // stack again returns the cached tree. A null stack gives a tree with null root children.
    if (stack != _stack && (stack == null || _stack == null || !stack.equals(_stack))) {
      _stack = stack;
      final ProfilerFrame frame = _stack == null ? null : _stack.getEntryPointFrame();
      _stackTree = new RowTreeRootNode(frame == null ? null : frame.getChildren(), new FrameToChildren(), new AlwaysVisible());
    }
    return _stackTree;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public class FrameToChildren extends Function1 {
    @Override
    public final Object invoke(Object o) {
      final ProfilerFrame frame = (ProfilerFrame) o;
      // Expands a row into its frame's children. A null row yields null.
      return frame == null ? null : frame.getChildren();
    }
  }

  public class AlwaysVisible extends Function1 {
    @Override
    public final Object invoke(Object o) {
      return true;
    }
  }
}
