/*
 * Contract for the PCF configuration service: it exposes the code package, quick-jump config,
 * compiled PCF map and file loader, looks configs up by id or base id, and supports reload,
 * node-map clearing and a generation counter; it extends Startable.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.loader.CompiledPCFMap;
import com.elnovio.pl.web.config.loader.PCFFileLoader;
import com.elnovio.pl.web.navigator.QuickjumpWidgetConfig;

import gw.lang.reflect.gs.ReloadResults;

public interface PCFService extends Startable {

  public String getCodePackage();

  public QuickjumpWidgetConfig getQuickJumpConfig();

  public CompiledPCFMap getCompiledPCFMap();

  public ReloadResults reload();

  public void clearNodeMap();

  public PCFFileLoader getPCFFileLoader();

  public PCFElementConfig getConfigById( String id );

  public PCFElementConfig getCompiledConfigById(String baseId);

  public int getConfigGeneration();

}
