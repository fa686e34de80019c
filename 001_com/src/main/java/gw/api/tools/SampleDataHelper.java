/*
 * Finds sample-data generator types and their generator methods through the type system, then
 * invokes a chosen method inside a fresh entity bundle. findSampleDataClasses lists candidate
 * types, findSampleDataMethods lists their generators, and generateData runs one with
 * caller-supplied arguments and commits what it created.
 */
package gw.api.tools;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.security.PermCheck;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helper class for the sample data tool
 */
public class SampleDataHelper {
  /**
   * Matched as a plain string prefix of the full type name, so any name beginning with these
   * characters qualifies.
   */
  public static final String DATA_GEN_PACKAGE = "sampledata";
  public static final String DATA_GEN_METHOD_PREFIX = "gen";

  public SampleDataHelper() {
  }
  
  /**
   * Scans every type name known to the type system, loads each match, and returns them sorted.
   */
  public IType[] findSampleDataClasses() {
    final Set allTypeNames = TypeSystem.getAllTypeNames();
    final List result = new ArrayList();
    for (final Iterator iterator = allTypeNames.iterator(); iterator.hasNext();) {
      final String typeName = (String) iterator.next();
      if (typeName.startsWith(DATA_GEN_PACKAGE)) {
        final IType iType = TypeSystem.getByFullName(typeName);
        result.add(iType);
      }
    }
    Collections.sort(result);
    return (IType[]) result.toArray(new IType[result.size()]);
  }

  /**
   * Keeps only methods that are public, static, and whose display name starts with "gen". The
   * wrapped results are returned sorted.
   */
  public SampleDataMethod[] findSampleDataMethods(IType dataClass) {
    final List result = new ArrayList();
    List methods = dataClass.getTypeInfo().getMethods();
    for (int i = 0; i < methods.size(); i++) {
      IMethodInfo methodInfo = (IMethodInfo) methods.get(i);
      if (methodInfo.isStatic() &&
          methodInfo.getDisplayName().startsWith(DATA_GEN_METHOD_PREFIX) &&
          methodInfo.isPublic()) {
        result.add(new SampleDataMethod(methodInfo));
      }
    }
    Collections.sort(result);
    return (SampleDataMethod[]) result.toArray(new SampleDataMethod[result.size()]);
  }

  /**
   * Compares by reference, not equals. It returns -1 when the parameter object is not one of the
   * method's own.
   */
  public int getParamIndex(SampleDataMethod method, SampleDataParam param) {
    SampleDataParam[] params = method.getParameters();
    for (int i = 0; i < params.length; i++) {
      if (param == params[i]) {
        return i;
      }
    }
    return -1;
  }


  public Object generateData(SampleDataMethod method, Object[] arguments) {
    final EntityBundle bundle;
    bundle = new EntityBundleImpl();
    // Permission context and thread-local bundle are set before the call and cleared in finally,
    // so they never leak to later work on this thread.
    PermCheck.set();
    ThreadLocalBundleProvider.set(bundle.getSafeBundle());
    Object newData;
    try {
      // Invoked with a null receiver because only static methods are offered.
      newData = method.getMethodInfo().getCallHandler().handleCall(null, arguments);
    } finally {
      ThreadLocalBundleProvider.clear();
      PermCheck.clear();
    }
    // Commits only after a normal return. If the generator throws, the exception propagates and
    // the bundle is never committed.
    bundle.commit();
    return newData;
  }
}
