/*
 * Creates, updates and discards DataChange rows found by their ExternalReference, and reads back a
 * row's status or result. Update and discard put their arguments into one-element arrays and build
 * a Procedure1 block over them. They run that block through Transaction.runWithNewBundle using a
 * BlockRunnable proxy. The block stores the row it touched in the shared row array, so the caller
 * can return that row's public ID once the transaction returns. Both blocks require the row to be
 * in OPEN status and throw IllegalArgumentException otherwise, while the two getters run their
 * query without a bundle.
 */
package gw.wsi.pl;

import entity.DataChange;

import gw.api.database.GWISimpleQueryBuilderCoreEnhancement;
import gw.api.database.GWQueryCoreEnhancement;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.Throws;
import gw.lang.Throwses;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bundle;
import gw.transaction.Transaction;

import manifold.internal.runtime.Bootstrap;

import typekey.DataChangeStatus;

public class DataChangeAPI implements IGosuClassObject {

  static {
    Bootstrap.init();
  }

  /**
   * Adapts a block to Transaction.BlockRunnable.
   */
  public static class ProxyFor__7309208005005237414 implements Transaction.BlockRunnable, IGosuClassObject {
    final IBlock _block;
    static final String $REDRUM;

    static {
      Bootstrap.init();
      $REDRUM = "gw.transaction.Transaction.BlockRunnable";
    }

    public ProxyFor__7309208005005237414(IBlock block) {
      _block = block;
    }

    @Override
    public String toString() {
      return ((Object) _block).toString();
    }

    @Override
    public void run(Bundle bundle) {
      // The transaction's bundle is passed as the block's only argument, and block_0_ and block_1_
      // cast it back to Bundle.
      Bundle[] args = new Bundle[]{bundle};
      _block.invokeWithArgs(args);
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  /**
   * Upsert block: it finds the row by external reference or creates one, then writes the Gosu text
   * and description only while the row is OPEN.
   */
  public class block_0_ extends Procedure1 {
    private final String[] ref;
    private final String[] gosu;
    private final DataChange[] row;
    private final String[] desc;

    static {
      Bootstrap.init();
    }

    public block_0_(String[] ref, String[] gosu, DataChange[] row, String[] desc) {
      this.ref = ref;
      this.gosu = gosu;
      this.row = row;
      this.desc = desc;
    }

    private IType dataChangeType() {
      return TypeSystem.getByFullName("entity.DataChange", "_default_");
    }

    public final void invoke(Object arg) {
      Bundle bundle = (Bundle) arg;
      Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(this::dataChangeType),
          TypeSystem.getByFullName("entity.DataChange", "_default_"));
      // Only the first matching row is used if several share the reference; a null result from
      // select is treated the same as no match.
      IQueryBeanResult result = GWISimpleQueryBuilderCoreEnhancement.compare(query, "ExternalReference", Relop.Equals, ref[0]).select();
      row[0] = result == null ? null : (DataChange) result.getFirstResult();
      if (row[0] == null) {
        // A new row is created in this bundle with status OPEN, so it always passes the status
        // check below.
        row[0] = new DataChange(bundle);
        row[0].setStatus(DataChangeStatus.TC_OPEN);
        row[0].setExternalReference(ref[0]);
      } else {
        // The queried row is replaced by the instance that bundle.add returns, so the edits below
        // are made on the bundle's copy.
        row[0] = bundle.add(row[0]);
      }
      DataChangeStatus status = row[0] == null ? null : row[0].getStatus();
      // Any status other than OPEN, including null, throws here, so an existing row in another
      // state is never changed.
      if (DataChangeStatus.TC_OPEN.equals(status)) {
        row[0].setGosu(gosu[0]);
        row[0].setDescription(desc[0]);
        // Result is cleared on every successful update, so a later getDataChangeResult returns
        // null until something sets it again.
        row[0].setResult(null);
      } else {
        throw new IllegalArgumentException(DisplayKey.get("Java.DataChange.WrongState", ref[0], status, DataChangeStatus.TC_OPEN));
      }
    }
  }

  /**
   * Discard block: unlike block_0_, it never creates a row, and it moves an existing OPEN row to
   * DISCARDED.
   */
  public class block_1_ extends Procedure1 {
    private final String[] ref;
    private final DataChange[] row;

    static {
      Bootstrap.init();
    }

    public block_1_(String[] ref, DataChange[] row) {
      this.ref = ref;
      this.row = row;
    }

    private IType dataChangeType() {
      return TypeSystem.getByFullName("entity.DataChange", "_default_");
    }

