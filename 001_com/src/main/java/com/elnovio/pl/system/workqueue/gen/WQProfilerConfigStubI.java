package com.elnovio.pl.system.workqueue.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.workqueue.WQProfilerConfig;

import gw.entity.EntityName;

/**
 * Strongly-typed entity class representing the subtype WQProfilerConfig (Profiler Config). <p/> The properties
 * exposed by this class are: <br> <ul> <li><code>Subtype</code> - {@link #get<i>Subtype</i>} and {@link
 * #set<i>Subtype</i>}</li> <li><code>IndividualStacks</code> - {@link #isIndividualStacks} and {@link
 * #setIndividualStacks}</li> </ul>
 */
@EntityName(name = "entity.WQProfilerConfig")
public interface WQProfilerConfigStubI extends ProfilerConfig {
    /**
     * The type intrinsic references this type.
     */
    public static final EntityIntrinsicTypeReference<WQProfilerConfig> TYPE = new EntityIntrinsicTypeReference<WQProfilerConfig>("entity.WQProfilerConfig");

    /**
     * Intrinsic property of this type.
     */
    public static final ColumnPropertyInfoCache INDIVIDUALSTACKS_PROP = new ColumnPropertyInfoCache(TYPE, "IndividualStacks");

    /**
     * Accessor alias for the property <code>IndividualStacks</code>.
     */
    public Boolean isIndividualStacks();

    /**
     * Takes a boxed Boolean, so null is accepted as well as true and false. The value is held in
     * the IndividualStacks column of entity.WQProfilerConfig, reached through
     * INDIVIDUALSTACKS_PROP.
     */
    public void setIndividualStacks(Boolean value);
}
