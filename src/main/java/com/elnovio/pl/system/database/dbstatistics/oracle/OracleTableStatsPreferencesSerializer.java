/*
 * Converts an OracleTableOverviewsProvider to and from one JSON object with three keys. "date"
 * holds the capture time in milliseconds, "tables" holds the overviews, and "others" holds
 * {tablename, value} pairs for tables with non-empty other preferences. deserialize parses that
 * layout and returns an anonymous provider backed by the parsed date, an unmodifiable list and an
 * unmodifiable map. serialize writes each overview as the object itself, and the reader expects
 * each table entry to be a JSONArray, so overviews must render themselves as arrays for a round
 * trip to work.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Serializes/deserializes `OracleTableOverviewsProvider` to/from the JSON format.
 */
class OracleTableStatsPreferencesSerializer
{
    /**
     * Only the static methods are used; no instances exist.
     */
    private OracleTableStatsPreferencesSerializer()
    {
        // Private constructor to avoid instantiating this helper class
    }

    private static final String DATE_KEY = "date";
    private static final String TABLES_KEY = "tables";
    private static final String OTHERS_KEY = "others";
    private static final String TABLE_NAME_KEY = "tablename";
    private static final String OTHER_VALUE_KEY = "value";

    static String serialize(OracleTableOverviewsProvider provider) throws IOException {
        JSONObject main = new JSONObject();
        // Stored as epoch milliseconds; readDate turns the number back into a Date.
        main.put(DATE_KEY, provider.getActualCaptureTime().getTime());
        main.put(TABLES_KEY, serializeTables(provider));
        main.put(OTHERS_KEY, serializeOthers(provider));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the writer, which flushes all JSON text into out before
        // toByteArray() is read.
        try(CheckedPrintWriter printer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(out))) {
            main.writeJSONString(printer);
        }
        out.close();

        return StreamUtil.toString(out.toByteArray());
    }

    private static JSONArray serializeTables(OracleTableOverviewsProvider provider) {
        JSONArray jsonArray = new JSONArray();

        // The overview objects go into the array as they are; their JSON text comes from how they
        // write themselves when the array is serialized.
        for (OracleTableOverview tableOverview : provider.getTableOverviews())
            jsonArray.add(tableOverview);

        return jsonArray;
    }

    private static JSONArray serializeOthers(OracleTableOverviewsProvider provider){
        JSONArray jsonArray = new JSONArray();

        for(OracleTableOverview tableOverview : provider.getTableOverviews()) {
            String tableName = tableOverview.getTableName();
            String otherPreferences = provider.getOtherPreferences(tableName);
            // Tables whose other preferences are null or empty are left out, so after
            // deserialization getOtherPreferences returns null for them.
            if(!StringUtil.isEmpty(otherPreferences))
            {
                JSONObject otherObject = new JSONObject();
                otherObject.put(TABLE_NAME_KEY, tableName);
                otherObject.put(OTHER_VALUE_KEY, otherPreferences);
                jsonArray.add(otherObject);
            }
        }

        return jsonArray;
    }

    static OracleTableOverviewsProvider deserialize(String json) throws IOException, ParseException {
        JSONParser parser = new JSONParser();
        // Throws ParseException on malformed text and ClassCastException if the top-level value is
        // not an object.
        JSONObject main = (JSONObject) parser.parse(new BufferedReader(new StringReader(json)));

        Date date = readDate(main);
        List<OracleTableOverview> tableOverviews = readTableOverviews(main);
        Map<String, String> otherPreferences = readOtherPreferences(main);

        // The returned provider only returns the values parsed above and does no further parsing.
        return new OracleTableOverviewsProvider()
        {
            @Override
            public Date getActualCaptureTime()
            {
                return date;
            }

            @Override
            public Collection<OracleTableOverview> getTableOverviews()
            {
                return tableOverviews;
            }

            @Override
            public String getOtherPreferences(String tableName) {
                return otherPreferences.get(tableName);
            }
        };
    }

    private static Date readDate(JSONObject main) {
        // json-simple parses whole numbers as Long, which matches the long value serialize wrote.
        return new Date((Long)main.get(DATE_KEY));
    }

    private static List<OracleTableOverview> readTableOverviews(JSONObject main) {
        JSONArray tableOverviews = (JSONArray) main.get(TABLES_KEY);

        List<OracleTableOverview> list = new ArrayList<>(tableOverviews.size());

        for (Object tableOverview : tableOverviews) {
            // Each table entry must be a JSONArray, the form OracleTableOverview.fromJSONObject
            // takes.
            list.add(OracleTableOverview.fromJSONObject((JSONArray)tableOverview));
        }

        return Collections.unmodifiableList(list);
    }

    private static Map<String, String> readOtherPreferences(JSONObject main) {
        JSONArray otherPreferences = (JSONArray) main.get(OTHERS_KEY);

        Map<String, String> map = new CiHashMap<>();

        for (Object otherPreference : otherPreferences) {
            JSONObject entry = (JSONObject) otherPreference;
            // If a table name appears twice, the later entry replaces the earlier one.
            map.put((String) entry.get(TABLE_NAME_KEY), (String) entry.get(OTHER_VALUE_KEY));
        }

        return Collections.unmodifiableMap(map);
    }
}
