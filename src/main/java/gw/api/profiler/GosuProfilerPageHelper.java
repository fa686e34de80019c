package gw.api.profiler;

import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProfilerConfig;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import manifold.internal.runtime.Bootstrap;

public final class GosuProfilerPageHelper implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /** hide default constructor */
  GosuProfilerPageHelper() {}
 

  /**
     * Enable profiling for the specified profiler config type and entry point name.
     * This retrieves the ProfilerConfig for the specified combination of type and entry point name,
     * or creates one with all profiling turned off, adds it to a new bundle and turns profiling on.
     * <p>
     * @param profilerConfig the profiler config type.
     * @param memberName the entry point name.
     * @return the enabled ProfilerConfig.
     */
    public static ProfilerConfig enableProfilingFor(final typekey.ProfilerConfig profilerConfig, final String memberName) {
      // The one-element arrays let the block write back its result, because the block cannot
      // assign the caller's local variables.
      final ProfilerConfig[] retVal = new ProfilerConfig[]{null};

      // The lookup or creation, the add and the enable flag all happen inside one new bundle.
      Transaction.runWithNewBundle(new BlockRunnableProxy(new EnableProfilerBlock(new typekey.ProfilerConfig[]{profilerConfig}, retVal, new String[]{memberName})));
      return retVal[0];
    }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public static class EnableProfilerBlock extends Procedure1   {
    private final typekey.ProfilerConfig[] profilerConfig;
    private final ProfilerConfig[] retVal;
    private final String[] memberName         ;

    static {
      Bootstrap.init();
    }

    public EnableProfilerBlock(typekey.ProfilerConfig[] profilerConfig, ProfilerConfig[] retVal, String[] memberName) {
      this.profilerConfig         = profilerConfig;
      this.retVal         = retVal;
      this.memberName     = memberName;
    }

   @Override
   public final void invoke(Object o) {
      Bundle bundle = (Bundle) o;
      retVal[0] = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(profilerConfig[0], memberName[0]);
      // Later changes must go to the instance returned by add, which is held in the bundle.
      // Setting the flag on the instance passed in would leave the bundle's copy unchanged.
      retVal[0] = bundle.add(retVal[0]);
      retVal[0].setProfilerEnabled(true);
    }
  }

  /**
   * Adapts a Gosu block to Transaction.BlockRunnable. The bundle is passed to the block as its
   * only argument.
   */
  public static class BlockRunnableProxy implements Transaction.BlockRunnable, IGosuClassObject { 

    public BlockRunnableProxy(IBlock block){
        this._block = block;
    }

    final IBlock _block;
    
    static final String INTERFACE_NAME;

    static {
      Bootstrap.init();
      INTERFACE_NAME = "gw.transaction.Transaction.BlockRunnable";
    }

    @Override
    public String toString() {
      return _block.toString ();
    }

    @Override
    public void run(Bundle p0) { _block.invokeWithArgs(new Bundle[]{p0}); }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }
}
