/*
 * Test helper that deletes domain data and counts archived root rows. clearLocal gets the domain
 * graph from the dependency support and passes it to deleteAll. deleteAll walks the graph's tables
 * in delete order, skips overlap tables unless asked to include them, and runs one delete per
 * entity type of each table's overlap set. getArchivedCount queries the root info type for rows
 * whose ArchiveState equals archived.
 */
package gw.test.pl.archive;

import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.system.database.query.DeleteBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.GWISimpleQueryBuilderCoreEnhancement;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

import typekey.ArchiveState;

public class ArchiveTestUtil implements IGosuClassObject
{
  static
  {
    // Runs once at class load, before any static method here can be called.
    Bootstrap.init();
  }

  public static void clearLocal()
  {
    DomainGraphSupport support = PLDependencies.getDomainGraphSupport();
    // Passing false leaves overlap tables untouched; a null support gives a null graph, which
    // deleteAll handles by returning at once.
    deleteAll(support == null ? null : support.getDomainGraph(), false);
  }
  
  static void deleteAll(TableGraph graph, boolean processOverlapTable)
  {
    // A null graph yields a null iterator here, which the check below turns into an early return.
    Iterator tables = ForEachStatementTransformer.makeIterator(graph == null ? null : graph.getTablesInDeleteOrder(), true);
    if (tables == null)
    {
      return;
    }
    while (tables.hasNext())
    {
      TableInfo t = (TableInfo) tables.next();
      // overlap tables are only cleared when explicitly requested
      if (!processOverlapTable && graph.getOverlapTables().contains(t))
      {
        continue;
      }
      Iterator types = ForEachStatementTransformer.makeIterator(t == null ? null : t.getTypesOverlap(), true);
      if (types == null)
      {
        continue;
      }
      while (types.hasNext())
      {
        IEntityType type = (IEntityType) types.next();
        DeleteBuilder db = new DeleteBuilder(type);
        // Retired rows are matched too, so they are deleted along with active ones.
        db.getQuery().withFindRetired(true);
        db.execute();
      }
    }   
  }
  
  
  public static int getArchivedCount()
  {
    DomainGraphSupport support = PLDependencies.getDomainGraphSupport();
    Query query = new Query<>(support == null ? null : support.getRootInfoType());
    GWISimpleQueryBuilderCoreEnhancement.compare(query, "ArchiveState", Relop.Equals, ArchiveState.TC_ARCHIVED);
    return query.select().getCount();
  }

  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType(this);
  }
}
