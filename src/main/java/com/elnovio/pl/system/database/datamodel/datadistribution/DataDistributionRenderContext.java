package com.elnovio.pl.system.database.datamodel.datadistribution;

import entity.ArrayDataDist;
import entity.DateAnalysisDataDist;
import entity.GenericGroupDataDist;
import entity.HourAnalysisDataDist;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This context object is created while rendering the HTML output for data distributions and then passed around to the
 * renderers. This allows the renderers to have a natural parent-child relationship with each other so they can determine
 * the details of their figures from the information calculated in the parent renderers.
 *
 */
public class DataDistributionRenderContext
{
    /**
     * A map of arrays by table and column name.
     */
    private Map<String, ArrayDataDist> _arrayDataDistMap;

    /**
     * The string to display in the HTML files for each group generated for a column.
     */
    private Map<GenericGroupDataDist, String> _columnDisplayStrings;

    /**
     * The key to provide to anchors to navigate to the various column groups.
     */
    private Map<GenericGroupDataDist, String> _columnAnchorStrings;

    /**
     * A mapping of lists of DateAnalysisDataDist objects in use for interval analysis, keyed by column.
     */
    private Map<String, List<DateAnalysisDataDist>> _dateAnalysisDataDistMap;
    
    /**
     * A mapping of lists of HourAnalysisDataDist objects in use for interval analysis.
     */
    private Map<String, List<HourAnalysisDataDist>> _hourAnalysisDataDistMap;

    /**
     * The writer generating output for arrays.
     */
    private StringWriter _arraysTableWriter;

    /**
     * The writer generating output for value groups.
     */
    private StringWriter _valueGroupsTableWriter;

    /**
     * The writer generating output for date analyses.
     */
    private StringWriter _dateAnalysisDataDistsTableWriter;

    /**
     * The writer generating output for hour analyses.
     */
    private StringWriter _hourAnalysisDataDistsTableWriter;

    /**
     * Resets all data and writers to empty collections and streams.
     */
    void reset() {
        // Until reset runs, every field is null and every getter returns null. Each call swaps in
        // new maps and writers rather than clearing the old ones, so references fetched before the
        // call keep the previous contents. TreeMap keeps keys in name order for iteration and
        // rejects null keys.
        _arrayDataDistMap = new TreeMap<String, ArrayDataDist>();
        // HashMap gives no iteration order, and lookups depend on the equals and hashCode of
        // GenericGroupDataDist.
        _columnDisplayStrings = new HashMap<GenericGroupDataDist, String>();
        _columnAnchorStrings = new HashMap<GenericGroupDataDist, String>();
        _dateAnalysisDataDistMap = new TreeMap<String, List<DateAnalysisDataDist>>();
        _hourAnalysisDataDistMap = new TreeMap<String, List<HourAnalysisDataDist>>();
        // Output is buffered in memory; new writers drop whatever the previous rendering wrote.
        _arraysTableWriter = new StringWriter();
        _valueGroupsTableWriter = new StringWriter();
        _dateAnalysisDataDistsTableWriter = new StringWriter();
        _hourAnalysisDataDistsTableWriter = new StringWriter();
    }

    /**
     * Gets the arrayDataDistMap.
     *
     * @return the arrayDataDistMap
     */
    public Map<String, ArrayDataDist> getArrayDataDistMap()
    {
        // Returns the current instance only; a map fetched before the latest reset is no longer
        // the one this context holds.
        return _arrayDataDistMap;
    }

    /**
     * Gets the columnDisplayStrings.
     *
     * @return the columnDisplayStrings
     */
    public Map<GenericGroupDataDist, String> getColumnDisplayStrings()
    {
        return _columnDisplayStrings;
    }

    /**
     * Gets the columnAnchorStrings.
     *
     * @return the columnAnchorStrings
     */
    public Map<GenericGroupDataDist, String> getColumnAnchorStrings()
    {
        return _columnAnchorStrings;
    }

    /**
     * Gets the dateAnalysisDataDistMap.
     *
     * @return the dateAnalysisDataDistMap
     */
    public Map<String, List<DateAnalysisDataDist>> getDateAnalysisDataDistMap()
    {
        return _dateAnalysisDataDistMap;
    }

    /**
     * Gets the hourAnalysisDataDistMap.
     *
     * @return the hourAnalysisDataDistMap
     */
    public Map<String, List<HourAnalysisDataDist>> getHourAnalysisDataDistMap()
    {
        return _hourAnalysisDataDistMap;
    }

    /**
     * Gets the arraysTableWriter.
     *
     * @return the arraysTableWriter
     */
    public StringWriter getArraysTableWriter()
    {
        return _arraysTableWriter;
    }

    /**
     * Gets the valueGroupsTableWriter.
     *
     * @return the valueGroupsTableWriter
     */
    public StringWriter getValueGroupsTableWriter()
    {
        return _valueGroupsTableWriter;
    }

    /**
     * Gets the dateAnalysisDataDistsTableWriter.
     *
     * @return the dateAnalysisDataDistsTableWriter
     */
    public StringWriter getDateAnalysisDataDistsTableWriter()
    {
        return _dateAnalysisDataDistsTableWriter;
    }

    /**
     * Gets the hourAnalysisDataDistsTableWriter.
     *
     * @return the hourAnalysisDataDistsTableWriter
     */
    public StringWriter getHourAnalysisDataDistsTableWriter()
    {
        return _hourAnalysisDataDistsTableWriter;
    }
}