    public final void invoke(Object arg) {
      Bundle bundle = (Bundle) arg;
      Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(this::dataChangeType),
          TypeSystem.getByFullName("entity.DataChange", "_default_"));
      IQueryBeanResult result = GWISimpleQueryBuilderCoreEnhancement.compare(query, "ExternalReference", Relop.Equals, ref[0]).select();
      row[0] = result == null ? null : (DataChange) result.getFirstResult();
      if (row[0] == null) {
        // A missing row is an error here, reported with the NotFound message instead of
        // WrongState.
        throw new IllegalArgumentException(DisplayKey.get("Java.DataChange.NotFound", ref[0]));
      }
      row[0] = bundle.add(row[0]);
      DataChangeStatus status = row[0] == null ? null : row[0].getStatus();
      if (!DataChangeStatus.TC_OPEN.equals(status)) {
        throw new IllegalArgumentException(DisplayKey.get("Java.DataChange.WrongState", ref[0], status, DataChangeStatus.TC_OPEN));
      }
      // OPEN to DISCARDED is the only status change this block makes; after it, block_0_ rejects
      // updates for the same reference.
      row[0].setStatus(DataChangeStatus.TC_DISCARDED);
    }
  }

  /**
   * Update a data change from Gosu.  If the data change does not already exist a new one will be created in the open state.  After update
   * the data change will be in the open state.
   */
  @Throwses(@Throws(ExceptionType = IllegalArgumentException.class, ExceptionDescription = "if doing an update an the data change has already been executed or discarded"))
  public String updateDataChangeGosu(String externalRef, String descriptionText, String gosuText) {
    // Inputs are wrapped in arrays shared with the block; row starts empty and the block fills
    // row[0] inside the transaction.
    String[] ref = {externalRef};
    String[] desc = {descriptionText};
    String[] gosu = {gosuText};
    DataChange[] row = new DataChange[1];
    block_0_ updateDataChangeBlock = new block_0_(ref, gosu, row, desc);
    Transaction.runWithNewBundle(new ProxyFor__7309208005005237414(updateDataChangeBlock));
    // This line is reached only if the block did not throw, so it returns the public ID of the
    // created or updated row.
    return row[0] == null ? null : row[0].getPublicID();
  }

  /**
   * Discard a data change.  The data change must already be in the open state.
   */
  @Throwses(@Throws(ExceptionType = IllegalArgumentException.class, ExceptionDescription = "if can not find the data change.  Or the data change is no longer open"))
  public String discardDataChange(String externalRef) {
    String[] ref = {externalRef};
    DataChange[] row = new DataChange[1];
    block_1_ discardDataChangeBlock = new block_1_(ref, row);
    Transaction.runWithNewBundle(new ProxyFor__7309208005005237414(discardDataChangeBlock));
    // As in the update path, a NotFound or WrongState exception from the block propagates out of
    // runWithNewBundle before this return.
    return row[0] == null ? null : row[0].getPublicID();
  }

  /**
   * Supplies the DataChange type lazily to the query that getDataChangeStatus builds.
   */
  private IType dataChangeType() {
    return TypeSystem.getByFullName("entity.DataChange", "_default_");
  }

  /**
   * Method to get the status of a DataChange
   */
  @Throwses(@Throws(ExceptionType = IllegalArgumentException.class, ExceptionDescription = "if can not find the data change"))
  public DataChangeStatus getDataChangeStatus(String ref) {
    // This lookup runs outside any transaction and only reads, so the row is never added to a
    // bundle.
    Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(this::dataChangeType),
        TypeSystem.getByFullName("entity.DataChange", "_default_"));
    IQueryBeanResult result = GWISimpleQueryBuilderCoreEnhancement.compare(query, "ExternalReference", Relop.Equals, ref).select();
    DataChange row = result == null ? null : (DataChange) result.getFirstResult();
    if (row == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.DataChange.NotFound", ref));
    }
    return row.getStatus();
  }

  /**
   * Same type lookup as dataChangeType, used by getDataChangeResult's query.
   */
  private IType dataChangeType2() {
    return TypeSystem.getByFullName("entity.DataChange", "_default_");
  }

  /**
   * Method to get the result of a DataChange
   */
  @Throwses(@Throws(ExceptionType = IllegalArgumentException.class, ExceptionDescription = "if can not find the data change"))
  public String getDataChangeResult(String ref) {
    Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(this::dataChangeType2),
        TypeSystem.getByFullName("entity.DataChange", "_default_"));
    IQueryBeanResult result = GWISimpleQueryBuilderCoreEnhancement.compare(query, "ExternalReference", Relop.Equals, ref).select();
    DataChange row = result == null ? null : (DataChange) result.getFirstResult();
    if (row == null) {
      throw new IllegalArgumentException(DisplayKey.get("Java.DataChange.NotFound", ref));
    }
    // The result may be null, for example right after updateDataChangeGosu has cleared it.
    return row.getResult();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
