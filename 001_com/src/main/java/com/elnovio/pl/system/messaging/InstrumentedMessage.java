package com.elnovio.pl.system.messaging;

import com.elnovio.pl.system.messaging.gen.InstrumentedMessageStubI;

import gw.api.profiler.ProfilerDataSource;
import gw.lang.PublishInGosu;

/**
 * @exclude
 */
@PublishInGosu
public interface InstrumentedMessage extends InstrumentedMessageStubI, ProfilerDataSource {

}
