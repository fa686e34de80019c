/*
 * Holds a profiler data source for a results page and builds a row tree over the frames of one
 * selected stack. refresh stores the data source; getProfilerStacks and isHasStacks read the
 * stacks from it, and getDbmsReports asks ProfilerPageHelper for a frame's reports and turns them
 * into an array of DbmsReportZipProvider. setStack rebuilds the tree only when the chosen stack
 * changes, rooting it at that stack's entry-point frame, with ChildrenBlock giving each frame's
 * children and NoMatchBlock answering false for every frame. buildStackTree calls setStack and
 * returns the resulting tree.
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
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class ChronoProfilerResultsPage implements IGosuClassObject {

  ProfilerDataSource _data;
  RowTreeRootNode _stackTree;
  ProfilerStack _stack;

  static {
    GosuClassPathThing.init();
  }
    
  public ProfilerDataSource getData() {return _data;}
  
  public void setData(ProfilerDataSource data) {_data = data;}
  
  public RowTreeRootNode getStackTree () { return _stackTree; }
    
  public ChronoProfilerResultsPage (ProfilerDataSource data) {
    super();
    refresh(data);
  }
 
  // Only the data source is replaced and the result is always true; the stack and tree stay as
  // they were, so a tree built from earlier data remains until setStack gets a different stack.
  public final boolean refresh(ProfilerDataSource data) {
    boolean ok = true;

    _data = data;

    return ok;
  }
  
  public ProfilerStack[] getProfilerStacks() {
    return (_data == null) ? null : _data.getProfilerStacks();
  }
  
  public boolean isHasStacks() {
    ProfilerStack[] stacks = getProfilerStacks();
    // A null stack array counts as length zero, so a page with no data source reports false
    // instead of failing.
    return ((stacks == null) ? 0 : stacks.length) > 0;
  }

  private IType dbmsReportZipProviderType() {
    return TypeSystem.getByFullName("gw.api.profiler.DbmsReportZipProvider", "_default_");
  }
  
  public DbmsReportZipProvider[] getDbmsReports(ProfilerFrame frame) {
    List dbmsReports = ProfilerPageHelper.getDbmsReports(frame, _data);
    // The resolver defers the DbmsReportZipProvider type lookup until toTypedArray needs the
    // element type.
    LazyTypeResolver resolver = new LazyTypeResolver(this::dbmsReportZipProviderType);
    // A null report list raises NullPointerException here rather than inside toTypedArray.
    if (dbmsReports == null) {
      throw new NullPointerException();
    }
    return (DbmsReportZipProvider[]) CoreIterableEnhancement.toTypedArray(dbmsReports, resolver);
  }
  
  public RowTreeRootNode buildStackTree(ProfilerStack stack) {
    setStack(stack);
    return (this == null) ? null : this.getStackTree();
  }
  
  public void setStack(ProfilerStack stack) {
    // Objects.equals means choosing the same stack again, or null twice, keeps the existing tree;
    // this is the only place _stackTree is assigned.
    if (!java.util.Objects.equals(_stack, stack)) {
      _stack = stack;
      // With a null stack the root list holds one null element.
      _stackTree = new RowTreeRootNode(Arrays.asList((_stack == null) ? null : _stack.getEntryPointFrame()), new ChildrenBlock(), new NoMatchBlock());
    }
  }

  /** Returns the children of a frame. */
  public class ChildrenBlock extends Function1 {
    static {
      GosuClassPathThing.init();
    }

    @Override
    public final Object invoke(Object f) {
      // The argument is coerced to ProfilerFrame, and a null frame yields null children.
      ProfilerFrame frame = (ProfilerFrame) TypeAsTransformer.coerceValue(f,
          TypeSystem.getByFullName("gw.api.profiler.ProfilerFrame", "_default_"), RuntimeCoercer.instance());
      return (frame == null) ? null : frame.getChildren();
    }
  }

  /** Matches no frame. */
  public class NoMatchBlock extends Function1 {
    static {
      GosuClassPathThing.init();
    }

    @Override
    public final Object invoke(Object f) {
      return false;
    }
  }
  
  public ProfilerStack getStack() {return _stack;}

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  
}
