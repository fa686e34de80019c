/*
 * Publishes the SoapCallHistoryStubI contract to Gosu under this name, adding nothing.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.profiler.gen.SoapCallHistoryStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface SoapCallHistory extends SoapCallHistoryStubI {}
