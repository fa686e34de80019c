package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.LoadParameter;
import com.elnovio.pl.system.staging.gen.LoadParameterStub;

/**
 * Contains one parameters associated with a load record
 * <p>
 * PERMISSIONS    Not Applicable
 * LOCALIZATION   none
 * FINDERS        find via a LoadParameterSet
 */
public class LoadParameterImpl extends LoadParameterStub implements LoadParameter {

}
