/*
 * Exposes the DbmsReport entity type to Gosu, adding nothing to its stub.
 */
package com.elnovio.pl.system.profiler;

import com.elnovio.pl.system.profiler.gen.DbmsReportStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DbmsReport extends DbmsReportStubI {}
