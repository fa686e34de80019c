/*
 * Checks that a loader whose single callback sets only a degree of parallelism for its
 * before-gen-ids callback is not reported as running in parallel.
 */
package com.elnovio.pl.system.database.config;

import static org.junit.Assert.assertFalse;

import com.elnovio.pl.system.server.config.database.CallbackXMLNode;
import com.elnovio.pl.system.server.config.database.LoaderXMLNode;

import org.junit.Test;

public class LoaderConfigurationTest {

  @Test
  public void callbackWithoutItsOwnInsertSelectDegreeIsNotParallel() {
    LoaderXMLNode loader = new LoaderXMLNode();
    CallbackXMLNode callback = new CallbackXMLNode();
    callback.setDegreeOfParallelismForBeforeGenIdsCallback(1);
    loader.addChild(callback);
    assertFalse(new LoaderConfiguration(loader).isLoaderRunningInParallel());
  }
}
