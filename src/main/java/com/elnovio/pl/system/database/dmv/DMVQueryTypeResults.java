package com.elnovio.pl.system.database.dmv;

/**
 * Provide information and tie to queries.
 *
 */
public abstract class DMVQueryTypeResults {
    /**
     * Prefixes and bodies are tested against the upper-cased, whitespace-collapsed text, so they
     * must be upper case. Spaces around a body act as word boundaries, so " LIKE " does not match
     * LIKE at the very end of the text. A query can fall into several categories.
     */
    static final DMVQueryTypeResults DELETES = new PrefixDMVQueryTypeResults("TopDeletes.html", "Deletes", "DELETE");

    static final DMVQueryTypeResults INSERTS = new PrefixDMVQueryTypeResults("TopInserts.html", "Inserts", "INSERT");

    private static final DMVQueryTypeResults INSERT_SELECTS = new PrefixAndContainsDMVQueryTypeResults("TopInsertSelects.html", "Insert Selects", "INSERT", " SELECT ");

    static final DMVQueryTypeResults SELECTS = new PrefixDMVQueryTypeResults("TopSelects.html", "Selects", "SELECT");

    private static final DMVQueryTypeResults MULTIROW_UPDATES = new PrefixAndContainsDMVQueryTypeResults("TopMultirowUpdates.html", "Multirow Updates", "UPDATE", "= CASE WHEN");

    /**
     * A statement counts as an update if it starts with UPDATE or contains " UPDATE " anywhere in
     * its text.
     */
    static final DMVQueryTypeResults UPDATES = new PrefixOrContainsDMVQueryTypeResults("TopUpdates.html", "Updates", "UPDATE", " UPDATE ");

    private static final DMVQueryTypeResults UPDLOCK_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopUPDLOCKQueries.html", "UPDLOCK Queries", "SELECT", "UPDLOCK");

    /**
     * This category is defined as "none of DELETES, INSERTS, SELECTS, UPDATES". Those four must be
     * created before it, and any change to them changes this category too.
     */
    private static final DMVQueryTypeResults NON_SELECTS_OR_DMLS = new NonSelectsOrDMLDMVQueryTypeResults("TopMiscStatements.html", "Misc Statements");

    private static final DMVQueryTypeResults GROUP_BYS = new PrefixAndContainsDMVQueryTypeResults("TopGroupByQueries.html", "Queries with GROUP BY", "SELECT", " GROUP BY ");

    private static final DMVQueryTypeResults INTERSECTS = new PrefixAndContainsDMVQueryTypeResults("TopIntersects.html", "Queries With INTERSECT", "SELECT", " INTERSECT ");

    private static final DMVQueryTypeResults LIKES = new PrefixAndContainsDMVQueryTypeResults("TopLikes.html", "Queries With LIKE", "SELECT", " LIKE ");

    private static final DMVQueryTypeResults TOPS = new PrefixAndContainsDMVQueryTypeResults("TopTops.html", "Queries With TOP", "SELECT", " TOP ");

    private static final DMVQueryTypeResults UNIONS = new PrefixAndContainsDMVQueryTypeResults("TopUnions.html", "Queries With UNION", "SELECT", " UNION ");

    public static final DMVQueryTypeResults BEAN_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopBeanQueries.html", "Bean Queries", "SELECT", " BROOT.");

    private static final DMVQueryTypeResults GOSU_API_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopGosuAPIQueries.html", "Gosu API Queries", "SELECT", " GROOT.");

    private static final DMVQueryTypeResults GOSU_FINDER_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopGosuFinderQueries.html", "Gosu Finder Queries", "SELECT", " RBROOT.");

    private static final DMVQueryTypeResults ROW_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopRowQueries.html", "Row Queries", "SELECT", "QROOT.");

    private static final DMVQueryTypeResults VIEW_BEAN_QUERIES = new PrefixAndContainsDMVQueryTypeResults("TopViewBeanQueries.html", "View Bean Queries", "SELECT", " VBROOT.");

    private static final DMVQueryTypeResults INDEX_HINTED_STATEMENTS = new IndexHintedDMVQueryTypeResults("TopHintedQueries.html", "Queries With Index Hints");

