/*
 * Turns a query's return type into an ordered set of distinct select columns, each with its
 * position in a result row, plus a list of return paths that pair each entity property with the
 * select columns that feed it. The constructor fills both structures. getBeanPathList hands the
 * columns to the caller in index order, and generateRow later expects each value array in that
 * same order when it rebuilds an EntityRow. For types in a subtype hierarchy, the row's subtype
 * column picks the concrete type before any values are copied. Display-name properties draw on
 * several select columns and are put back together into one string for each row.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IViewEntityLinkPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.proxy.EntityRow;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

/**
 * Maps the select columns of a query to the properties of the entity rows it returns.
 */
class QueryColumns {
	
	/**
	 * Distinct select columns in insertion order. The value is the column's index in a result row,
	 * so getBeanPathList and generateRow agree on positions.
	 */
	private LinkedHashMap<QueryColumnBeanPath, Integer> _beanPathMap;
	/**
	 * One entry for each property that generateRow fills, applied in this order.
	 */
	private List<ReturnPath> _returnBeanPathList;
	private IEntityTypeInternal _returnType;
	private boolean _superOrSubType;
	private int _superTypePropertyPos;  // index of the subtype column in the row values
	
	/**
	 * Pairs a target property path with the select columns that produce its value. There is one
	 * column for a plain property, two for a link to a supertype entity (key, then subtype), and
	 * the display-name columns for a name property.
	 */
	private static class ReturnPath {
		
		private final QueryColumnBeanPath _path;
		private final QueryColumnBeanPath[] _valuePaths;
		
		private ReturnPath (QueryColumnBeanPath path, QueryColumnBeanPath[] valuePaths) {
			_path = path;
			_valuePaths = valuePaths;
		}
		public QueryColumnBeanPath getPath () {
			return _path;
		}
		
		public QueryColumnBeanPath[] getValuePaths () {
			return _valuePaths;
		} 
	}
	
