package com.elnovio.pl.system.upgrader;

import com.elnovio.pl.system.upgrader.gen.SystemParameterStubI;

import gw.lang.PublishInGosu;

/**
 * Used to keep track of system parameter changes to determine if upgrade important parameters
 * (e.g. NLS_CHARACTERSET) were changed since initial upgrade step, which might condition upgrade in nature.
 */
@PublishInGosu
public interface SystemParameter extends SystemParameterStubI {

}
