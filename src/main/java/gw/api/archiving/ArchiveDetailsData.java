package gw.api.archiving;

import gw.api.database.Query;

/**
 * One reason within the details of a group of archiving root infos, with the number of root
 * infos that have it.
 */
public class ArchiveDetailsData {

  private final ArchiveDetails _details;
  private final String _description;
  private final int _count;

  public ArchiveDetailsData(ArchiveDetails details, String description, int count) {
    _details = details;
    _description = description;
    _count = count;
  }

  /**
   * @return the reason, as stored in the reason column
   */
  public String getDescription() {
    return _description;
  }

  public int getCount() {
    return _count;
  }

  /**
   * @return the query for the root infos that have this reason
   */
  public Query getQueryForRootInfos() {
    return _details.getQueryForRootInfos(this);
  }
}
