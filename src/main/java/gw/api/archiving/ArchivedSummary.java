/*
 * Builds comma-separated, human-readable listings of archived RootInfo. getQueryForArchived
 * selects RootInfo whose archive state is archived, retired rows included; callers may pass their
 * own query instead. Each RootInfo becomes one entry through the domain graph support's
 * informational string. The limited variant stops after a given number of entries and appends ",
 * ..." when more rows exist.
 */
package gw.api.archiving;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.RootInfo;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;

import java.util.Iterator;

import typekey.ArchiveState;

/**
 * Provides methods to get statistics regarding archived data.
 * @internal
 */
public class ArchivedSummary
{
  public static String getAllArchivedAsString()
  {
    final Query archivedQuery = getQueryForArchived();
    return getArchivedQueryResultString(archivedQuery.select());
  }

  public static String getArchivedRootInfoAsString(Query archivedQuery)
  {
    return getArchivedQueryResultString(archivedQuery.select());
  }

  public static String getArchivedRootInfoAsStringLimitedBy(Query archivedQuery, int resultSizeLimit)
  {
    // A zero or negative limit is rejected with IllegalArgumentException. Counting only up to
    // limit + 1 is enough to tell whether the limit is exceeded: with limit 3 and 10 rows the
    // count stops at 4, 4 > 3, so three entries are written followed by ", ...".
    Preconditions.checkArgument( resultSizeLimit  > 0, "Argument resultSizeLimit must be positive number");
    final IQueryBeanResult iQueryReuslt = archivedQuery.select();
    if (iQueryReuslt.getCountLimitedBy(resultSizeLimit + 1) > resultSizeLimit) {
      // Only the first resultSizeLimit rows are rendered, and the result gets a chunking processor
      // of that same size before iteration begins.
      InternalMethods.asIQueryResultInternal( iQueryReuslt )
          .setChunkingProcessor(new ResultSetChunkingProcessor(resultSizeLimit));
      return getArchivedQueryResultStringLimitedBy(iQueryReuslt, resultSizeLimit) + ", ...";
    } else {
      // At or under the limit, every row is listed and no ellipsis is added.
      return getArchivedQueryResultString(iQueryReuslt);
    }
  }

  private static Query getQueryForArchived()
  {
    final IEntityType infoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    Query archivedQuery = Queries.createQuery(infoType);
    archivedQuery.withFindRetired(true); // we may fetch more RI instances than we would otherwise get, but current records are filtered out by the next rule, so that's OK
    archivedQuery.compare(RootInfo.ARCHIVESTATE_DYNPROP.get(infoType), Relop.Equals, ArchiveState.TC_ARCHIVED);
    return archivedQuery;
  }

  private static String getArchivedQueryResultString( IQueryBeanResult queryResult)
  {
    // -1 is the no-limit value recognised by the loop below.
    return getArchivedQueryResultStringLimitedBy(queryResult, -1);
  }

  private static String getArchivedQueryResultStringLimitedBy( IQueryBeanResult queryResult, int resultSizeLimit)
  {
    StringBuilder sb = new StringBuilder();
    final Iterator<RootInfo> iterator = queryResult.iterator();
    // count serves both as the limit check and as the separator check; a limit of zero yields an
    // empty string, because the loop runs only for a negative or a positive limit.
    int count = 0;
    // a negative limit means no limit
    while ((resultSizeLimit < 0 || (resultSizeLimit > 0 && count < resultSizeLimit)) && iterator.hasNext()) {
      // The separator goes before every entry except the first, so the string has no trailing
      // comma.
      if (count > 0) {
        sb.append(", ");
      }
      RootInfo rootInfo = iterator.next();
      sb.append(PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo));
      ++count;
    }
    return sb.toString();
  }

}
