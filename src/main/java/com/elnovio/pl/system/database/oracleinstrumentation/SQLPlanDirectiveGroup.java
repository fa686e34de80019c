/*
 * Collects the SQLPlanDirective rows that share one directive ID, keeping them both in arrival
 * order and indexed by table name. addDirective is the only writer and updates both collections,
 * so the per-table lists together hold exactly the entries of the full list.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLPlanDirectiveGroup {
    private final String _directiveID;
    private final Map<String, List<SQLPlanDirective>> _directivesByTable;
    private final List<SQLPlanDirective> _directives;

    public SQLPlanDirectiveGroup(final String directiveID) {
        _directivesByTable = new HashMap<>();
        _directives = new ArrayList<>();
        _directiveID = directiveID;
    }

    public String getDirectiveID() {
        return _directiveID;
    }

    public void addDirective(final SQLPlanDirective directive) {
        final String tableName = directive.getTableName();
        // A null table name is a valid HashMap key, so directives without a table are grouped
        // under null.
        List<SQLPlanDirective> directives = _directivesByTable.get(tableName);
        if (directives == null) {
            directives = new ArrayList<>();
            _directivesByTable.put(tableName, directives);
        }
        directives.add(directive);
        _directives.add(directive);
    }

    /**
     * Returns null, not an empty list, for a table with no directives; otherwise it returns the
     * internal list itself.
     */
    public List<SQLPlanDirective> getDirectives(final String tableName) {
        return _directivesByTable.get(tableName);
    }

    public List<SQLPlanDirective> getAllDirectives() {
        return _directives;
    }
}
