/*
 * Enables profiling for one config type and entry point inside a new bundle. enableProfilingFor
 * builds an EnableProfilingBlock that writes into a one-element result array, wraps it in
 * BlockRunnableProxy so Transaction.runWithNewBundle can run it, and returns what the block
 * stored. The proxy hands the bundle to the block as its only argument.
 */
package gw.api.profiler;

import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProfilerConfig;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

/**
 * Helper for enabling the profiler from the web layer.
 */
@SuppressWarnings("UnusedDeclaration")
public final class GosuProfilerPageHelper implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }
  
  public static class BlockRunnableProxy implements Transaction.BlockRunnable, IGosuClassObject {
    static final String BLOCK_RUNNABLE_NAME;
    final IBlock _block;

    static {
      GosuClassPathThing.init();
      BLOCK_RUNNABLE_NAME = "gw.transaction.Transaction.BlockRunnable";
    }

    public BlockRunnableProxy(IBlock x) { 
      _block = x;
    }

    @Override
    public String toString() {
      return _block.toString();
    }

    @Override
    public void run(Bundle x) { 
      // invokeWithArgs takes an argument array, so the bundle is passed as a one-element array.
      _block.invokeWithArgs(new Bundle[]{x});
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  GosuProfilerPageHelper() {}
  
  @SuppressWarnings("WeakerAccess")
  public static ProfilerConfig enableProfilingFor(typekey.ProfilerConfig key, String classAndMethod) {   
    // The one-element array lets the block hand the config back; it stays null unless the block's
    // invoke runs.
    final ProfilerConfig[] result = new ProfilerConfig[1];
    EnableProfilingBlock block = new EnableProfilingBlock(key, classAndMethod, result);
    Transaction.runWithNewBundle(new BlockRunnableProxy(block));
    return result[0];
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  /** Adds the profiler config to the bundle and enables it; the config is stored in the result holder. */
  public static class EnableProfilingBlock extends Procedure1 {
    private final typekey.ProfilerConfig _type;
    private final String _entryPointName;
    private final ProfilerConfig[] _result;

    static {
      GosuClassPathThing.init();
    }

    public EnableProfilingBlock(typekey.ProfilerConfig type, String entryPointName, ProfilerConfig[] result) {
      super();
      _type = type;
      _entryPointName = entryPointName;
      _result = result;
    }

    public final void invoke(Object o) {
      Bundle b = (Bundle) o;
      // Gets the existing config for this type and entry point, or a new one with all profiling
      // off.
      _result[0] = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(_type, _entryPointName);
      // The result slot is overwritten with the object b.add returns, so the enabled flag is set
      // on that object.
      _result[0] = b.add(_result[0]);
      _result[0].setProfilerEnabled(true);
    }
  }
  
}
