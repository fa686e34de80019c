/*
 * Rewrites one localized column's effective-dated localization rows so that each branch, owner and
 * language ends with a single timeline under one fixed id. afterUpgrade reads rows ordered by
 * branch, owner, language and fixed id, turns each into a Version, and feeds it to
 * NormalizeEntityFunction, which buffers rows until that key changes. Each buffered group is split
 * into runs by fixed id. Earlier runs are trimmed or deleted where they overlap the run starting
 * latest, and take its fixed id. Gaps are then filled with inserted null slices, every change
 * being written straight to the database.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.database.AsynchronousDBReader;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;

import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections.Closure;

/**
 * Normalizes the effective-dated localization rows of a localized column: rows for the same branch, owner and language
 * are trimmed so they do not overlap, given the fixed id of the latest group, and gaps are filled with null slices.
 */
public class NormalizeEffDatedLocalizationEntitiesVersionTrigger extends AbstractVersionTrigger {
  /**
   * The localized column being normalized; all table and column names here come from the component
   * type of its localization array.
   */
  private final IColumnPropInfoInternal _column;

  public NormalizeEffDatedLocalizationEntitiesVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                                             IColumnPropInfoInternal column) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
    // Applies only to the platform data model, not to non-platform ones.
    setApplicableToPlatform(true);
    setApplicableToNonPlatform(false);
    _column = column;
  }

  @Override
  public boolean executeAsAStep(Upgrader upgrader) {
    return true;
  }

  /**
   * finish must follow read: execute only processes a group when a row with a different key
   * arrives, so without finish the last group would be left untouched.
   */
  @Override
  public void afterUpgrade(Upgrader upgrader) {
    super.afterUpgrade(upgrader);
    NormalizeEntityFunction normalizer = new NormalizeEntityFunction();
    new AsynchronousDBReader(findLocalizedEntityIdsSql(), convertToLocalizedEntityIdProcessor(), normalizer).read(getDatabase());
    normalizer.finish();
  }

  /**
   * Holds the rows of the current branch/owner/language key between calls, so one instance serves
   * one read. It relies on the query returning each key's rows contiguously; a key that reappeared
   * later would be handled as a separate group.
   */
  private class NormalizeEntityFunction implements Closure {
    private final ArrayList<Version> _queuedVersions = Lists.newArrayList();

    @Override
    public void execute(Object o) {
      Version version = (Version)o;
      // A row with a different key closes the buffered group, which is processed before the new
      // row is buffered.
      if (!_queuedVersions.isEmpty() && !_queuedVersions.get(0).matches(version)) {
        processMatchingVersions();
        _queuedVersions.clear();
      }
      _queuedVersions.add(version);
    }

    public void finish() {
      if (!_queuedVersions.isEmpty()) {
        processMatchingVersions();
        _queuedVersions.clear();
      }
    }

    /**
     * Example: run A (fixed id 5: Jan 1 to Mar 1, then Mar 1 open) and run B (fixed id 7: Feb 1
     * open). B starts latest, so fixedId is 7 and the cutoff is Feb 1. Walking A backwards, the
     * Mar 1 slice starts after Feb 1 and is deleted. The Jan 1 slice overlaps and is cut to end
     * Feb 1, then gets fixed id 7.
     */
    private void processMatchingVersions() {
      List<List<Version>> versionLists = partitionVersionLists();
      Collections.sort(versionLists, ORDER_BY_EARLIEST_EFFECTIVE_DATE);
      // With nulls sorting first, the last run is the one whose first slice starts latest; it is
      // never modified and supplies the fixed id.
      List<Version> latestVersionList = versionLists.get(versionLists.size() - 1);
      int fixedId = latestVersionList.get(0).getFixedId();
      Date previousEffectiveDate = latestVersionList.get(0).getEffectiveDate();
      // Starts just before the last run and walks earlier runs from latest to earliest, so each
      // run is clipped against the start of the run after it, as already clipped.
      for (ListIterator<List<Version>> i = versionLists.listIterator(versionLists.size() - 1); i.hasPrevious();) {
        List<Version> versionList = i.previous();
        // Visits a run's slices latest first and removes deleted ones through the iterator,
        // keeping the list in step with the table; every slice in the run is compared with the
        // same cutoff.
        for (ListIterator<Version> j = versionList.listIterator(versionList.size()); j.hasPrevious();) {
          boolean deleted = false;
          Version version = j.previous();
          // A slice overlaps the following run when it is open-ended, when the cutoff is null, or
          // when it expires after the cutoff; otherwise it keeps its dates.
          if (version.getExpirationDate() == null || previousEffectiveDate == null || version.getExpirationDate().compareTo(previousEffectiveDate) > 0) {
            // An overlapping slice starting after the cutoff, or any overlapping slice when the
            // cutoff is null, has no time left and is deleted. One starting at or before it, or
            // with a null start, is cut to end there; a slice starting exactly at the cutoff ends
            // up with equal dates.
            if (previousEffectiveDate == null || (version.getEffectiveDate() != null && version.getEffectiveDate().compareTo(previousEffectiveDate) > 0)) {
              version.delete();
              j.remove();
              deleted = true;
            } else {
              version.setExpirationDate(previousEffectiveDate);
            }
          }
          // Deleted rows are skipped, since their row no longer exists to update.
          if (!deleted) {
            version.setFixedId(fixedId);
          }
        }
        // The next earlier run is clipped against this run's earliest surviving start; if the
        // whole run was deleted, the old cutoff carries over.
        if (!versionList.isEmpty()) {
          previousEffectiveDate = versionList.get(0).getEffectiveDate();
        }
      }

      // fill gaps between slices, and after the last one, with null slices
      Version previousVersion = null;
      // Visits surviving slices run by run, each run in start order and the runs by their earliest
      // start.
      for (Version version : Iterables.concat(versionLists)) {
        if (previousVersion != null) {
          // For example, Jan 1 to Feb 1 followed by a slice starting Mar 1 gets a null slice from
          // Feb 1 to Mar 1, carrying the earlier slice's ids.
          if (version.getEffectiveDate().compareTo(previousVersion.getExpirationDate()) > 0) {
            previousVersion.createNullGap(previousVersion.getExpirationDate(), version.getEffectiveDate());
          }
        }
        previousVersion = version;
      }
      assert previousVersion != null : "Expected at least one version";
      // An open-ended last slice already covers all later time; a bounded one gets a null slice
      // from its expiration with no end.
      if (previousVersion.getExpirationDate() != null) {
        previousVersion.createNullGap(previousVersion.getExpirationDate(), null);
      }
    }

    /**
     * Splits the buffered group into runs of equal fixed id. Because rows arrive ordered by fixed
     * id, each change of id starts a new run and no run is empty. Each run is then sorted by
     * effective date, as the run ordering asserts.
     */
    private List<List<Version>> partitionVersionLists() {
      assert !_queuedVersions.isEmpty();
      ArrayList<List<Version>> result = Lists.newArrayList();
      ArrayList<Version> currentVersionList = Lists.newArrayList();
      result.add(currentVersionList);
      Version previousVersion = null;
      for (Version version : _queuedVersions) {
        if (previousVersion != null) {
          assert previousVersion.matches(version) : previousVersion + ", " + version;
          if (previousVersion.getFixedId() != version.getFixedId()) {
            currentVersionList = Lists.newArrayList();
            result.add(currentVersionList);
          }
        }
        currentVersionList.add(version);
        previousVersion = version;
      }
      for (List<Version> versionList : result) {
        Collections.sort(versionList, ORDER_BY_EFFECTIVE_DATE);
      }
      return result;
    }
  }

  /**
   * Column positions 1 to 8 must match the SELECT order built in findLocalizedEntityIdsSql; a
   * SQLException is rethrown wrapped in DBException.
   */
  private AsynchronousDBReader.ResultSetProcessor convertToLocalizedEntityIdProcessor() {
    return new AsynchronousDBReader.ResultSetProcessor(){

      @Override
      public Object processResultSet(ResultSet resultSet) {
        final Integer id;
        final Integer branchId;
        final Integer ownerId;
        final Integer languageId;
        final Integer fixedId;
        final Timestamp effectiveDate;
        final Timestamp expirationDate;
        final Integer basedOnId;
        try {
          id = (Integer)getDBSupport().getObject(resultSet, 1, GWJdbcType.INTEGER);
          branchId = (Integer)getDBSupport().getObject(resultSet, 2, GWJdbcType.INTEGER);
          ownerId = (Integer)getDBSupport().getObject(resultSet, 3, GWJdbcType.INTEGER);
          languageId = (Integer)getDBSupport().getObject(resultSet, 4, GWJdbcType.INTEGER);
          fixedId = (Integer)getDBSupport().getObject(resultSet, 5, GWJdbcType.INTEGER);
          effectiveDate = (Timestamp)getDBSupport().getObject(resultSet, 6, GWJdbcType.TIMESTAMP);
          expirationDate = (Timestamp)getDBSupport().getObject(resultSet, 7, GWJdbcType.TIMESTAMP);
          basedOnId = (Integer)getDBSupport().getObject(resultSet, 8, GWJdbcType.INTEGER);
        } catch (SQLException e) {
          throw new DBException(e);
        }
        return new Version(id, branchId, ownerId, languageId, fixedId, effectiveDate, expirationDate, basedOnId);
      }
    };
  }

  /**
   * The WHERE clause drops slices whose effective and expiration dates are equal, but keeps rows
   * with a null date on either side. NormalizeEntityFunction depends on the ORDER BY: each key's
   * rows are contiguous, and within a key so are its fixed ids.
   */
  private String findLocalizedEntityIdsSql() {
    IEntityType l10nType = getL10NEntity();

    String l10nTable = getTableName(l10nType);
    String id = EffDated.ID_DYNPROP.get(l10nType).getColumnName();
    String branchId = EffDated.BRANCHID_DYNPROP.get(l10nType).getColumnName();
    String owner = ((IEntityPropertyInfo)l10nType.getTypeInfo().getProperty("Owner")).getColumnName();
    String language = ((IEntityPropertyInfo)l10nType.getTypeInfo().getProperty("Language")).getColumnName();
    String fixedId = EffDated.FIXEDID_DYNPROP.get(l10nType).getColumnName();
    String effectiveDate = EffDated.EFFECTIVEDATE_DYNPROP.get(l10nType).getColumnName();
    String expirationDate = EffDated.EXPIRATIONDATE_DYNPROP.get(l10nType).getColumnName();
    String basedOnId = EffDated.BASEDONID_DYNPROP.get(l10nType).getColumnName();

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ").append(id).append(", ")
              .append(branchId).append(", ")
              .append(owner).append(", ")
              .append(language).append(", ")
              .append(fixedId).append(", ")
              .append(effectiveDate).append(", ")
              .append(expirationDate).append(", ")
              .append(basedOnId).append(" ");
    sql.append("FROM ").append(l10nTable).append(" ");
    sql.append("WHERE ").append(effectiveDate).append(" IS NULL OR ")
              .append(expirationDate).append(" IS NULL OR ")
              .append(effectiveDate).append(" <> ").append(expirationDate).append(" ");
    sql.append("ORDER BY ").append(branchId).append(", ")
              .append(owner).append(", ")
              .append(language).append(", ")
              .append(fixedId);
    return sql.toString();
  }

  @Override
  public String getDescription() {
    return "Normalizes the entity instances for localized columns";
  }

  /**
   * The component type of the column's localization array; its table holds the rows being
   * normalized.
   */
  private IEntityTypeInternal getL10NEntity() {
    return (IEntityTypeInternal)_column.getLocalizationArray().getComponentEntityType();
  }

  /**
   * One localization row in memory. Its setters and delete run the SQL first and change fields
   * only afterwards, so a failing statement leaves the fields unchanged. Branch, owner and
   * language never change and form the key that matches compares.
   */
  private class Version {
    private final int _id;
    private final int _branchId;
    private final int _ownerId;
    private final int _languageId;
    private int _fixedId;
    private Date _effectiveDate;
    private Date _expirationDate;
    private Integer _basedOnId;

    /**
     * A null id, branch, owner, language or fixed id fails with a NullPointerException; the dates
     * and basedOnId may be null. Timestamps are stored as plain Date values.
     */
    Version(Integer id, Integer branchId, Integer ownerId, Integer languageId, Integer fixedId, Timestamp effectiveDate, Timestamp expirationDate,
                   Integer basedOnId) {
      _id = Preconditions.checkNotNull(id);
      _branchId = Preconditions.checkNotNull(branchId);
      _ownerId = Preconditions.checkNotNull(ownerId);
      _languageId = Preconditions.checkNotNull(languageId);
      _fixedId = Preconditions.checkNotNull(fixedId);
      _effectiveDate = effectiveDate == null ? null : new Date(effectiveDate.getTime());
      _expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
      _basedOnId = basedOnId;
    }

    /**
     * Fixed id is not compared, so rows of different runs in one group still match.
     */
    public boolean matches(Version other) {
      return _branchId == other.getBranchId() &&
              _ownerId == other.getOwnerId() &&
              _languageId == other.getLanguageId();
    }

    public Date getEffectiveDate() {
      return _effectiveDate;
    }

    public Date getExpirationDate() {
      return _expirationDate;
    }

    /**
     * Also sets the change type column to the id of the window type key, so the row is marked as
     * changed by this trigger.
     */
    public void setExpirationDate(Date value) {
      IEntityType l10nType = getL10NEntity();
      String l10nTable = getTableName(l10nType);
      String changeType = EffDated.CHANGETYPE_DYNPROP.get(l10nType).getColumnName();
      String id = EffDated.ID_DYNPROP.get(l10nType).getColumnName();
      String expirationDate = EffDated.EXPIRATIONDATE_DYNPROP.get(l10nType).getColumnName();
      int window = getDatabase().getTypeKeyIDResolver().getTypeKeyID(EffDatedChangeType.TC_WINDOW.get());

      StringBuilder sql = new StringBuilder();
      sql.append("UPDATE ").append(l10nTable).append(" ");
      sql.append("SET ").append(expirationDate).append(" = ").append(formatDate(value)).append(", ")
                                .append(changeType).append(" = ").append(formatInteger(window)).append(" ");
      sql.append("WHERE ").append(id).append(" = ").append(formatInteger(_id));
      getDatabase().update(sql.toString());
      _expirationDate = value;
    }

    public int getFixedId() {
      return _fixedId;
    }

    public void setFixedId(int value) {
      IEntityType l10nType = getL10NEntity();
      String l10nTable = getTableName(l10nType);
      String id = EffDated.ID_DYNPROP.get(l10nType).getColumnName();
      String fixedId = EffDated.FIXEDID_DYNPROP.get(l10nType).getColumnName();

      StringBuilder sql = new StringBuilder();
      sql.append("UPDATE ").append(l10nTable).append(" ");
      sql.append("SET ").append(fixedId).append(" = ").append(formatInteger(value)).append(" ");
      sql.append("WHERE ").append(id).append(" = ").append(formatInteger(_id));
      getDatabase().update(sql.toString());
      _fixedId = value;
    }

    public void delete() {
      IEntityType l10nType = getL10NEntity();
      String l10nTable = getTableName(l10nType);
      String id = EffDated.ID_DYNPROP.get(l10nType).getColumnName();

      StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM ").append(l10nTable).append(" ");
      sql.append("WHERE ").append(id).append(" = ").append(formatInteger(_id));
      getDatabase().update(sql.toString());
    }

    /**
     * Inserts a row from effectiveDate to expirationDate, where a null expiration means
     * open-ended. It copies this row's branch, owner, language, fixed id and based-on id, with a
     * slice change type. It takes a fresh key, a public id of the configured prefix plus that key,
     * the current clock time and the system user. No value is given for the localized text, which
     * makes it a null slice.
     */
    public void createNullGap(Date effectiveDate, Date expirationDate) {
      IEntityTypeInternal l10nType = getL10NEntity();

      HashMap<IEntityPropertyInfo, Object> values = Maps.newHashMap();

      Key newId = DatabaseDependencies.getKeyGenerator().getNextID(l10nType);
      String publicIDPrefix = ServerDependencies.getSystemConfiguration().getParameterValue(PLConfigParameters.PublicIDPrefix);
      Date createTime = PLDependencies.getSystemClock().getDateTime();
      Key createUserId = VersionTriggerUtil.getSystemUserId();
      values.put(EffDated.ID_DYNPROP.get(l10nType), newId);
      values.put(EffDated.PUBLICID_DYNPROP.get(l10nType), publicIDPrefix + ":" + newId.getValue());
      values.put(EffDated.BEANVERSION_DYNPROP.get(l10nType), 0);
      values.put(EffDated.CREATETIME_DYNPROP.get(l10nType), createTime);
      values.put(EffDated.UPDATETIME_DYNPROP.get(l10nType), createTime);
      values.put(EffDated.CREATEUSER_DYNPROP.get(l10nType), createUserId);
      values.put(EffDated.UPDATEUSER_DYNPROP.get(l10nType), createUserId);
      values.put(EffDated.BASEDONID_DYNPROP.get(l10nType), toKey(l10nType, _basedOnId));
      values.put(EffDated.BRANCHID_DYNPROP.get(l10nType), toKey(l10nType.getEffDatedBranchType(), _branchId));
      values.put(EffDated.FIXEDID_DYNPROP.get(l10nType), toKey(l10nType, _fixedId));
      values.put(EffDated.EFFECTIVEDATE_DYNPROP.get(l10nType), effectiveDate);
      values.put(EffDated.EXPIRATIONDATE_DYNPROP.get(l10nType), expirationDate);
      values.put(EffDated.CHANGETYPE_DYNPROP.get(l10nType), EffDatedChangeType.TC_SLICE.get());
      values.put((IEntityPropertyInfo) l10nType.getTypeInfo().getProperty("Owner"), toKey(_column.getOwnersType(), _ownerId));
      values.put((IEntityPropertyInfo) l10nType.getTypeInfo().getProperty("Language"), getDatabase().getTypeKeyIDResolver().getTypeKeyByID(LanguageType.TYPE.get(), _languageId));

      DatabaseDependencies.getDatabaseEntityWriter().insert(values, l10nType);
    }

    public int getBranchId() {
      return _branchId;
    }

    public int getOwnerId() {
      return _ownerId;
    }

    public int getLanguageId() {
      return _languageId;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this).add("id", _id)
                .add("branchId", _branchId)
                .add("ownerId", _ownerId)
                .add("language", _languageId)
                .add("fixedId", _fixedId)
                .add("effectiveDate", _effectiveDate)
                .add("expirationDate", _expirationDate)
                .add("basedOnId", _basedOnId)
                .toString();
    }

    /**
     * A null date is passed on as a null timestamp.
     */
    private String formatDate(Date d) { return getDBSupport().getSQLStringValue(d == null ? null : new Timestamp(d.getTime()), GWJdbcType.TIMESTAMP); }

    private String formatInteger(Integer i) {
      return getDBSupport().getSQLStringValue(i, GWJdbcType.INTEGER);
    }

    /**
     * Null stays null, so a row with no based-on id yields a gap slice without one.
     */
    private Key toKey(IEntityType entity, Integer i) { return i == null ? null : new Key(entity, i); }
  }

  /**
   * Orders runs by the start of their first slice, null first; each run must be non-empty and
   * already sorted by effective date.
   */
  private static final Ordering<List<Version>> ORDER_BY_EARLIEST_EFFECTIVE_DATE = Ordering.natural().<Date>nullsFirst().onResultOf(new Function<List<Version>, Date>() {
    @Override
    public Date apply(List<Version> input) {
      assert ORDER_BY_EFFECTIVE_DATE.isOrdered(input) : "Expected input to be ordered by effective date. Got: " + input;
      return input.get(0).getEffectiveDate();
    }
  });

  /**
   * Orders slices by effective date, with a null date before any other.
   */
  private static final Ordering<Version> ORDER_BY_EFFECTIVE_DATE = Ordering.natural().nullsFirst().onResultOf(new Function<Version, Comparable>() {
    @Override
    public Date apply(Version input) {
      return input.getEffectiveDate();
    }
  });
}
