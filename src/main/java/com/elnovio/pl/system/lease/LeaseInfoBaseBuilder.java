/*
 * Holds the lease fields shared by builder subclasses and by the value classes they build. Setters
 * store values and return the subclass type, so chained calls keep the concrete builder's own
 * methods. The nested base value class reads the builder's fields once in its constructor and
 * keeps them as final fields. Only the lease id and the creation value are required there. Every
 * other field may stay null.
 */
package com.elnovio.pl.system.lease;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * T is the concrete builder type. Each subclass is expected to name itself here so the setters
 * return that type.
 */
abstract class LeaseInfoBaseBuilder<T extends LeaseInfoBaseBuilder> {

  private LeaseId _leaseId;

  private String _owner;

  private Long _created;

  private Long _acquired;

  private Long _expired;

  private Long _expireRequested;

  private Long _transferRequested;

  private String _transferTarget;

  protected LeaseInfoBaseBuilder() {
  }

  /**
   * Passing null is accepted here; the check happens only when a value object is constructed from
   * this builder.
   */
  public T id(LeaseId leaseId) {
    this._leaseId = leaseId;

    return getThis();
  }

  public T owner(String owner) {
    this._owner = owner;

    return getThis();
  }

  public T created(Long creationDate) {
    this._created = creationDate;

    return getThis();
  }

  public T acquired(Long acquisitionDate) {
    this._acquired = acquisitionDate;

    return getThis();
  }

  public T expired(Long expirationDate) {
    this._expired = expirationDate;

    return getThis();
  }

  public T expireRequested(Long expireRequested) {
    this._expireRequested = expireRequested;

    return getThis();
  }

  public T transferRequested(Long transferRequested) {
    this._transferRequested = transferRequested;

    return getThis();
  }

  public T transferTarget(String transferTarget) {
    this._transferTarget = transferTarget;

    return getThis();
  }

  /**
   * The unchecked cast is valid only if the subclass declared itself as T. Otherwise a
   * ClassCastException appears where the caller uses the returned value.
   */
  private T getThis() {
    return (T) this;
  }

  /**
   * Subclasses pass their builder to the protected constructor and may add their own fields on top
   * of the ones kept here.
   */
  protected static abstract class LeaseInfoBaseImpl implements LeaseInfoBase {

    private final LeaseId _leaseId;

    private final String _owner;

    private final Long _created;

    private final Long _acquired;

    private final Long _expired;

    private final Long _expireRequested;

    private final Long _transferRequested;

    private final String _transferTarget;

    /**
     * Copying at construction fixes the values, so later setter calls on the same builder do not
     * change an object already built. For example, a builder with an id but no created value
     * throws "creation date cannot be null" here.
     */
    protected LeaseInfoBaseImpl(LeaseInfoBaseBuilder<?> builder) {
      this._leaseId = Preconditions.checkNotNull(builder._leaseId, "leaseId cannot be null");
      this._created = Preconditions.checkNotNull(builder._created, "creation date cannot be null");
      // Owner, acquired, expired, the two request values and the transfer target are optional and
      // are stored as given, null included.
      this._owner = builder._owner;
      this._acquired = builder._acquired;
      this._expired = builder._expired;
      this._expireRequested = builder._expireRequested;
      this._transferRequested = builder._transferRequested;
      this._transferTarget = builder._transferTarget;
    }

    @Override
    public LeaseId getId() {
      return _leaseId;
    }

    @Override
    public String getOwner() {
      return _owner;
    }

    @Override
    public Long getCreated() {
      return _created;
    }

    @Override
    public Long getAcquired() {
      return _acquired;
    }

    @Override
    public Long getExpired() {
      return _expired;
    }

    @Override
    public Long getExpireRequested() {
      return _expireRequested;
    }

    @Override
    public Long getTransferRequested() {
      return _transferRequested;
    }

    @Override
    public String getTransferTarget() {
      return _transferTarget;
    }

    /**
     * Null fields are left out of the text. Subclasses can call this and append their own fields
     * before calling toString on the helper.
     */
    protected MoreObjects.ToStringHelper createToStringHelper() {
      return MoreObjects.toStringHelper(this)
        .omitNullValues()
        .add("leaseId", this._leaseId)
        .add("owner", this._owner)
        .add("created", this._created)
        .add("acquired", this._acquired)
        .add("expired", this._expired)
        .add("expireRequested", this._expireRequested)
        .add("transferRequested", this._transferRequested)
        .add("transferTarget", this._transferTarget);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // The exact-class check keeps instances of different subclasses unequal even when all fields
      // shown here match. Fields a subclass adds are not compared here.
      if (o == null || getClass() != o.getClass()) return false;
      LeaseInfoBaseImpl leaseInfo = (LeaseInfoBaseImpl) o;
      return Objects.equal(this._leaseId, leaseInfo._leaseId) &&
             Objects.equal(this._owner, leaseInfo._owner) &&
             Objects.equal(this._created, leaseInfo._created) &&
             Objects.equal(this._acquired, leaseInfo._acquired) &&
             Objects.equal(this._expired, leaseInfo._expired) &&
             Objects.equal(this._expireRequested, leaseInfo._expireRequested) &&
             Objects.equal(this._transferRequested, leaseInfo._transferRequested) &&
             Objects.equal(this._transferTarget, leaseInfo._transferTarget);
    }

    @Override
    public int hashCode() {
      // Uses the same eight fields as equals, so equal objects get equal hash codes.
      return Objects.hashCode(_leaseId, _owner, _created, _acquired, _expired, _expireRequested, _transferRequested, _transferTarget);
    }
  }
}