	public QueryColumns (final Query query) {

		_beanPathMap = new LinkedHashMap<QueryColumnBeanPath, Integer> ();
		_returnBeanPathList = new ArrayList<ReturnPath> ();
		_returnType = (IEntityTypeInternal) query.getReturnType ();
		// Stays -1 unless a non-view type's subtype property is registered as a column below.
		_superTypePropertyPos = -1;
		// True for non-view types that have subtypes or a supertype; then each row's subtype value
		// decides the instance type.
		_superOrSubType = !_returnType.isViewEntity() && 
						(!_returnType.getAllSubtypes().isEmpty() || _returnType.getSupertype() != null);
		// collect the properties of all subtypes, sorted by owner type and property name
		Iterator properties;
		// Types with subtypes gather the properties of every subtype. The TreeSet with
		// PropertyComparator drops entries with the same owner type name and property name, so
		// each such property is added once.
		if (_returnType.getAllSubtypes().isEmpty() || _returnType.isViewEntity()) {
			properties = _returnType.getEntityProperties();
		} else {
			final List subtypes = _returnType.getAllSubtypes();
			final Set propertySet = new TreeSet (new PropertyComparator());
			for (Iterator iterator = subtypes.iterator(); iterator.hasNext();) {
				final IEntityTypeInternal subtype = (IEntityTypeInternal) iterator.next();
				for (final Iterator i = subtype.getEntityProperties(); i.hasNext();) {
					propertySet.add(i.next());
				}
			}
			properties = propertySet.iterator();
		}

		// The map is still empty here, so the query type's ID column always gets index 0 for view
		// entities.
		if (_returnType.isViewEntity()) {
			addReturnPath (new QueryColumnBeanPath(_returnType.getIDProperty()),
					      new QueryColumnBeanPath(query.getQueryType().getIDProperty()));
		}
       
        while (properties.hasNext()) {
        	final IEntityPropInfoInternal entityProperty = (IEntityPropInfoInternal) properties.next();

            if (entityProperty.isViewEntityColumn()) {
                final QueryColumnBeanPath returnBeanPath = new QueryColumnBeanPath(entityProperty);
                final QueryColumnBeanPath beanPath = entityProperty.asViewEntityColumn().getQueryColumnBeanPath();

                // A name column draws on every column the display-name definition asks for. It
                // throws if no definition exists for the column's target type.
                if (entityProperty.asViewEntityColumn().isViewEntityName()) {
                	final Entity entity = PLDependencies.getDisplayNamesLoader().getDisplayNames()
                    	.getEntity(beanPath.getLeafProperty().getFeatureType());
                	if (entity == null) {
                		throw new IllegalArgumentException("Display name not defined for type " + beanPath.getLeafProperty().getFeatureType());
                	}
                	final List queryColumns = entity.getQueryColumns(beanPath.getFullPath());
                	final QueryColumnBeanPath [] valuePath = (QueryColumnBeanPath []) queryColumns.toArray (new QueryColumnBeanPath [queryColumns.size ()]);
                	addReturnPath(returnBeanPath, valuePath);
                } else {
                	addReturnPath(returnBeanPath, beanPath);
                }
            } else if (entityProperty.isViewEntityTypekey()) {
                addReturnPath(
                	new QueryColumnBeanPath(entityProperty),
                	entityProperty.asViewEntityTypekey().createQueryColumnBeanPath(_returnType)
                	);
            } else if (entityProperty.isViewEntityLink()) {
            	
            	// A link selects its key column; if the linked type has immediate subtypes, it
            	// also selects the subtype column so the key can be rebound to the concrete type.
            	final String basePath = entityProperty.asViewEntityLink().getPath();
            	final QueryColumnBeanPath returnBeanPath = new QueryColumnBeanPath(entityProperty);
            	final ArrayList<QueryColumnBeanPath> beanPaths = new ArrayList<QueryColumnBeanPath> ();

            	final QueryColumnBeanPath beanPath = new QueryColumnBeanPath(query.getQueryType(), basePath);
            	beanPaths.add(beanPath);
            	if (isLinkToSupertypeEntity(entityProperty.asViewEntityLink())) {
                	String superTypePropertyPath;
                	
            		if (beanPath.getQueryableProperty().isColumn()) {
            			// Drops the last two characters of the path and appends the subtype
            			// property name to reach the linked row's subtype column.
            			superTypePropertyPath = basePath.substring(0, basePath.length()-2) + 
            				Subtype.SUBTYPE_DYNPROP.getPropertyName();
            		} else {
            			superTypePropertyPath = getBasePathWithoutID(basePath, beanPath.getLeafProperty()) + "." +
            				Subtype.SUBTYPE_DYNPROP.getPropertyName();
            		}
            		final QueryColumnBeanPath subtypeBeanPath = new QueryColumnBeanPath(query.getQueryType(), superTypePropertyPath);
            		beanPaths.add(subtypeBeanPath);
            	} 
            	addReturnPath(returnBeanPath, (QueryColumnBeanPath[]) beanPaths.toArray(new QueryColumnBeanPath [beanPaths.size()]));
            } else
                if (!_returnType.isViewEntity() && entityProperty.isColumnInDb() && 
               		(!entityProperty.isColumn () || !entityProperty.asColumn().isDenorm())) { // exclude denorm columns
                	
            		final QueryColumnBeanPath returnBeanPath = new QueryColumnBeanPath (entityProperty);
            		final QueryColumnBeanPath beanPath = new QueryColumnBeanPath (entityProperty);
            		
            		addReturnPath (returnBeanPath, beanPath);
					// Remembers where the subtype column sits so generateRow can read each row's
					// concrete type.
					if (_superOrSubType && ObjectUtils.equals(Subtype.SUBTYPE_DYNPROP.get(_returnType), entityProperty)) {
						_superTypePropertyPos = getValueIndex (beanPath);
					}
            }
        }
	}
	
