/*
 * Concrete DBMS report entity that adds nothing to what DbmsReportStub provides.
 */
package com.elnovio.pl.system.profiler.impl;

import com.elnovio.pl.system.profiler.DbmsReport;
import com.elnovio.pl.system.profiler.gen.DbmsReportStub;

public class DbmsReportImpl
    extends DbmsReportStub
    implements DbmsReport 
{
}
