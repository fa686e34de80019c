/*
 * Linguistic search hooks for SQL Server, inheriting every behavior unchanged.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DBLinguisticSearchSupport;

public class MicrosoftLinguisticSearchSupport extends DBLinguisticSearchSupport {

}
