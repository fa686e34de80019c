/*
 * Implements those lookups against the persistence layer. executeQuery builds a query on the named
 * type and turns each non-virtual predicate into a restriction and a selected column. It then
 * evaluates virtual predicates row by row as Gosu expressions, dropping rows that fail and
 * appending extra columns to rows that pass. The predicate objects carry each row's virtual values
 * from createSymbolTable to insertVirtualQueryColumns, so those two steps must run per row in that
 * order. The other methods load beans by key, public ID or finder and wrap each in a
 * DisplayableKey.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.gosu.entity.BeanMemberPredicate;
import com.elnovio.pl.system.gosu.entity.DisplayableKey;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ActivityPattern;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.Organization;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.collections.IteratorUtils;

public class RemoteQueryServiceImpl implements RemoteQueryService {

  public List executeQuery(String typeName, BeanMemberPredicate[] predicates) {
    final IType type = TypeSystem.getByFullName(typeName);
    final Query q = new QueryImpl((IEntityType) type);

    // Retired beans are included in the results.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    // Counts every non-virtual predicate, including unconstrained ones that addRestriction leaves
    // without a restriction, because each of them still gets a selected column below.
    int iRestrictions = 0;
    for ( int i = 0; i < predicates.length; ++i ) {
      if (predicates[i].isVirtual()) {
        continue;
      }
      addRestriction( q, predicates[ i ] );
      iRestrictions++;
    }
    // Column 0 is always the bean ID, which createSymbolTable reads back as a Key to load each
    // row's bean. Example: type User with predicates Name (non-virtual) and Active (virtual)
    // selects two columns, "User.ID" and the Name path.
    final String strIdColumnName = TypeSystem.getUnqualifiedClassName(type) + ".ID";
    final QueryColumnBeanPath[] qcbp = new QueryColumnBeanPath[ iRestrictions + 1 ];
    qcbp[0] = new QueryColumnBeanPath(strIdColumnName);
    int iCol = 0;

    for( int i = 0; i < predicates.length; ++i ){
      if (predicates[i].isVirtual()) {
        continue;
      }
      ++iCol;
      // Paths of ID-valued predicates get "ID" appended so that the key column is selected.
      qcbp[iCol] = new QueryColumnBeanPath(predicates[i].getStrBeanMemberPath() + (predicates[i].isBId() ? "ID" : ""));
    }

    IQueryResult<KeyableBean, QueryRow> qp = q.select(qcbp);
    // Results are copied into a mutable list because createSymbolTable removes rows from it in
    // place.
    List results = IteratorUtils.toList(qp.iterator());

    createSymbolTable(results, type, predicates);
    return results;
  }                                   

  public DisplayableKey loadBean( String classBean, int iId){
    // Returns null when no bean exists for that type and ID.
    final KeyableBean bean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(new Key((IEntityType) TypeSystem.getByFullName(classBean), iId));
    if (bean == null) {
      return null;
    }
    return new DisplayableKey(bean);
  }

  public DisplayableKey loadWithPublicId( IEntityType classBean, String entityIdentifier ) {
    final KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(classBean, entityIdentifier);
    return  bean == null ? null : new DisplayableKey(bean);
  }

  public DisplayableKey[] getMemberGroups(int iUserId) {
    User user = (User)PLDependencies.getCommonDependencies().getEntitySource().loadBean(new Key(User.TYPE.get(), iUserId));
    Group groups[] = InternalMethods.asUserInternal(user).getMemberGroups();
    DisplayableKey[] keys = new DisplayableKey[groups.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = new DisplayableKey(groups[i]);
    }
    return keys;
  }

  public DisplayableKey getParent(int iGroupId) {
    Group group = (Group)PLDependencies.getCommonDependencies().getEntitySource().loadBean(new Key(Group.TYPE.get(), iGroupId));
    Group parent = group.getParent();
    return parent == null ? null : new DisplayableKey(parent);
  }

  public DisplayableKey[] getChildGroups(int groupId) {
     Key groupKey = new Key( Group.TYPE.get(), groupId );
     IQueryBeanResult groups = PLDependencies.getGroupFinder().findByParentId(groupKey);
     return makeDisplayableKeys( groups );
  }


  public DisplayableKey[] getUsers(int iGroupId) {
    Group group = (Group)PLDependencies.getCommonDependencies().getEntitySource().loadBean(new Key(Group.TYPE.get(), iGroupId));
    GroupUser groupUsers[] = group.getUsers();
    DisplayableKey[] ids = new DisplayableKey[groupUsers.length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = new DisplayableKey(groupUsers[i].getUser());
    }
    return ids;
  }

  public DisplayableKey getRootGroup() {

    final Group group = PLDependencies.getGroupFinder().findRootGroupForCurrentUser();
    return new DisplayableKey( group );
  }

  public DisplayableKey[]  getAllRootGroupsInOrganizations() {

    IQueryBeanResult qp = PLDependencies.getOrganizationFinder().findAllOrganizations();
    List             listRootGroups = new ArrayList();
    Iterator iter = qp.iterator();

    while ( iter.hasNext() )
    {
       Organization org = (Organization)iter.next();
       Group root = org.getRootGroup();
       // Organizations without a root group are left out.
       if ( root != null ) {
         listRootGroups.add(new DisplayableKey( root ));
       }
    }
    return (DisplayableKey[]) listRootGroups.toArray( new DisplayableKey[listRootGroups.size()]);
  }

  public DisplayableKey[] getActivityPatterns() {
    IQueryBeanResult results =  PLDependencies.getActivityPatternFinder().findAllInstances();
    List ids = new ArrayList();
    Iterator it = results.iterator();
    while (it.hasNext()) {
      ActivityPattern ap = (ActivityPattern)it.next();
      // The pattern's code is passed to DisplayableKey together with the bean.
      ids.add(new DisplayableKey(ap, ap.getCode()));
    }
    return (DisplayableKey[]) ids.toArray(new DisplayableKey[ids.size()]);
  }

  private DisplayableKey[] makeDisplayableKeys( IQueryBeanResult beans ) {
    List res = new ArrayList();
    Iterator it = beans.iterator();
    while (it.hasNext()) {
      res.add(new DisplayableKey((KeyableBean)it.next()));
    }
    return (DisplayableKey[]) res.toArray(new DisplayableKey[res.size()]);
  }
  
  /**
   * Walks a dotted member path from the query's primary table. The first token names the root type
   * and is skipped; each later token is resolved as a property on the current table's type.
   * Entity-typed properties join a new table that later tokens resolve against. Non-entity
   * properties get the predicate's string value coerced to their type and compared. Example:
   * "User.Contact.FirstName" skips User, joins on Contact, then restricts FirstName.
   */
  private void addRestriction(Query q, BeanMemberPredicate bmp) {
    if (bmp.isUnconstrained()) {
      // unconstrained predicates add no restrictions
      return;
    }
    final String strPath = bmp.getStrBeanMemberPath();
    TableObject    table = q.getPrimaryTableObject();
    String         strToken = null;

    StringTokenizer st = new StringTokenizer(strPath, ".");
    while(st.hasMoreTokens()) {
      if (strToken == null) {
        strToken = st.nextToken();
        continue;
      }
        strToken = st.nextToken();
        IQueryablePropertyInfo property = (IQueryablePropertyInfo) table.getPrimaryObjectType().getTypeInfo().getProperty(strToken);
      IType propertyType = property.getFeatureType();
      if ( CommonServices.getEntityAccess().isEntityClass( propertyType ) ) {
        table = table.join((ILinkPropertyInfo) property);
      } else {
        Object value = CommonServices.getCoercionManager().convertValue(bmp.getStrValue(), propertyType);
        if (bmp.getOp().equals(BeanMemberPredicate.Operator.CONTAINS)) {
          // A null coerced value is matched as an empty string for contains and starts-with.
          table.getRestriction().compareContains(property, value==null?"":value.toString(), true, true);
        } else if (bmp.getOp().equals(BeanMemberPredicate.Operator.STARTSWITH)) {
          table.getRestriction().compareStartsWith(property, value==null?"":value.toString(), true, true);
        } else if (bmp.isNullOp()) {
          // isNull
          table.getRestriction().compare(property, Relop.EQ_RELOP, null, false);
        } else if (bmp.isNotNullOp()) {
          // isNotNull
          table.getRestriction().compare(property, Relop.NE_RELOP, null, false);
        } else if ( bmp.isUnconstrained() ) {
          // no constraint for an unconstrained predicate
        } else {
          // Any other operator is mapped to a relational operator through its display name.
          table.getRestriction().compare(property, Relop.getRelop(bmp.getOp().getDisplayName()), value, true);
        }
      }
    }
  }

  /**
   * Runs each virtual predicate against every row. Unconstrained ones get only a placeholder text.
   * Others evaluate their expression with the row's bean bound under the type's unqualified name.
   * A false result removes the row; a true result evaluates the member path and stores that value,
   * with beans reduced to their ID, on the predicate.
   */
  private void createSymbolTable(List results, IType classBean, BeanMemberPredicate[] bmp) {

    for (int i = 0; i < results.size(); ++i) {

      QueryRow queryRow = (QueryRow)results.get(i);
      // Column 0 holds the ID selected first in executeQuery.
      Key id = (Key) queryRow.getColumn(0);
      final KeyableBean keyableBean = PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);
      boolean rowRemoved = false;

      for (int j = 0; j < bmp.length; ++j) {

        if (bmp[j].isVirtual()){

          if ( bmp[j].isUnconstrained() ) {
            bmp[j].setVirtualValue( "[Virtual columns not displayable with unconstrained query]" );
          }
          else {
            // Reset first so that a previous row's value is never left in place.
            bmp[j].setVirtualValue(null);
            final String strBean = TypeSystem.getUnqualifiedClassName(classBean);
            final String strExpression = bmp[j].makeExpression();
            final GosuExpression expression = new GosuExpression(strExpression, ScriptabilityModifiers.SCRIPTABLE_RULES);
            final SymbolSet symbolSet = new SymbolSet(strBean, classBean, keyableBean);
            Object value = expression.getValue(symbolSet.getSymbols());
            if (!CommonServices.getCoercionManager().makeBooleanFrom(value)) {
              // i is decremented after removal so the row that shifts into this index is not
              // skipped. For example, removing row 2 makes the former row 3 the next one checked,
              // at index 2.
              results.remove(i--);
              rowRemoved = true;
              // Stops evaluating further predicates for a discarded row.
              break;
            } else {
              final GosuExpression memberPathExpression = new GosuExpression(bmp[j].getStrBeanMemberPath(), ScriptabilityModifiers.SCRIPTABLE_RULES);
              value = memberPathExpression.getValue(symbolSet.getSymbols());
              if ( value instanceof KeyableBean )
              {
                value = ((KeyableBean)value).getId();
              }
              bmp[j].setVirtualValue(value);
            }
          }
        }

      }
      // rows filtered out by a virtual predicate get no virtual columns
      if (!rowRemoved) {
        // Called right after this row's predicates are evaluated, because the predicate objects
        // hold only the current row's values.
        insertVirtualQueryColumns(results, i, bmp);
      }
    }
  }

  /**
   * Appends one column per virtual predicate, named by its member path and holding the value left
   * by createSymbolTable. The row must be a QueryRowImpl.
   */
  private void insertVirtualQueryColumns(List listResults, int iRow, BeanMemberPredicate[] bmp){

    QueryRowImpl queryRow = (QueryRowImpl)listResults.get(iRow);
    for( int i = 0; i < bmp.length; ++i){
      if (bmp[i].isVirtual()){
        queryRow.addColumn(bmp[i].getStrBeanMemberPath(), bmp[i].getVirtualValue());
      }
    }
  }

}
