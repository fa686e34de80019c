/*
 * Sets up the Gosu type loaders for a module. It first installs the default loaders through the
 * superclass, then pushes three more global type loaders, in a fixed order, for the same module.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.commons.system.gx.GXTypeLoader;
import com.elnovio.pl.system.hack.TemporaryHacksTypeLoader;

import gw.config.DefaultTypeLoaderProvider;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;
import gw.xml.xsd.typeloader.XSDRegistryTypeLoader;

public class PLTypeLoaderProvider extends DefaultTypeLoaderProvider
{
    @Override
    protected void pushTypeLoaders( IExecutionEnvironment execEnv, IModule module, IFileSystemGosuClassRepository classRepository )
    {
      super.pushTypeLoaders( execEnv, module, classRepository );
      TypeSystem.pushGlobalTypeLoader(module, new XSDRegistryTypeLoader());
      TypeSystem.pushGlobalTypeLoader(module, new GXTypeLoader(classRepository));
      TypeSystem.pushGlobalTypeLoader(module, new TemporaryHacksTypeLoader());
    }
}
