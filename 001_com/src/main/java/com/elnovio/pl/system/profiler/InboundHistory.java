/*
 * Declares a Gosu-published type that combines the generated stub interface with
 * ProfilerDataSource.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.profiler.gen.InboundHistoryStubI;

import gw.api.profiler.ProfilerDataSource;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface InboundHistory extends InboundHistoryStubI, ProfilerDataSource {}
