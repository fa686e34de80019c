package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.pl.system.database.datadistribution.DateBin;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import java.util.List;

import typekey.DataDistributionType;
import typekey.DateBinDataType;

/**
 * Wrapper for the multiple parameters that make up a date-binned data distribution request. Takes the date bins that
 * have been previously initialized, along with a range of days in which to bin each distinct value in the main column.
 *
 */
public class DateBinnedDDRequest
{
    /**
     * The column for which we are computing the value distributions
     */
    private DBColumn _mainColumn;

    /**
     * The date columns that will be used to take the main column's value for each row and slot it into one of the
     * following date bins.
     */
    private List<SourceColumn> _dateColumns;

    /**
     * Default number of days represented by date bins whose number of days is -1.
     */
    private int _initBinDays;

    /**
     * The date bins to perform the distribution for.
     */
    private DateBin[] _dateBins;

    /**
     * The type of data distribution request.
     */
    private DataDistributionType _dataDistType;

    /**
     *  Additional column used to determine where to put the date value.
     */
    private String _addlColumn;

    /**
     * Overrides for the description value.
     */
    private String _descriptionOverride;

    /**
     * Type of data date binned record is tracking
     */
    private DateBinDataType _dataType;

    /**
     * Gets the mainColumn.
     *
     * @return the mainColumn
     */
    public DBColumn getMainColumn()
    {
        return _mainColumn;
    }

    /**
     * Gets the dateColumns.
     *
     * @return the dateColumns
     */
    public List<SourceColumn> getDateColumns()
    {
        // The list itself is returned; changes by a caller alter this request's date columns.
        return _dateColumns;
    }

    /**
     * Gets the initBinDays.
     *
     * @return the initBinDays
     */
    public int getInitBinDays()
    {
        // Only bins whose own day count is -1 use this value; every other bin keeps its own count.
        return _initBinDays;
    }

    /**
     * Gets the dateBins.
     *
     * @return the dateBins
     */
    public DateBin[] getDateBins()
    {
        // The array itself is returned; assigning into it changes the bins this request carries.
        return _dateBins;
    }

    /**
     * Gets the distribution type.
     *
     * @return the distribution type
     */
    public DataDistributionType getDataDistType()
    {
        return _dataDistType;
    }

    /**
     * Gets the additional column.
     *
     * @return the additional column
     */
    public String getAddlColumn()
    {
        return _addlColumn;
    }

    /**
     * Gets the description override.
     *
     * @return the description override
     */
    public String getDescriptionOverride()
    {
        return _descriptionOverride;
    }
    /**
     * Gets the data type.
     *
     * @return the data type
     */
    public DateBinDataType getDataType()
    {
        return _dataType;
    }
	
	/**
     * The constructor.
     * @param mainColumn The column for which we are computing the value distributions
     * @param dateColumns The date columns that will be used to take the main column's value for each row and slot it
     *                  into one of the following date bins.
     * @param initBinDays Default number of days represented by date bins whose number of days is -1.
     * @param dateBins The date bins to perform the distribution for.
     * @param dataDistType The type of data distribution request.
     * @param addlColumn  Additional column used to calculate distribution.
     * @param descriptionOverride Overrides for the description value
     * @param dataType The type of data we are checking for and computing distributions.
     */
	public DateBinnedDDRequest(DBColumn mainColumn, List<SourceColumn> dateColumns, int initBinDays,
								DateBin[] dateBins, DataDistributionType dataDistType,
								String addlColumn, String descriptionOverride, DateBinDataType dataType)
	{
		// Values are stored as given, with no null or range checks, and nothing here changes them
		// afterwards. The list and the array are shared with the caller, not copied.
		_mainColumn = mainColumn;
		_dateColumns = dateColumns;
		_initBinDays = initBinDays;
		_dateBins = dateBins;
		_dataDistType = dataDistType;
		_addlColumn = addlColumn;
		_descriptionOverride = descriptionOverride;
		_dataType = dataType;
	}

}
