package com.elnovio.pl.system.workqueue.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.profiler.impl.ProfilerConfigImpl;
import com.elnovio.pl.system.workqueue.WQProfilerConfig;

/**
 * Strongly-typed bean class representing the subtype WQProfilerConfig (Profiler Config). <p/> The properties exposed
 * by this class are: <br>
 * <ul> <li><code>Subtype</code> - {@link #get<i>Subtype</i>} and {@link #set<i>Subtype</i>}</li>
 * <li><code>IndividualStacks</code> - {@link #isIndividualStacks} and {@link #setIndividualStacks}</li> </ul>
 */
public abstract class WQProfilerConfigStub extends ProfilerConfigImpl implements WQProfilerConfigStubI {

    /**
     * Default constructor; creates a new instance of the bean.
     */
    public WQProfilerConfigStub() {
    }

    /**
     * Strongly-typed alias for the property <code>IndividualStacks</code>.
     */

    public Boolean isIndividualStacks() {
        // The property is resolved against WQProfilerConfig on every call. The cast passes a null
        // field value through unchanged.
        return (Boolean) getFieldValueForCodegen(INDIVIDUALSTACKS_PROP.<WQProfilerConfig>get());
    }

    public void setIndividualStacks(Boolean value) {
        // Takes a boxed Boolean, so null is stored as given, alongside true and false.
        setFieldValueForCodegen(INDIVIDUALSTACKS_PROP.<WQProfilerConfig>get(), value);
    }

    /**
     * Strongly-typed alias for the property <code>Subtype</code>.
     */

    public SubtypeKey getSubtype() {
        // The Subtype property is looked up for the WQProfilerConfig type through SUBTYPE_DYNPROP,
        // not for the runtime class of this bean.
        return (SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(WQProfilerConfig.TYPE.get()));
    }

    public void setSubtype(SubtypeKey value) {
        setFieldValue(SUBTYPE_DYNPROP.get(WQProfilerConfig.TYPE.get()), value);
    }
}
