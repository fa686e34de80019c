/*
 * Concrete table update-stats statement entity; all of its behavior comes from the generated stub.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.upgrader.TableUpdateStatsStatement;
import com.elnovio.pl.system.upgrader.gen.TableUpdateStatsStatementStub;

public class TableUpdateStatsStatementImpl  extends TableUpdateStatsStatementStub  implements TableUpdateStatsStatement

{
}
