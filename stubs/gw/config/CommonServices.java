// Stand-in for the scripting-language runtime's access to the services bound in the service kernel (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

import gw.internal.gosu.module.fs.FileSystemImpl;
import gw.lang.parser.ICoercionManager;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.reflect.IEntityAccess;
import gw.lang.reflect.module.IFileSystem;
import gw.lang.tidb.TypeInfoDatabaseInit;

public class CommonServices
{
  private static final ServiceKernel KERNEL = new ServiceKernel();
  private static final ICoercionManager DEFAULT_COERCION_MANAGER = new StandardCoercionManager();
  private static final IFileSystem DEFAULT_FILE_SYSTEM = new FileSystemImpl();
  private static final TypeInfoDatabaseInit TYPE_INFO_DATABASE_INIT = new TypeInfoDatabaseInit();

  public static ServiceKernel getKernel()
  {
    return KERNEL;
  }

  public static ICoercionManager getCoercionManager()
  {
    ICoercionManager cm = KERNEL.getService( ICoercionManager.class );
    return cm == null ? DEFAULT_COERCION_MANAGER : cm;
  }

  public static IEntityAccess getEntityAccess()
  {
    return KERNEL.getService( IEntityAccess.class );
  }

  public static IGosuLocalizationService getGosuLocalizationService()
  {
    return KERNEL.getService( IGosuLocalizationService.class );
  }

  public static IGosuProfilingService getGosuProfilingService()
  {
    return KERNEL.getService( IGosuProfilingService.class );
  }

  public static IGosuDebugService getGosuDebugService()
  {
    return KERNEL.getService( IGosuDebugService.class );
  }

  public static IFileSystem getFileSystem()
  {
    IFileSystem fs = KERNEL.getService( IFileSystem.class );
    return fs == null ? DEFAULT_FILE_SYSTEM : fs;
  }

  public static TypeInfoDatabaseInit getTypeInfoDatabaseInit()
  {
    return TYPE_INFO_DATABASE_INIT;
  }
}
