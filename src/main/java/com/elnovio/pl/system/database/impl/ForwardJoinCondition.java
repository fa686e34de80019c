package com.elnovio.pl.system.database.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.JoinType;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.List;

/**
 * Represents a join condition for an Entity that has a foreign key reference to its primary table.
 */
public class ForwardJoinCondition extends JoinCondition
{

  private DBColumnMetadata _dbColumnMetadata;

  public ForwardJoinCondition( TableObjectImpl parentTableObject, TableObjectImpl childTableObject, IEntityPropertyInfo joinForeignKeyColumn, boolean outer )
  {
    super( parentTableObject, childTableObject, joinForeignKeyColumn, outer );

    // Reference the child's ID column and the parent's foreign key column on their table objects.
    childTableObject.getColumn( InternalMethods.asIEntityTypeInternal( childTableObject.getPrimaryObjectType() ).getIDProperty() );
    parentTableObject.getColumn( joinForeignKeyColumn );

    // The foreign key column's metadata decides both the join type, through nullability, and the
    // column name on the parent side of the condition.
    _dbColumnMetadata =  DatabaseDependencies.getTableMetadataFactory().getColumn( joinForeignKeyColumn );
  }

  @Override
  public JoinType getJoinType()
  {
    // An outer join becomes a LEFT JOIN only when the foreign key column allows null. For a NOT
    // NULL foreign key an INNER JOIN is used even when outer was requested.
    return isOuter() && _dbColumnMetadata.isNullOK() ? JoinType.LEFT_JOIN: JoinType.INNER_JOIN;
  }

  /**
   * Builds the expression (ChildTable.ID)=(ParentTable.ForeignKey).
   */
  @Override
  public List<BooleanExpression> getJoinCondition()
  {
    // The join expression doesn't depend on which row we start with.  It always maps the foreign key column
    // in the parent to the id column in the child.
    DBColumnMetadata childIdColumn = DatabaseDependencies.getTableMetadataFactory().getColumn( getChildProperty() );

    // The left side uses the child's alias and ID column, and the right side uses the parent's
    // alias and foreign key column. The aliases must already be assigned when this runs.
    ColumnReference leftExpr = FieldExpressions.createColumnReferenceByName( _childTableObject.getTableAliasStore().getAlias(), childIdColumn.getColumnName() );
    ColumnReference rightExpr = FieldExpressions.createColumnReferenceByName( _tableObject.getTableAliasStore().getAlias(), _dbColumnMetadata.getColumnName() );

    return Lists.newArrayList(Predicates.createComparisonPredicate( leftExpr, Relop.EQ_RELOP, rightExpr ));
  }

  @Override
  public Object getKey( Bean parentBean )
  {
    IEntityPropInfoInternal linkProperty = InternalMethods.asIEntityPropInfoInternal( getKeyPropertyInfo() );

    // This check runs only with assertions enabled. Otherwise a non-column property goes straight
    // to getRawFieldValue.
    assert linkProperty.isColumnInDb() : "Property " + linkProperty + " is not a column in the database";

    return InternalMethods.asBeanInternal( parentBean ).getRawFieldValue( linkProperty );
  }

  /**
   * The child key used with a forward join is the ID in the child table.  In the foreign key condition,
   * the join condition ( ForeignKey = ID ) is evaluated, therefore the ID of the child is used.
   * @param childBean
   * @return  the key for the given child bean
   */
  @Override
  public Object getChildKey( Bean childBean )
  {
    return childBean.getFieldValue( InternalMethods.asIEntityTypeInternal( childBean.getIntrinsicType() ).getIDProperty() );
  }

  @Override
  public boolean childBeanMatches( Bean parentBean, Bean childBean )
  {
    Object parentKey = getKey( parentBean );
    // A parent with a null foreign key never matches any child, including a child whose ID is
    // null.
    return parentKey != null && parentKey.equals( getChildKey( childBean ) );
  }

  @Override
  public boolean childBeanMatchesValue( Bean childBean, Object value )
  {
    // value must not be null, or this throws NullPointerException.
    return value.equals( getChildKey( childBean ) );
  }

  @Override
  protected IEntityPropertyInfo getParentProperty()
  {
    return getKeyPropertyInfo();
  }

  @Override
  protected IEntityPropertyInfo getChildProperty()
  {
    return KeyableBean.ID_DYNPROP.get( _childTableObject.getPrimaryObjectType() );
  }
  

  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    ForwardJoinCondition that = (ForwardJoinCondition) o;

    // Two conditions with equal base state still differ if they join on different foreign key
    // columns. hashCode mixes in the same field, so equal objects hash alike.
    if (!_dbColumnMetadata.equals(that._dbColumnMetadata)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 29 * result + (_dbColumnMetadata.hashCode());
    return result;
  }

  @Override
  public String toString()
  {
    return "(" + super.toString() + ",outer=" + isOuter() + ")";
  }

}
