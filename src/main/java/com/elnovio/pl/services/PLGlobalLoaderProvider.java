package com.elnovio.pl.services;

import com.elnovio.pl.system.hack.TemporaryHacksTypeLoader;

import gw.config.IGlobalLoaderProvider;
import gw.lang.reflect.ITypeLoader;

import java.util.Collections;
import java.util.List;

/**
 * The platform's global type loaders, pushed into every module after the defaults.
 */
public class PLGlobalLoaderProvider implements IGlobalLoaderProvider {

  public List<Class<? extends ITypeLoader>> getGlobalLoaderTypes() {
    return Collections.<Class<? extends ITypeLoader>>singletonList(TemporaryHacksTypeLoader.class);
  }
}
