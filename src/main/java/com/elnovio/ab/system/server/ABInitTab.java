package com.elnovio.ab.system.server;

import com.elnovio.ab.system.batchprocessing.ABBatchProcessFactory;
import com.elnovio.ab.system.database.upgrade.ABUpgradeManager;
import com.elnovio.ab.system.integration.messaging.dispatch.ABMessageFinder;
import com.elnovio.ab.system.integration.messaging.dispatch.ABMessagingHelper;
import com.elnovio.ab.system.integration.messaging.events.ABMessageGenerator;
import com.elnovio.ab.system.staging.ABLoaderCallbackLoader;
import com.elnovio.ab.system.workflow.ABWorkflowFinder;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.PLPluginConfig;
import com.elnovio.pl.system.server.InitTab;

/**
 * The InitTab of the product with the code "ab" (product.code in gw-version.properties), which
 * InitTab loads by name. The platform dependency sets create the platform's components; the product
 * adds its plug-in configuration, which knows the platform's plug-in interfaces, its message finder, its
 * messaging helper, its batch process factory, its workflow finder and its staging-table loader callbacks, and has no components or checks of its own at any run level.
 */
public class ABInitTab extends InitTab {

  public ABInitTab() {
  }

  @Override
  public void setupAppDependencies() {
    PLPluginConfig pluginConfig = new PLPluginConfig() {};
    pluginConfig.registerPlatformPlugins();
    PLDependencies.setPluginConfig(pluginConfig);
    DatabaseDependencies.setUpgradeManager(new ABUpgradeManager());
    PLDependencies.setDefaultDataFactory(new ABDefaultDataFactory());
    PLDependencies.setMessageGenerator(new ABMessageGenerator());
    PLDependencies.setMessageFinder(new ABMessageFinder());
    PLDependencies.setMessagingHelper(new ABMessagingHelper());
    PLDependencies.setBatchProcessFactory(new ABBatchProcessFactory());
    PLDependencies.setWorkflowFinder(new ABWorkflowFinder());
    ServerDependencies.setLoaderCallbackLoader(new ABLoaderCallbackLoader());
  }

  @Override
  protected void applicationInitializeSanityChecks() {
  }

  @Override
  protected void applicationEnterQuiesce() throws Exception {
  }

  @Override
  protected void applicationLeaveQuiesce() throws Exception {
  }

  @Override
  protected void applicationEnterNoDaemons() throws Exception {
  }

  @Override
  protected void applicationLeaveNoDaemons() throws Exception {
  }

  @Override
  protected void applicationEnterDaemons() throws Exception {
  }

  @Override
  protected void applicationLeaveDaemons() throws Exception {
  }

  @Override
  protected void applicationEnterMultiuser() throws Exception {
  }

  @Override
  protected void applicationLeaveMultiuser() throws Exception {
  }

  @Override
  protected void applicationInitializeLoggerCategories() {
  }
}