	/**
	 * A column already registered keeps its index, and a new one gets the current map size.
	 * Example: adding (A, B) and then (B, C) gives A=0, B=1, C=2.
	 */
	private void addReturnPath(QueryColumnBeanPath returnBeanPath, QueryColumnBeanPath ... beanPaths) {
		for (final QueryColumnBeanPath beanPath : beanPaths) {
			if (!_beanPathMap.containsKey(beanPath)) {
				_beanPathMap.put(beanPath, new Integer(_beanPathMap.size()));
			}
		}
		_returnBeanPathList.add (new ReturnPath (returnBeanPath, beanPaths));
	}
	
	private int getValueIndex (final QueryColumnBeanPath beanPath) {
		// Unboxing throws NullPointerException if the path was never registered through
		// addReturnPath.
		return _beanPathMap.get(beanPath).intValue();
	}
	
	private String getBasePathWithoutID(final String queryColumnBeanPath, final IPropertyInfo leafProperty) {
		// Example: "Policy.AccountID" with leaf "Account" has 9 characters after the last dot,
		// which is 7 plus 2, so "Policy.Account" is returned. If the suffix is exactly 7
		// characters, the path is returned unchanged; any other length throws.
		final int leafPropertyLength = queryColumnBeanPath.length() - (queryColumnBeanPath.lastIndexOf(".") + 1);
		if (leafPropertyLength == leafProperty.getName().length()) {
			return queryColumnBeanPath;
		} else if (leafPropertyLength == leafProperty.getName().length() + 2) {
			return queryColumnBeanPath.substring(0, queryColumnBeanPath.length() - 2);
		} else {
			throw new IllegalStateException("QueryColumnBeanPath " + queryColumnBeanPath + " has a leaf property " + leafProperty.getName()
				+ " whose name doesn't match the path");
		}
	}
	
	private boolean isLinkToSupertypeEntity(final IViewEntityLinkPropInfoInternal property) {
		// True when the linked entity type has at least one immediate subtype.
		return !((IEntityType) property.getFeatureType()).getImmediateSubtypes().isEmpty();
	}

	/** Return a EntityRow using entity values 
	 * @param beanValues_ the row with one value for each column in the select statement of the query
	 */
	public EntityRow generateRow(final Object[] beanValues_) {
		
		IEntityType instanceType;
		
		// The instance type defaults to the return type and is replaced by the row's subtype when
		// the hierarchy flag is set. The load statistics are counted only when both a database and
		// statistics are present.
		instanceType = _returnType;
		if (_superOrSubType) {
			final SubtypeKey subtypeKey = (SubtypeKey) beanValues_ [_superTypePropertyPos];
			instanceType = subtypeKey.getEntityIntrinsicType();
		}
		
		if (DatabaseDependencies.getDatabase() != null &&
			DatabaseDependencies.getDatabaseStatistics() != null) {
			DatabaseDependencies.getDatabaseStatistics().incNumBeanLoads(instanceType);
		}
		
		// Rejects a row whose subtype lies outside the query's return type.
		if (!_returnType.isAssignableFrom(instanceType)) {
			throw new IllegalArgumentException("Bean loaded from database is of incompatable type.  Bean type is " +
				instanceType + " super most acceptable type is " + _returnType);
		}
		
		final EntityRow row = EntityRow.newInstanceForRead(instanceType);
		
		// Every return path is applied in registration order. setValue skips paths whose root type
		// does not fit the instance type.
		for (final Iterator iterator = _returnBeanPathList.iterator(); iterator.hasNext();) {
			final ReturnPath beanPath = (ReturnPath) iterator.next();
			setValue (instanceType, row, beanValues_, beanPath);
		}

		return row;
	}
	
	public QueryColumnBeanPath[] getBeanPathList () {
		// The array is in index order, which is the column order generateRow expects in its value
		// array.
		return _beanPathMap.keySet().toArray(new QueryColumnBeanPath [_beanPathMap.size()]);
	}

