/*
 * Holds the state of a profiler results page: a data source, the stack currently selected from it,
 * and a row tree built from that stack. The constructor and refresh only store the data source.
 * The tree is built by setStack, which buildStackTree calls before returning the tree. DBMS
 * reports for a frame are fetched through ProfilerPageHelper and returned as a typed array.
 */
package gw.api.profiler;

import gw.api.tree.RowTreeRootNode;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Function1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Arrays;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public class ChronoProfilerResultsPage implements IGosuClassObject {
  ProfilerDataSource _data;
  RowTreeRootNode _stackTree;
  ProfilerStack _stack;

  static {
    Bootstrap.init();
  }

  public ChronoProfilerResultsPage(ProfilerDataSource data) {
    refresh(data);
  }

  public ProfilerDataSource getData() {
    return _data;
  }

  public void setData(ProfilerDataSource data) {
    _data = data;
  }

  public RowTreeRootNode getStackTree() {
    return _stackTree;
  }

  /**
   * Returns true for any input, null included.
   */
  public final boolean refresh(ProfilerDataSource data) {
    _data = data;
    return true;
  }

  public ProfilerStack[] getProfilerStacks() {
    return _data == null ? null : _data.getProfilerStacks();
  }

  /**
   * False when the data source is null, when it yields no stack array, or when that array is
   * empty.
   */
  public boolean isHasStacks() {
    ProfilerStack[] stacks = _data == null ? null : _data.getProfilerStacks();
    int count = stacks == null ? 0 : stacks.length;
    return count > 0;
  }

  /**
   * Resolves the DbmsReportZipProvider type, used as the component type of the typed report array.
   */
  private IType getDbmsReportZipProviderType() {
    return TypeSystem.getByFullName("gw.api.profiler.DbmsReportZipProvider", "_default_");
  }
  public DbmsReportZipProvider[] getDbmsReports(ProfilerFrame frame) {

    List<DbmsReportZipProvider> reports = ProfilerPageHelper.getDbmsReports(frame, _data);
    // The component type is passed as a resolver wrapping getDbmsReportZipProviderType rather than
    // as an already resolved type.
    return (DbmsReportZipProvider[]) CoreIterableEnhancement.toTypedArray(reports, new LazyTypeResolver(this::getDbmsReportZipProviderType));
  }

  public RowTreeRootNode buildStackTree(ProfilerStack value) {
    setStack(value);
    return getStackTree();
  }

  public void setStack(ProfilerStack value) {
    // The tree is rebuilt only when the new stack is a different reference and not equal to the
    // current one. Passing the same or an equal stack keeps the existing tree, while a switch
    // between null and non-null always counts as a change.
    boolean changed = _stack != value && (_stack == null || value == null || !_stack.equals(value));
    if (changed) {
      _stack = value;
      // The root list holds a single element: the entry point frame, or null when the stack is
      // null. The child function maps a frame to its children and a null frame to null, and the
      // last function answers false for every frame.
      _stackTree = new RowTreeRootNode(
        Arrays.asList(_stack == null ? null : _stack.getEntryPointFrame()),
        new Function1() {
          @Override
          public Object invoke(Object lastFrame) {
            ProfilerFrame frame = (ProfilerFrame) lastFrame;
            return frame == null ? null : frame.getChildren();
          }},
        new Function1() {
          @Override
          public Object invoke(Object lastFrame) {
            return false;
          }});
    }
  }

  public ProfilerStack getStack() {
    return _stack;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
