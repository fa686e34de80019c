/*
 * Publishes the StartablePluginHistoryStubI contract to Gosu under this name, with no added
 * members.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.profiler.gen.StartablePluginHistoryStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface StartablePluginHistory extends StartablePluginHistoryStubI {}
