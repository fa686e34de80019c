/*
 * Replaces default Gosu kernel services with this platform's own: entity access, the coercion
 * manager singleton, display-key localization, the type loader provider and the debug service
 * defined alongside. It then hands the type info database a type system refresher singleton.
 */
package com.elnovio.pl.services;

import com.elnovio.pl.system.gosu.PLCoercionManager;
import com.elnovio.pl.system.gosu.PLTypeLoaderProvider;
import com.elnovio.pl.system.gosu.StandardEntityAccess;
import com.elnovio.pl.system.locale.GosuDisplayKeys;

import gw.config.CommonServices;
import gw.config.IGosuDebugService;
import gw.config.IGosuLocalizationService;
import gw.config.ServiceKernel;
import gw.config.ServiceKernelInit;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.IEntityAccess;
import gw.lang.reflect.ITypeLoaderProvider;

public class PLCommonsServiceKernelInit implements ServiceKernelInit
{
  public void init( ServiceKernel kernel )
  {
    kernel.redefineService( IEntityAccess.class, new StandardEntityAccess() );
    kernel.redefineService( ICoercionManager.class, PLCoercionManager.INSTANCE );
    kernel.redefineService( IGosuLocalizationService.class, new GosuDisplayKeys() );
    kernel.redefineService( ITypeLoaderProvider.class, new PLTypeLoaderProvider() );
    kernel.redefineService( IGosuDebugService.class, new PLGosuDebugService() );
    // Unlike the calls above, this goes through CommonServices rather than the kernel passed in.
    CommonServices.getTypeInfoDatabaseInit().setTypeSystemRefresher( PLTypeSystemRefresher.getInstance() );
  }
}
