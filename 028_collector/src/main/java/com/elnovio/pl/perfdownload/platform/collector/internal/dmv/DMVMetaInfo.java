/*
 * Holds the metadata of one DMV snapshot and converts it to and from a flat JSON array of strings.
 * writeJSONString emits the base fields in a fixed order, then the server startup time, the
 * statistics flag and the CPU minutes. It then writes the literal "true", the begin and end
 * interval IDs, and the product/version pairs. fromJSONObject reads the same positions back. When
 * the element after the CPU minutes is not "true", it treats that element as the first product
 * name and uses the default interval IDs -2 and -1.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

public final class DMVMetaInfo extends MetaInfo
{

    /**
     * Reads purely by position, so the order here must match writeJSONString. Every element must
     * be a string, because numbers and booleans are parsed from their text. A too-short array
     * throws NoSuchElementException, and a bad number throws NumberFormatException.
     */
    public static DMVMetaInfo fromJSONObject(JSONArray json)
    {
        Iterator<String> i = json.iterator();

        int snapshotFormatVersion = Integer.parseInt(i.next());

        DBType dbType = DBType.valueOf(i.next());
        String databaseName = i.next();
        ClientType clientType = ClientType.valueOf(i.next());
        String productCode = i.next();
        long snapshotTime = Long.parseLong(i.next());

        String serverStartupTime = i.next();
        boolean includeDatabaseStatistics = Boolean.parseBoolean(i.next());
        int numMinutesForCPUUtilization = Integer.parseInt(i.next());

        // This element decides the layout: it is either the interval marker or the first product
        // name.
        String nextElement = i.next();

        // Only the exact text "true" selects the layout with interval IDs.
        boolean supportQueryStore = nextElement.equals("true");

        final DMVMetaInfo dmvMetaInfo;
        if (supportQueryStore) {
            long beginIntervalID = Long.parseLong(i.next());
            long endIntervalID = Long.parseLong(i.next());

            // Everything left after the two interval IDs is read as product/version pairs.
            LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject(i);

            dmvMetaInfo = new DMVMetaInfo(
                    snapshotFormatVersion, versionInfo, dbType, databaseName, clientType, productCode,
                    snapshotTime, serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization,
                    beginIntervalID, endIntervalID);
        } else {
            // nextElement refers to the first product name in the version info.
            LinkedHashMap<String, String> versionInfo = versionInfoFromJSONObject(nextElement, i);

            dmvMetaInfo = new DMVMetaInfo(
                    snapshotFormatVersion, versionInfo, dbType, databaseName, clientType, productCode,
                    snapshotTime, serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization);

        }
        // Holds whenever the pair loop finished without an exception, since that loop runs until
        // the iterator is empty; the check runs only with assertions enabled.
        assert !i.hasNext();

        return dmvMetaInfo;
    }

    /**
     * Consumes the rest of the iterator two elements at a time. An odd count makes the last next()
     * throw NoSuchElementException. A repeated product keeps its first position in the
     * LinkedHashMap but takes the later version.
     */
    private static LinkedHashMap<String, String> versionInfoFromJSONObject(Iterator<String> i)
    {
        LinkedHashMap<String, String> versionInfo = new LinkedHashMap<String, String>();
        while (i.hasNext()) {
            String product = i.next();
            String version = i.next();
            versionInfo.put(product, version);
        }
        return versionInfo;
    }

    /**
     * Same as the one-argument form, but the caller has already consumed the first product name,
     * so only its version is read here before the pair loop.
     */
    private static LinkedHashMap<String, String> versionInfoFromJSONObject(String prev, Iterator<String> i)
    {
        LinkedHashMap<String, String> versionInfo = new LinkedHashMap<String, String>();
        versionInfo.put(prev, i.next());
        while (i.hasNext()) {
            String product = i.next();
            String version = i.next();
            versionInfo.put(product, version);
        }
        return versionInfo;
    }

    /**
     * Kept as preformatted text, so it round-trips through JSON unchanged.
     */
    private final String _serverStartupTime;
    private final int _numMinutesForCPUUtilization;

    /**
     * Interval IDs bound the runtime statistics intervals that are read, with begin at or below
     * end.
     */
    private final long _beginIntervalID;
    private final long _endIntervalID;


    /**
     * Used when the array has no interval IDs. The defaults -2 and -1 keep begin <= end true for
     * the assertion in the public constructor.
     */
    private DMVMetaInfo(int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo,
                DBType databaseType, String databaseName, ClientType clientType,
                String productCode, long snapshotTime,
                String serverStartupTime,
                boolean includeDatabaseStatistics,
                int numMinutesForCPUUtilization)
    {
        this(snapshotFormatVersion, versionInfo, databaseType, databaseName, clientType, productCode,
                snapshotTime, serverStartupTime, includeDatabaseStatistics, numMinutesForCPUUtilization, -2, -1);

    }

    public DMVMetaInfo(int snapshotFormatVersion, LinkedHashMap<String, String> versionInfo,
                DBType databaseType,
                String databaseName, ClientType clientType,
                String productCode, long snapshotTime,
                String serverStartupTime,
                boolean includeDatabaseStatistics,
                int numMinutesForCPUUtilization,
                long beginIntervalID,
                long endIntervalID
                )
    {
        super(snapshotFormatVersion, versionInfo, databaseType, databaseName,
                clientType, productCode, snapshotTime, includeDatabaseStatistics);

        _serverStartupTime = serverStartupTime;

        _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
        
        // Checked only when assertions are enabled; with equal IDs, such as 7 and 7, it passes.
        assert beginIntervalID <= endIntervalID;

        _beginIntervalID = beginIntervalID;
        _endIntervalID = endIntervalID;
    }

    public String getServerStartupTime()
    {
        return _serverStartupTime;
    }

    public int getNumMinutesForCPUUtilization()
    {
        return _numMinutesForCPUUtilization;
    }

    public long getBeginIntervalID() { return _beginIntervalID; };
    public long getEndIntervalID() {
        return _endIntervalID;
    }

    /**
     * Always writes the interval layout with the "true" marker. An object built without interval
     * IDs is therefore written with -2 and -1, and it reads back through the interval branch with
     * those same values.
     */
    @Override
    public void writeJSONString(Writer out) throws IOException
    {
        List<Object> list = new ArrayList<Object>();
        list.add(Integer.toString(getSnapshotFormatVersion()));
        list.add(getDatabaseType().toString());
        list.add(getDatabaseName());
        list.add(getClientType().toString());
        list.add(getProductCode());
        list.add(Long.toString(getSnapshotTime()));
        list.add(getServerStartupTime());
        list.add(Boolean.toString(isIncludeDatabaseStatistics()));
        list.add(Integer.toString(getNumMinutesForCPUUtilization()));
        list.add("true");
        list.add(Long.toString(getBeginIntervalID()));
        list.add(Long.toString(getEndIntervalID()));
        for (Map.Entry<String, String> entry : getVersionInfo().entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }

        JSONValue.writeJSONString(list, out);
    }

}
