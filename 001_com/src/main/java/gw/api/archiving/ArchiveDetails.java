package gw.api.archiving;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for objects that provide detail rows (a label and a count) about the root infos
 * of an archive count summary.
 */
public abstract class ArchiveDetails {

  /**
   * Largest number of detail rows for which canDisplay reports that the details can be displayed.
   */
  public static final int RESULT_SIZE_DISPLAY_LIMIT = 300;

  /**
   * Detail queries are meant to be scoped by this summary's restrictions.
   */
  public ArchiveDetails(final ArchiveCountSummary archiveCountSummary) {
    ArgCheck.nonNull(archiveCountSummary, "archiveCountSummary");
    _archiveCountSummary = archiveCountSummary;
  }

  public abstract String getLabel();


  // Abstract query methods that every subclass must implement.

  /**
   * Subclasses must implement this Query method. It is used by getDetailsData and canDisplay, together with the
   * columns from getSelectColumns.
   */
  protected abstract Query getQueryForRootInfos();

  /**
   * Subclasses must implement this Query method. It returns a more focused query that constrains the data to the
   * given details data.
   *
   * @param detailsData specifies what data to focus on.
   */
  protected abstract Query getQueryForRootInfos(ArchiveDetailsData detailsData);

  /**
   * Subclasses must implement this method. It provides the select columns that apply to the getQueryForRootInfos()
   * query. The first column is the label and the second an SQL count; their values are reflected in the
   * ArchiveDetailsData.
   */
  protected abstract QueryColumnBeanPath[] getSelectColumns();


  /*
   Whether detailed data can be displayed (queried for and returned). All details display
   implementations have at least one SQL count as the second item, which reflects the row count for
   an entity foreign key value.
  */
  public boolean canDisplay() {
    final QueryImpl rawQuery = getQueryForRootInfos().getRawQuery();
    // The second select column must be an aggregate such as a count; the HAVING clause below needs
    // its SQL function.
    final QueryColumnBeanPath countColumn = getSelectColumns()[1];
    assert countColumn.getSqlFunction() != null;
    // Groups with a zero count are dropped, so only labels with at least one root info are
    // counted.
    rawQuery.getPrimaryTableObject().getHavingRestriction()
      .compare(countColumn.getSqlFunction(), Relop.GT_RELOP,
               Integer.valueOf(0), true);
    // Counts at most 301 rows so the check can stop early; 301 means too many, 300 still
    // displayable.
    final int count = rawQuery.select(getSelectColumns()).getCountLimitedBy(RESULT_SIZE_DISPLAY_LIMIT + 1);
    return count <= RESULT_SIZE_DISPLAY_LIMIT;
  }

  public List<ArchiveDetailsData> getDetailsData() {
    final ArrayList<ArchiveDetailsData> list = new ArrayList<ArchiveDetailsData>();

    final QueryImpl rawQuery = getQueryForRootInfos().getRawQuery();
    final IQueryResult result = rawQuery.select(getSelectColumns());
    for (Iterator iter = result.iterator(); iter.hasNext();) {
      final QueryRow queryRow = (QueryRow) iter.next();
      // Column 0 must be a String label and column 1 an Integer count. No HAVING filter is added
      // here, unlike canDisplay.
      list.add(new ArchiveDetailsData(this, (String) queryRow.getColumn(0), ((Integer) queryRow.getColumn(1)).intValue()));
    }
    return list;
  }


  protected final ArchiveCountSummary _archiveCountSummary;
}
