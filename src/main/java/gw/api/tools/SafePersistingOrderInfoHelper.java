/*
 * Lists the persistent tables in the order that the table metadata factory gives as safe for
 * persisting. Each table becomes a row with its 1-based position, entity name, table name and a
 * flag for a matching preupdate rule type. Two display filters work on those rows in memory: one
 * passes every row and the other passes only flagged rows. Because the filters handle plain
 * objects rather than database queries, their query path throws instead of filtering.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.filters.DisplayableQueryFilter;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class SafePersistingOrderInfoHelper
{
  public static List<SafePersistingOrderData> getSafePersistingOrderTableNames()
  {
    TableMetadataFactory tableFact = DatabaseDependencies.getTableMetadataFactory();
    ArrayList<SafePersistingOrderData> rtn = new ArrayList<SafePersistingOrderData>();
    int cnt = 0;
    for(TableMetadata el : tableFact.getSafelyOrderedPersistentTables())
    {
      // Incremented before the row is built, so the first table gets order 1 and each position
      // matches the factory's iteration order.
      cnt++;
      rtn.add(new SafePersistingOrderData(cnt, el.getEntityName(), el.getTableName(), getUseOldStyle(el)));
    }
    return rtn;
  }
  
  private static boolean getUseOldStyle(TableMetadata el)
  {
    // The flag is true only when the UseOldStylePreUpdate parameter is on and a type named from
    // the table's relative name resolves; for example, relative name Foo looks up
    // rules.Preupdate.FooPreupdate.
    if(PLConfigParameters.UseOldStylePreUpdate.getValue().booleanValue())
    {
      //Use old style rules if applicable.
      String typeName = "rules.Preupdate."+el.getType().getRelativeName()+"Preupdate";
      IType type = TypeSystem.getByFullNameIfValid( typeName );
      // A null from the lookup leaves the flag false, as does a switched-off parameter.
      if(type!=null)
      {
        return true;
      }
    }
    return false;
  }
  
  public static class SafePersistingOrderData
  {
    private final String tableName;
    private final String entityName;
    private final int order;
    private final boolean hasRules;
    
    public SafePersistingOrderData( int order, String entityName, String tableName, boolean hasRules )
    {
      super();
      this.entityName = entityName;
      this.order = order;
      this.tableName = tableName;
      this.hasRules = hasRules;
    }
    public String getEntityName()
    {
      return entityName;
    }
    public int getOrder()
    {
      return order;
    }
    public String getTableName()
    {
      return tableName;
    }
    public boolean getHasRules()
    {
      return hasRules;
    }
  }
  
  
  public static class AllEntities extends DisplayableQueryFilter
  {
    @Override
    public boolean applyFilter( Object obj )
    {
      return true;
    }
    
    @Override
    public Query filterQuery( Query query )
    {
      // Callers must filter these rows with applyFilter; query-based filtering is unsupported.
      throw new UnsupportedOperationException( " This deals with pojos, not queryable objects" );
    }
    
    public AllEntities()
    {
      super( new DisplayKey( "Java.InternalTools.InfoPages.SafePersistingOrder.AllFilter" ) );
    }
  }
  public static class WithRulesOnly extends DisplayableQueryFilter
  {
    @Override
    public boolean applyFilter( Object obj )
    {
      // The cast assumes every object passed in is a SafePersistingOrderData row, and any other
      // type throws ClassCastException.
      return ((SafePersistingOrderData)obj).getHasRules();
    }

    @Override
    public Query filterQuery( Query query )
    {
      throw new UnsupportedOperationException( " This deals with pojos, not queryable objects" );
    }
    
    public WithRulesOnly()
    {
      super( new DisplayKey( "Java.InternalTools.InfoPages.SafePersistingOrder.OnlyWithPerUpdateRules" ) );
    }
  }
  
}
