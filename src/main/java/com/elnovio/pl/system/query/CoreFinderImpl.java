/*
 * Registers a Finder-backed CoreFinder with PLDependencies; the private constructor leaves init as
 * the only way to create one.
 */
package com.elnovio.pl.system.query;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

public class CoreFinderImpl<T extends KeyableBean> extends Finder<T> implements CoreFinder<T> {

  private CoreFinderImpl(){}
  
  public static void init() {
    PLDependencies.setCoreFinder(new CoreFinderImpl());
  }
  
}
