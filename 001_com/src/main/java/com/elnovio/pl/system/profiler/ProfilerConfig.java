/*
 * Publishes the ProfilerConfigStubI contract to Gosu under this name, adding nothing.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.profiler.gen.ProfilerConfigStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ProfilerConfig extends ProfilerConfigStubI {
}