    /**
     * Constants missing from this array are not reached through it. The array order is the order
     * in which categories are visited.
     */
    public static final DMVQueryTypeResults[] ALL_QUERY_TYPE_RESULTS =
      new DMVQueryTypeResults[] {
        SELECTS,
        DELETES,
        INSERTS,
        INSERT_SELECTS,
        UPDATES,
        MULTIROW_UPDATES,
        UPDLOCK_QUERIES,
        NON_SELECTS_OR_DMLS,
        INDEX_HINTED_STATEMENTS,
        LIKES,
        INTERSECTS,
        UNIONS,
        TOPS,
        GROUP_BYS,
        BEAN_QUERIES,
        VIEW_BEAN_QUERIES,
        GOSU_API_QUERIES,
        GOSU_FINDER_QUERIES,
        ROW_QUERIES
      };

    private final String _fileName;
    private final String _titleBody;

    protected DMVQueryTypeResults(String fileName, String titleBody) {
        _fileName = fileName;
        _titleBody = titleBody;
    }

    /**
     * Get the file name for the report page.
     * @return the name of the file relative to the directory containing the index page.
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * Get the title of the page.
     * @return the title for use within the html head element
     */
    public String getTitleBody() {
        return _titleBody;
    }

    /**
     * Each category is a single constant and equals is identity, so hashing by file name stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        return _fileName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * This is a filter for determining if a query falls into this category.
     * @param dmvQuery the query to filter
     * @return true if this is applicable to the category
     */
    public boolean isApplicable(DMVQuery dmvQuery) {
        // The base category matches no query.
        return false;
    }

    /**
     * A DMV query type result that describes queries by a prefix.
     */
    private static class PrefixDMVQueryTypeResults extends DMVQueryTypeResults {
        private String _prefix;
        private PrefixDMVQueryTypeResults(String fileName, String titleBody, String prefix) {
            super(fileName, titleBody);
            _prefix = prefix;
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            // Surrounding whitespace is collapsed but not trimmed, so a text that begins with
            // whitespace starts with a space and matches no prefix.
            return dmvQuery.getUpperCaseSQLText().startsWith(_prefix);
        }
    }

    /**
     * A DMV query type result that describes queries by a prefix OR CONTAINS the following body.
     */
    private static class PrefixOrContainsDMVQueryTypeResults extends PrefixDMVQueryTypeResults {
        private String _body;

        private PrefixOrContainsDMVQueryTypeResults(String fileName, String titleBody, String prefix, String body) {
            super(fileName, titleBody, prefix);
            _body = body;
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return super.isApplicable(dmvQuery) || dmvQuery.getUpperCaseSQLText().contains(_body);
        }
    }

    /**
     * A DMV query type result that describes queries by a prefix AND CONTAINS the following body.
     */
    private static class PrefixAndContainsDMVQueryTypeResults extends PrefixDMVQueryTypeResults {
        private String _body;

        private PrefixAndContainsDMVQueryTypeResults(String fileName, String titleBody, String prefix, String body) {
            super(fileName, titleBody, prefix);
            _body = body;
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return super.isApplicable(dmvQuery) && dmvQuery.getUpperCaseSQLText().contains(_body);
        }
    }

    /**
     * A DMV query type result that describes queries with index hints.
     */
    private static class IndexHintedDMVQueryTypeResults extends DMVQueryTypeResults {
        private IndexHintedDMVQueryTypeResults(String fileName, String titleBody) {
            super(fileName, titleBody);
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return dmvQuery.hasIndexHint();
        }
    }

    /**
     * A DMV query type result that describes queries not selects or dmls
     */
    private static class NonSelectsOrDMLDMVQueryTypeResults extends DMVQueryTypeResults {
        private NonSelectsOrDMLDMVQueryTypeResults(String fileName, String titleBody) {
            super(fileName, titleBody);
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return !DELETES.isApplicable(dmvQuery) &&
              !INSERTS.isApplicable(dmvQuery) &&
              !SELECTS.isApplicable(dmvQuery) &&
              !UPDATES.isApplicable(dmvQuery);
        }
    }

    /**
     * A DMV query type result that describes queries that have a particular physical RelOp in one of their plans
     */
    private static class PhysicalRelOpDMVQueryTypeResults extends DMVQueryTypeResults {
        private String _physicalRelOp;
        private PhysicalRelOpDMVQueryTypeResults(String fileName, String titleBody, String physicalRelOp) {
            super(fileName, titleBody);
            _physicalRelOp = physicalRelOp;
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            // Every operator node of every plan is checked, stopping at the first exact,
            // case-sensitive match.
            for (DMVPlan plan : dmvQuery.getPlans()) {
                for (DMVPlanRelopNode relOp : plan.getPlanRelopNodes()) {
                    if (relOp.getPhysicalOperator().equals(_physicalRelOp)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
