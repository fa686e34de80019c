package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadCallbackResult;
import com.elnovio.pl.system.staging.gen.LoadCallbackResultStub;

/**
 * Represents the results of a load end callback execution.
 * <p>
 * PERMISSIONS    Not applicable
 * LOCALIZATION   None
 * FINDERS        <LoadCallback>.getOrderedResults()
 */
public class LoadCallbackResultImpl extends LoadCallbackResultStub implements
    LoadCallbackResult {
}
