/*
 * Builds the SQL expression for a PostgreSQL unique index over several key columns, reads the
 * column list back out of such an expression, and decodes duplicate-key messages produced by it.
 * Each column becomes text through COALESCE with a null sentinel, and timestamps are first turned
 * into epoch seconds. The texts are joined with a separator, and the same sentinel and separator
 * drive both parsing methods, so a change to how the expression is generated needs a matching
 * change on the parsing side.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;

import gw.api.system.PLLoggerCategory;
import gw.datatype.GWJdbcType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostgreSQLUniqueExpressionIndexGenerator {

    /**
     * Replaces null column text, so two rows with nulls in the same column produce equal text and
     * collide in the unique index.
     */
    private static final String NULL_SENTINEL_VALUE = "_NULL_";
    /**
     * Joins the column texts; the regex form escapes the plus sign for String.split.
     */
    private static final String SEPARATOR_VALUE = "_+_";
    private static final String SEPARATOR_VALUE_REGEX = "_\\+_";
    private static final String DATE_PART_EPOCH_TEXT = "date_part('epoch'::text, ";

    private PostgreSQLUniqueExpressionIndexGenerator() {
    }

    /**
     * @param keyColumns    the columns in the index
     * @return  a string containing the expression for a unique expression index
     */
    public static String generateExpressionForIndex(DBKeyColumn[] keyColumns) {
        // An empty array fails here with ArrayIndexOutOfBoundsException. Columns fold left to
        // right, so for a, b, c the tree is Concat(Concat(a, b), c), and a single column yields
        // just its literal.
        DBKeyColumn firstColumn = keyColumns[0];

        ExpressionPart root = createLiteralExpressionForColumn(firstColumn);
        int keyColumnsLength = keyColumns.length;
        for (int i=1; i < keyColumnsLength; i++) {
            DBKeyColumn keyColumn = keyColumns[i];
            ExpressionPart otherColumn = createLiteralExpressionForColumn(keyColumn);
            root = new ConcatenationExpression(root, otherColumn);
        }
        StringBuilder expression = new StringBuilder();
        root.generate(expression);
        return expression.toString();
    }

    private static LiteralExpression createLiteralExpressionForColumn(DBKeyColumn keyColumn) {
        // A TIMESTAMP column x becomes date_part('epoch'::text, x), which yields epoch seconds.
        String columnExpression = keyColumn.getName().toLowerCase();
        if (keyColumn.getDbColumn().getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP) {
            columnExpression = DATE_PART_EPOCH_TEXT + columnExpression + ')';
        }
        // For column id this gives COALESCE((id)::text, '_NULL_'::text).
        return new LiteralExpression("COALESCE((" + columnExpression + ")::text, '" + NULL_SENTINEL_VALUE + "'::text)");
    }

    private interface ExpressionPart {
        void generate(StringBuilder expression);
    }

    private static final class ConcatenationExpression implements ExpressionPart {

        private final ExpressionPart lhs;
        private final ExpressionPart rhs;

        private ConcatenationExpression(ExpressionPart lhs, ExpressionPart rhs) {
            this.lhs = lhs;
            this.rhs = rhs;
        }

        @Override
        public void generate(StringBuilder expression) {
            // Emits ((L || '_+_'::text) || R), so the pieces of a multi-column expression nest
            // leftwards.
            expression.append("((");
            lhs.generate(expression);
            expression.append(" || '" + SEPARATOR_VALUE + "'::text")
                    .append(')')
                    .append(" || ");
            rhs.generate(expression);
            expression.append(')');
        }
    }

    private static final class LiteralExpression implements ExpressionPart {

        private final String string;

        private LiteralExpression(String string) {
            this.string = string;
        }

        @Override
        public void generate(StringBuilder expression) {
            expression.append(string);
        }
    }

    /**
     * Captures, reluctantly, the text between the parentheses after COALESCE and those before
     * ::text, one match per column; "COALESCE((id)::text" captures "id".
     */
    private static Pattern COALESCE_PATTERN = Pattern.compile("COALESCE\\(+(.+?)\\)+::text");

    public static List<ColumnSchema> parseExpression(Map<String, ColumnSchema> columnSchemasByName, String expression) {

        List<ColumnSchema> columns = new ArrayList<>();

        Matcher matcher = COALESCE_PATTERN.matcher(expression);

        while (matcher.find()) {
            String exprPart = matcher.group(1);
            String columnName;
            // For a timestamp the capture is "date_part('epoch'::text, x", and removing the prefix
            // leaves x.
            if (exprPart.startsWith(DATE_PART_EPOCH_TEXT)) {
                columnName = exprPart.substring(DATE_PART_EPOCH_TEXT.length());
            } else {
                columnName = exprPart;
            }
            ColumnSchema columnSchema = columnSchemasByName.get(columnName);
            // One unresolved column makes the whole result empty; it is logged at info level
            // rather than thrown.
            if (columnSchema == null) {
                PLLoggerCategory.SERVER_DATABASE.info("Column not found \"{}\" on expression index {}", columnName, expression);
                return Collections.emptyList();
            }
            columns.add(columnSchema);
        }

        return columns;
    }

    public static Map<String, String> extractValueMapFromExpressionIndex(DBColumnBasedIndex index, String message) {
        // Keeps the text between the character after '=' and the last ')'. For "Key
        // (...)=(5_+__NULL_) already exists." this leaves "5_+__NULL_", which splits into "5" and
        // "_NULL_".
        message = message.substring(message.indexOf('=') + 2, message.lastIndexOf(')'));
        DBKeyColumn[] keyColumns = index.getKeyColumns();
        String[] values = message.split(SEPARATOR_VALUE_REGEX);
        // A value whose own text contains the separator splits into extra parts and ends here.
        if (keyColumns.length != values.length) {
            throw new IllegalStateException("Do not know how to parse message for duplicates: " + message);
        }

        // LinkedHashMap keeps the entries in key-column order.
        Map<String, String> valueMap = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value.equals(NULL_SENTINEL_VALUE)) {
                value = null;
            }
            if (value != null && keyColumns[i].getDbColumn().getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.TIMESTAMP) {
                // Convert the epoch seconds text into milliseconds, rounded to three decimal places
                int dotI = value.indexOf('.');
                if (dotI == -1) {
                    // Whole seconds get three zeros, so "12" becomes "12000" milliseconds.
                    value = value + "000";
                } else {
                    // For example, "12.3456" rounds to 12.346 and gives "12346", and "12.9999"
                    // rounds to 13.000 and gives "13000".
                    BigDecimal rounded = new BigDecimal(value).setScale(3, RoundingMode.HALF_UP);
                    value = rounded.movePointRight(3).toPlainString();
                }
            }
            valueMap.put(keyColumns[i].getName(), value);
        }
        return valueMap;
    }
}
