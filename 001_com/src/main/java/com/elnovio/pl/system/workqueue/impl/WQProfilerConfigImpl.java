package com.elnovio.pl.system.workqueue.impl;

import com.elnovio.pl.system.workqueue.WQProfilerConfig;
import com.elnovio.pl.system.workqueue.gen.WQProfilerConfigStub;

/**
 * Implementation of the subtype WQProfilerConfig (Profiler Config) and its delegate interfaces. <p/> The properties
 * exposed by this class are: <br> <ul> <li><code>Subtype</code> - {@link #get<i>Subtype</i>} and {@link
 * #set<i>Subtype</i>}</li> <li><code>IndividualStacks</code> - {@link #isIndividualStacks} and {@link
 * #setIndividualStacks}</li> </ul>
 */
public class WQProfilerConfigImpl extends WQProfilerConfigStub implements WQProfilerConfig {
}