	private void setValue (final IEntityType instanceType, final EntityRow row, Object values[], final ReturnPath returnPath) {
		Object value;
		final IEntityPropInfoInternal leafProperty = (IEntityPropInfoInternal) returnPath.getPath().getLeafProperty();

		// Properties of a different subtype are left unset for this row.
		if (returnPath.getPath().getRootType().isAssignableFrom(instanceType)) {
			
			if (leafProperty.isViewEntityColumn() && leafProperty.asViewEntityColumn().isViewEntityName()) {
				// Rebuilds the display name from its columns, keyed by each column's full path. An
				// empty name is stored as null.
				final QueryRowImpl qrow = new QueryRowImpl();
				final QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
				final Entity entity = PLDependencies.getDisplayNamesLoader().getDisplayNames()
					.getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
				final String rootExpression = queryColumnBeanPath.getFullPath();
				for (int i = 0; i < returnPath.getValuePaths().length; i++) {
					final QueryColumnBeanPath queryColumn = returnPath.getValuePaths()[i];
					qrow.addColumn(queryColumn.getFullPath(), values[getValueIndex(queryColumn)]);
				}
				value = entity.getDisplayNameFromQueryRow(rootExpression, qrow);
				if ("".equals(value)) {
					value = null;
				}
			
			} else if (leafProperty.isViewEntityLink() && isLinkToSupertypeEntity(leafProperty.asViewEntityLink())) {
				// Index 0 holds the key and index 1 the subtype, as added in the constructor. A
				// null key gives null without reading the subtype.
				final Key key = (Key) values[getValueIndex(returnPath.getValuePaths()[0])];
				final SubtypeKey subtype = (SubtypeKey) values[getValueIndex(returnPath.getValuePaths()[1])];
				if (key != null) {
					value = new Key((IEntityType) subtype.getEntityIntrinsicType(), key.getValue());
				} else {
					value = null;
				}
				
			} else {
				value = values[getValueIndex(returnPath.getValuePaths()[0])];

				// rebind the key to the proper entity type
				if (value instanceof Key) {
					// A key value is rebound in three cases: the instance's own ID on a keyable
					// type, a link whose key type differs from the link's target type, and the
					// Fixed property of effective-dated types. Other keys are kept as read.
					if (((IEntityTypeInternal) instanceType).isKeyable() && leafProperty.equals(instanceType.getIDProperty())) {
						value = new Key((IEntityType) instanceType, ((Key) value).getValue());
					} else if (leafProperty.isViewEntityLink()) {
						if (((Key) value).getType() != leafProperty.getFeatureType()) {
							value = new Key((IEntityType) leafProperty.getFeatureType(), ((Key) value).getValue());
						}
					} else if (instanceType.isEffDated() && leafProperty.getName().equals("Fixed")) {
						// special case for the Fixed key of effective-dated entities
						value = new Key((IEntityType) instanceType, ((Key) value).getValue());
					}
				}
			}
			EntityRow tempRow = row;
			// Walks the link properties from the top-level row to the nested row that owns the
			// leaf. Each intermediate value is cast to EntityRow.
			final BeanPath.Link[] links = returnPath.getPath().getLinks();
			for (int i=0;i<links.length;i++) {
				final BeanPath.Link link = links[i];
				tempRow = (EntityRow) tempRow.getColumnValue((IEntityPropertyInfo)link.getLinkProperty());  
			}
			// Immutability is ignored so that columns marked immutable can still be filled.
			tempRow.setColumnValueIgnoringImmutability(leafProperty, value); 			
		}
	}
	
	/**
	 * Orders properties by owner type name, then by property name, with nulls first. Two
	 * properties equal on both compare as 0, so a TreeSet keeps only the first one added.
	 */
	private static class PropertyComparator implements Comparator {
		
		public int compare (final Object o1_, final Object o2_) {
			
			if (o1_ == null && o2_ == null) {
				return 0;
			} 
			if (o1_ == null) {
				return -1;
			}
			if (o2_ == null) {
				return 1;
			}
			
        	final IPropertyInfo prop1 = (IPropertyInfo) o1_;
        	final IPropertyInfo prop2 = (IPropertyInfo) o2_;
			
        	int retVal = prop1.getOwnersType().getName().compareTo(prop2.getOwnersType().getName());
        	if (retVal == 0) {
        		retVal = prop1.getName().compareTo(prop2.getName());
        	}
        	return retVal;
		}
	}
	
}
