/*
 * Builds a PostgreSQL statistics report for one table by running three catalog queries and
 * wrapping each result row in an adapter for the reporting interfaces. getTableCatalogStatistics
 * first reads per-column rows from pg_stats and per-index rows from pg_class joined to pg_indexes.
 * It then reads the table row from pg_stat_user_tables joined to pg_class and hands both earlier
 * arrays to that row. Each row class owns a ColumnMapper that pairs display labels with result
 * column names and types and turns raw values into strings, and the rows cache those strings on
 * first use. Index rows are matched back by name to the table's data-model index or its primary
 * key.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBColumn;
import gw.api.database.WebDBTable;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

class PostgreSQLStatisticsReporting {

    /**
     * Shared empty array returned by the step and density getters of both histogram and index
     * rows, since no such statistics are read from PostgreSQL.
     */
    private static final StepStatistics[] NO_STEP_STATISTICS = new StepStatistics[0];

    /**
     * Only the static entry point is used, so no instances are created.
     */
    private PostgreSQLStatisticsReporting() {
    }

    /**
     * Histograms and index statistics are read before the table query because the table row
     * factory captures both arrays. If no statistics row matches, a placeholder with hasStats
     * false still carries the same histograms and indexes.
     */
    public static TableStatistics getTableCatalogStatistics(final AbstractTable table) {
        // Each readDictionary call is given the query plus a supplier that creates a row object
        // bound to this table.
        List<PostgreSQLHistogram> histograms = DatabaseDependencies.getDatabaseAccessor().readDictionary(
                PostgreSQLHistogram.generateQuery(table), () -> new PostgreSQLHistogram(table)
        );
        PostgreSQLHistogram[] histogramsArr = histograms.toArray(new PostgreSQLHistogram[0]);

        List<PostgreSQLIndexStatistics> indexStatistics = DatabaseDependencies.getDatabaseAccessor()
                .readDictionary(PostgreSQLIndexStatistics.generateQuery(table), () -> new PostgreSQLIndexStatistics(table));
        PostgreSQLIndexStatistics[] indexStatisticsArr = indexStatistics.toArray(new PostgreSQLIndexStatistics[0]);

        List<PostgreSQLTableStatistics> tableStatistics = DatabaseDependencies.getDatabaseAccessor().readDictionary(
                PostgreSQLTableStatistics.generateQuery(table),
                () -> new PostgreSQLTableStatistics(true, table, histogramsArr, indexStatisticsArr)
        );

        if (tableStatistics.isEmpty()) {
            return new PostgreSQLTableStatistics(false, table, histogramsArr, indexStatisticsArr);
        } else if (tableStatistics.size() > 1) {
            // The query filters on relname alone, so the same table name in more than one schema
            // can return several rows and end here.
            throw new IllegalStateException("More than one statistics for table " + table.getName());
        } else {
            return tableStatistics.get(0);
        }
    }

    /**
     * New statistics added to {@link TableStatistics} should be added to the {@link #COLUMN_MAPPER}.
     */
    private static final class PostgreSQLTableStatistics extends DictionaryQueryRow implements TableStatistics {
        /**
         * Joins the statistics view to pg_class on oid to add the page and tuple estimates, and
         * binds the table name as a variable rather than splicing it into the SQL.
         */
        static DictionaryQueryBuilder generateQuery(final AbstractTable table) {
            return new DictionaryQueryBuilder()
                    .append("SELECT tab.*, pc.relpages, pc.reltuples FROM pg_stat_user_tables tab" +
                            " INNER JOIN pg_class pc ON pc.oid = tab.relid" +
                            " WHERE tab.relname = ").appendAsBindVariable(table.getName());
        }


        /**
         * ColumnMapper appends the column to each label, giving for example "Est Size (relpages)".
         * The order of addColumn calls fixes the order of both getSpecificCellNames and
         * getSpecificCellContents, which keeps them aligned by index.
         */
        private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
                .addColumn("Num Rows Inserted", "n_tup_ins", Long.class)
                .addColumn("Num Rows Updated", "n_tup_upd", Long.class)
                .addColumn("Num Rows Deleted", "n_tup_del", Long.class)
                .addColumn("Num rows HOT updated ", "n_tup_hot_upd", Long.class)
                .addColumn("Est Num Live Rows", "n_live_tup", Long.class)
                .addColumn("Est Num Dead Rows", "n_dead_tup", Long.class)
                .addColumn("Est Num Rows Modified Since Table Last Analyzed", "n_mod_since_analyze", Long.class)
                .addColumn("Last Manual Vacuum", "last_vacuum", Timestamp.class)
                .addColumn("Last Auto Vacuum", "last_autovacuum", Timestamp.class)
                .addColumn("Last Manual Analyze", "last_analyze", Timestamp.class)
                .addColumn("Last Auto Analyze", "last_autoanalyze", Timestamp.class)
                .addColumn("Num Times Manual Vacuum", "vacuum_count", Long.class)
                .addColumn("Num Times Auto Vacuum", "autovacuum_count", Long.class)
                .addColumn("Num Times Manual Analyze", "analyze_count", Long.class)
                .addColumn("Num times Auto Analyze", "autoanalyze_count", Long.class)
                .addColumn("Est Size", "relpages", Integer.class)
                .addColumn("Est Num Rows", "reltuples", Float.class);

        /**
         * False only for the placeholder built when no statistics row exists, in which case no
         * column values are read.
         */
        private final boolean _hasStats;
        private final AbstractTable _table;
        private final PostgreSQLHistogram[] _histograms;
        private final PostgreSQLIndexStatistics[] _indexStatistics;
        /**
         * Cache of the cell strings, filled on the first getSpecificCellContents call.
         */
        private String[] _specificCellContents = null;

        /**
         * The histogram and index arrays are stored as given and returned directly by their
         * getters.
         */
        PostgreSQLTableStatistics(boolean hasStats, final AbstractTable table, PostgreSQLHistogram[] histograms, PostgreSQLIndexStatistics[] indexStatistics) {
            _hasStats = hasStats;
            _table = table;
            _histograms = histograms;
            _indexStatistics = indexStatistics;
        }

        @Override
        public WebDBTable getTable() {
            return _table;
        }

        @Override
        public List<String> getSpecificCellNames() {
            return COLUMN_MAPPER.getHumanReadableColumnNames();
        }

        @Override
        public String[] getSpecificCellContents() {
            // The first computed array is kept, and later calls return the same instance.
            if (_specificCellContents == null) {
                if (_hasStats) {
                    _specificCellContents = COLUMN_MAPPER.getColumnStringValues(this);
                } else {
                    // Without a statistics row there is nothing to read, so an array of nulls with
                    // the same length as the names keeps names and contents aligned.
                    _specificCellContents = new String[getSpecificCellNames().size()];
                }
            }
            return _specificCellContents;
        }

        @Override
        public Histogram[] getOrderedHistograms() {
            return _histograms;
        }

        @Override
        public IndexStatistics[] getOrderedIndexStatistics() {
            return _indexStatistics;
        }
    }

    private static final class PostgreSQLHistogram extends DictionaryQueryRow implements Histogram {

        /**
         * Array columns are flattened with array_to_string using ", " as the separator and 'NULL'
         * for null elements. They are aliased with a _string suffix so the mapper can read them as
         * String. Rows are ordered by attname, so the histogram array follows column-name order.
         */
        static DictionaryQueryBuilder generateQuery(final AbstractTable table) {
            return new DictionaryQueryBuilder()
                    .append("SELECT schemaname, tablename, attname, inherited, null_frac, avg_width, n_distinct," +
                            " array_to_string(most_common_vals, ', ', 'NULL') most_common_vals_string," +
                            " array_to_string(most_common_freqs, ', ', 'NULL') most_common_freqs_string," +
                            " array_to_string(histogram_bounds, ', ', 'NULL') histogram_bounds_string," +
                            " correlation," +
                            " array_to_string(most_common_elems, ', ', 'NULL') most_common_elems_string," +
                            " array_to_string(most_common_elem_freqs, ', ', 'NULL') most_common_elem_freqs_string," +
                            " array_to_string(elem_count_histogram, ', ', 'NULL') elem_count_histogram_string" +
                            " FROM pg_stats WHERE tablename = ").appendAsBindVariable(table.getName()).append(" ORDER BY attname");
        }


        /**
         * attname is left out of this mapper because getName reads it directly.
         */
        private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
                .addColumn("Inherited", "inherited", Boolean.class)
                .addColumn("Fraction of Null Entries", "null_frac", Float.class)
                .addColumn("Average Width", "avg_width", Integer.class)
                .addColumn("Estimated Num Distinct Values", "n_distinct", Float.class)
                .addColumn("Most Common Values", "most_common_vals_string", String.class)
                .addColumn("Frequencies of Most Common Values", "most_common_freqs_String", String.class)
                .addColumn("Histogram Bounds", "histogram_bounds_string", String.class)
                .addColumn("Correlation", "correlation", Float.class)
                .addColumn("Most Common Elements", "most_common_elems_string", String.class)
                .addColumn("Frequencies of Most Common Elements", "most_common_elem_freqs_string", String.class)
                .addColumn("Histogram of Counts of Distinct Non-Null Values", "elem_count_histogram_string", String.class);


        private final AbstractTable _table;
        /**
         * Column name from attname, read on the first getName call and then reused.
         */
        private String _name;
        private String[] _attributeValues = null;


        PostgreSQLHistogram(AbstractTable table) {
            _table = table;
        }

        @Override
        public WebDBTable getTable() {
            return _table;
        }

        @Override
        public String getName() {
            if (_name == null) {
                _name = getColumnValue(String.class, "attname");
            }
            return _name;
        }

        @Override
        public WebDBColumn[] getDBColumns() {
            // Looks up the data-model column whose name equals attname and wraps it in a
            // one-element array.
            return new WebDBColumn[]{_table.getDBColumn(getName())};
        }

        @Override
        public String[] getAttributeNames() {
            // Builds a new array from the shared label list on every call.
            return COLUMN_MAPPER.getHumanReadableColumnNames().toArray(new String[0]);
        }

        @Override
        public String[] getAttributeValues() {
            if (_attributeValues == null) {
                _attributeValues = COLUMN_MAPPER.getColumnStringValues(this);
            }
            return _attributeValues;
        }

        @Override
        public boolean hasBeenAnalyzed() {
            // Returns true unconditionally; a histogram object only exists when pg_stats returned
            // a row for the column.
            return true;
        }

        @Override
        public StepStatistics[] getDensityStatistics() {
            return NO_STEP_STATISTICS;
        }

        @Override
        public StepStatistics[] getStepStatistics() {
            return NO_STEP_STATISTICS;
        }
    }

    private static final class PostgreSQLIndexStatistics extends DictionaryQueryRow implements IndexStatistics {

        static DictionaryQueryBuilder generateQuery(final AbstractTable table) {
            // Reads the size estimates of each index that pg_indexes lists under the table name,
            // joining pg_class by index name, in index-name order.
            return new DictionaryQueryBuilder()
                    .append("SELECT idx.relname, idx.relpages, idx.reltuples FROM pg_class idx" +
                            " INNER JOIN pg_indexes idxs ON idxs.indexname = idx.relname" +
                            " WHERE idxs.tablename = ").appendAsBindVariable(table.getName()).append(" ORDER BY idx.relname");
        }



        /**
         * Only the two size estimates become attributes; the name, uniqueness, description and key
         * columns come from the data model through getIndexView.
         */
        private static final ColumnMapper COLUMN_MAPPER = new ColumnMapper()
                .addColumn("Est Size", "relpages", Integer.class)
                .addColumn("Est Num Rows", "reltuples", Float.class);


        /**
         * Common view over the two sources of index metadata: a column-based data-model index or
         * the table's primary key.
         */
        private interface IndexView {
            String getName();

            boolean isUnique();

            String getDescription();

            List<String> getKeyColumnNames();

            List<String> getKeyColumnNamesWithSortDir();
        }

        private final AbstractTable _table;
        /**
         * Resolved on first use by getIndexView and reused afterwards.
         */
        private IndexView _indexView;
        /**
         * Cache for getAttributeValue, keyed by full display label.
         */
        private Map<String, String> _attributesMap = null;
        /**
         * Cache for getAttributeValues, in label order.
         */
        private String[] _attributes = null;

        PostgreSQLIndexStatistics(AbstractTable table) {
            _table = table;
        }

        @Override
        public WebDBTable getTable() {
            return _table;
        }

        @Override
        public String getName() {
            return getIndexView().getName();
        }

        @Override
        public String[] getAttributeNames() {
            return COLUMN_MAPPER.getHumanReadableColumnNames().toArray(new String[0]);
        }

        private String getColumnStringValue(String columnName) {
            return COLUMN_MAPPER.getColumnStringValue(this, columnName);
        }

        @Override
        public String[] getAttributeValues() {
            // Values follow the label order, so they line up with getAttributeNames.
            if (_attributes == null) {
                _attributes = COLUMN_MAPPER.getHumanReadableColumnNames().stream()
                        .map(this::getColumnStringValue)
                        .toArray(String[]::new);
            }
            return _attributes;
        }

        @Override
        public String getAttributeValue(String attrName) {
            // Keys are full labels such as "Est Size (relpages)", so a bare column name like
            // "relpages" returns null.
            if (_attributesMap == null) {
                _attributesMap = COLUMN_MAPPER.getHumanReadableColumnNames().stream()
                        .collect(Collectors.toMap(columnName -> columnName, this::getColumnStringValue));
            }
            return _attributesMap.get(attrName);
        }

        @Override
        public List<String> getKeyColumnNames() {
            return getIndexView().getKeyColumnNames();
        }

        @Override
        public List<String> getKeyColumnNamesWithSortDir() {
            return getIndexView().getKeyColumnNamesWithSortDir();
        }

        @Override
        public boolean isUnique() {
            return getIndexView().isUnique();
        }

        @Override
        public String getDescription() {
            return getIndexView().getDescription();
        }

        /**
         * Reads relname from the row and first looks for a column-based data-model index with that
         * name. Failing that, the name must equal the primary key's index name, otherwise an
         * IllegalStateException is thrown.
         */
        private IndexView getIndexView() {
            if (_indexView == null) {
                String indexName = getColumnValue(String.class, "relname");
                DBColumnBasedIndex dmIndex = _table.getColumnBasedIndexByName(indexName);
                if (dmIndex != null) {
                    _indexView = new ColumnIndexView(dmIndex);
                } else {
                    // We didn't find this in the datamodel
                    // It is likely that this is the primary key index
                    if (!_table.getPrimaryKey().getIndexName().equalsIgnoreCase(indexName)) {
                        throw new IllegalStateException("Could not find datamodel index for index: " + indexName);
                    }
                    _indexView = new PKIndexView(_table.getPrimaryKey());
                }
            }
            return _indexView;
        }

        /**
         * Presents the primary key as a unique index with exactly one key column.
         */
        private static final class PKIndexView implements IndexView {

            private final DBPrimaryKey _dmPK;

            private PKIndexView(DBPrimaryKey dmPK) {
                _dmPK = dmPK;
            }

            @Override
            public String getName() {
                return _dmPK.getIndexName();
            }

            @Override
            public boolean isUnique() {
                return true;
            }

            @Override
            public String getDescription() {
                return "Primary key for " + _dmPK.getTable().getName();
            }

            @Override
            public List<String> getKeyColumnNames() {
                return Collections.singletonList(_dmPK.getKeyColumn().getName());
            }

            @Override
            public List<String> getKeyColumnNamesWithSortDir() {
                // A descending key column gets a " DESC" suffix, for example "ID DESC", while an
                // ascending one is returned bare.
                return Collections.singletonList(_dmPK.getKeyColumn().getName() + (_dmPK.getKeyColumn().isAscending() ? "" : " DESC"));
            }
        }

        /**
         * Forwards every call to the wrapped data-model index.
         */
        private static final class ColumnIndexView implements IndexView {
            private final DBColumnBasedIndex _dmIndex;

            private ColumnIndexView(DBColumnBasedIndex dmIndex) {
                _dmIndex = dmIndex;
            }

            @Override
            public String getName() {
                return _dmIndex.getName();
            }

            @Override
            public boolean isUnique() {
                return _dmIndex.isUnique();
            }

            @Override
            public String getDescription() {
                return _dmIndex.getDescription();
            }

            @Override
            public List<String> getKeyColumnNames() {
                // Arrays.asList gives a fixed-size list backed by the returned array.
                return Arrays.asList(_dmIndex.getKeyColumnNames());
            }

            @Override
            public List<String> getKeyColumnNamesWithSortDir() {
                // Keeps key-column order. For example, a ascending and b descending give ["a", "b
                // DESC"].
                List<String> keyColumnNamesWithSortDir = new ArrayList<>(_dmIndex.getKeyColumns().length);
                for (DBKeyColumn keyColumn : _dmIndex.getKeyColumns()) {
                    if (!keyColumn.isAscending()) {
                        keyColumnNamesWithSortDir.add(keyColumn.getName() + " DESC");
                    } else {
                        keyColumnNamesWithSortDir.add(keyColumn.getName());
                    }
                }
                return keyColumnNamesWithSortDir;
            }
        }

        @Override
        public boolean hasBeenAnalyzed() {
            return true;
        }

        @Override
        public List<IndexStatistics> getIndexPartitionStatistics() {
            // Partitions are not reported, so the list is always empty.
            return Collections.emptyList();
        }

        @Override
        public StepStatistics[] getDensityStatistics() {
            return NO_STEP_STATISTICS;
        }

        @Override
        public StepStatistics[] getStepStatistics() {
            return NO_STEP_STATISTICS;
        }
    }

    /**
     * A null timestamp stays null, and any other value is printed as an ISO local date-time
     * without a zone. The cast means this mapper is only valid for Timestamp columns, which is how
     * addColumn assigns it.
     */
    private static final Function<Object, String> DATE_TO_STRING_MAPPER = timestamp -> timestamp == null ? null :
            DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(((Timestamp) timestamp).toLocalDateTime());

    /**
     * Objects.toString turns a null value into the text "null", so non-timestamp cells show "null"
     * rather than a null entry.
     */
    private static final Function<Object, String> DEFAULT_MAPPER = Objects::toString;

    /**
     * Built once per row class by chained addColumn calls, with every map keyed by the full
     * display label. The list order is the order used for names and values.
     */
    private static final class ColumnMapper {
        private final List<String> _humanReadableColumnNames = new ArrayList<>();
        private final Map<String, String> _humanToComputerColumnNames = new HashMap<>();
        private final Map<String, Class<?>> _columnNameToClass = new HashMap<>();
        private final Map<String, Function<Object, String>> _columnNameToMapper = new HashMap<>();

        /**
         * Timestamp columns get the date formatter, and every other type gets the default toString
         * mapper.
         */
        public ColumnMapper addColumn(String humanReadableColumnName, String computerColumnName, Class<?> clazz) {
            final Function<Object, String> mapper;
            if (clazz == Timestamp.class) {
                mapper = DATE_TO_STRING_MAPPER;
            } else {
                mapper = DEFAULT_MAPPER;
            }
            return addColumn(humanReadableColumnName, computerColumnName, clazz, mapper);
        }

        private ColumnMapper addColumn(String humanReadableColumnName, String computerColumnName, Class<?> clazz,
                                       final Function<Object, String> mapper) {
            // The label gains the column name in parentheses, for example "Est Size (relpages)",
            // and this combined form is the key for every map. Adding the same pair twice would
            // list the label twice but keep one map entry.
            humanReadableColumnName = humanReadableColumnName + " (" + computerColumnName + ")";
            _humanReadableColumnNames.add(humanReadableColumnName);
            _humanToComputerColumnNames.put(humanReadableColumnName, computerColumnName);
            _columnNameToClass.put(humanReadableColumnName, clazz);
            _columnNameToMapper.put(humanReadableColumnName, mapper);
            return this;
        }

        public List<String> getHumanReadableColumnNames() {
            // Returns the internal list itself, so callers must not modify it.
            return _humanReadableColumnNames;
        }

        /**
         * The computer column name is passed to the method {@link DictionaryQueryRow#getColumnValue(Class, String)}.
         *
         * @param row                       the row to get the value from
         * @param humanReadableColumnName   the column to get
         * @return  the value of the column
         */
        private Object getColumnRawValue(DictionaryQueryRow row, String humanReadableColumnName) {
            return row.getColumnValue(_columnNameToClass.get(humanReadableColumnName), _humanToComputerColumnNames.get(humanReadableColumnName));
        }

        public String getColumnStringValue(DictionaryQueryRow row, String humanReadableColumnName) {
            // A label that was never registered has no mapper, so get returns null and apply
            // throws NullPointerException.
            return _columnNameToMapper.get(humanReadableColumnName).apply(getColumnRawValue(row, humanReadableColumnName));
        }

        /**
         * Returns one string per registered label, in insertion order.
         */
        public String[] getColumnStringValues(DictionaryQueryRow row) {
            return _humanReadableColumnNames.stream()
                    .map(columnName -> getColumnStringValue(row, columnName))
                    .toArray(String[]::new);
        }
    }
}
