/*
 * Filters messages by destination, either in memory or in a query. In memory, it reads each
 * object's DestinationID property. In a query, it adds an equality restriction on the
 * DestinationID property of the instrumented message entity. The destination's ID and name are
 * captured once at construction, and the name serves as the filter's label.
 */
package gw.api.filters;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import gw.api.upgrade.Coercions;
import gw.entity.IEntityPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import manifold.internal.runtime.Bootstrap;

public class MessageDestinationFilter implements QueryBasedQueryFilter, IGosuClassObject {
  /**
   * The ID of the destination to match.
   */
  int _destinationID;
  /**
   * Label text returned by toString. It is null when the filter is built without a destination.
   */
  String _destinationName;

  static {
    Bootstrap.init();
  }

  public MessageDestinationFilter( DestinationConfig destination ) {
    // A null destination leaves the ID at 0 and the name null.
    _destinationID = (destination == null) ? 0 : destination.getDestID();
    _destinationName = (destination == null) ? null : destination.getName();
  }

  public boolean applyFilter(Object obj) {
    // The property is read reflectively, so any object exposing DestinationID can be tested. The
    // value is coerced to a primitive int before comparing. For example, a filter built for
    // destination 12 matches an object whose DestinationID is 12.
    return _destinationID == Coercions.makePIntFrom(obj == null ? null : ReflectUtil.getProperty(obj, "DestinationID"));
  }


  /**
   * Changes the restriction of the query's primary table in place and returns the same query
   * object.
   */
  public Query filterQuery(Query query) {
    TableObject tableObject
            = query == null ? null : query.getPrimaryTableObject();
    Restriction restriction
            = tableObject == null ? null : tableObject.getRestriction();
    // The property metadata comes from the entity type looked up by full name, not from the
    // query's own table.
    IType messageType = TypeSystem.getByFullName( "entity.InstrumentedMessage" , "_default_" );
    IPropertyInfo property
            = (messageType == null ? (ITypeInfo) null : messageType.getTypeInfo()).getProperty("DestinationID");
    restriction.compareEquals(
            !(property instanceof IEntityPropertyInfo) && property != null
                    ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(property,
                            TypeSystem.getByFullName( "gw.entity.IEntityPropertyInfo" , "_default_" ) , RuntimeCoercer.instance() )
                    : (IEntityPropertyInfo) property, _destinationID, true);

    return query;
  }


  public String toString() {
    return _destinationName;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
