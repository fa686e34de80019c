package com.elnovio.commons.system.database;

import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;

import gw.api.database.Query;
import gw.api.locale.DisplayKey;
import gw.datatype.IDataType;

import java.util.List;

/**
 * Calculates the distance between the defined value and the property defined by the bean path.
 * Based on data from wrapped query or directly by data that are given as the parameter.
 */
public class DistanceFunction extends ExpressionBasedSQLFunctionImpl
{
  private List<ADTValuePair> _values;

  /**
   * Constructor for wrapped query.
   * @param query queried data
   * @param beanPath bean path to the property with data
   */
  public DistanceFunction(Query query, String beanPath)
  {
    // Requires the query's primary table object to be a TableObjectImpl. Without proximity search
    // data, the next constructor throws.
    this(((TableObjectImpl)query.getRawQuery().getPrimaryTableObject()).getSpatialSearchDataAsProximitySearch(), beanPath);
  }

  /**
   * Constructor for individual data
   * @param proximitySearchData data defining searched point
   * @param beanPath bean path to the property with data
   */
  public DistanceFunction(ProximitySearchData proximitySearchData, String beanPath)
  {
    // The expression stays null until the proximity data is applied below.
    super("Distance", null, beanPath);

    // Checked after super, because no statement may come before the super call.
    if( proximitySearchData == null ) {
      throw new IllegalStateException( DisplayKey.get( "Java.Database.Spatial.CannotComputeDistanceWithoutProximitySearch" ));
    } 
    setExpressionAndValuesByProximitySearchData( proximitySearchData );
  }

  private void setExpressionAndValuesByProximitySearchData( ProximitySearchData proximitySearchData )
  {
    SQLDataHolder sqlDataHolder = DatabaseDependencies.getDatabase().getDBSupport().getDistancePredicateSQL( proximitySearchData, "${1}" );
    // DECIMAL(8, 2) holds eight digits with two after the point, so the largest value is
    // 999999.99.
    setExpression("CAST(" + sqlDataHolder.getSqlText().toString() + " AS DECIMAL(" +
      8 + ", " + 2 + "))");
    // Bind values that belong to the generated distance SQL, returned by getValues.
    _values = sqlDataHolder.getValues();
  }

  @Override
  public IDataType getDataTypeForColumn()
  {
    return GeodataConstants.DISTANCE_DATATYPE;
  }

  @Override
  public String wrapInFunctionName( final String bindVarName )
  {
    // The expression is used as is, without a wrapper.
    return bindVarName;
  }

  @Override
  public List<ADTValuePair> getValues()
  {
    return _values;
  }
}
