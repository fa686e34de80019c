package com.elnovio.pl.system.lease;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Abstract builder base class for {@link LeaseInfoBase} instances.
 *
 */
abstract class LeaseInfoBaseBuilder<T extends LeaseInfoBaseBuilder> {

  /**
   * Fields stay null until set; only id and created are required when an instance is built.
   */
  private LeaseId _leaseId;
  private String _owner;
  private Long _created;
  private Long _acquired;
  private Long _expired;
  private Long _expireRequested;
  private Long _transferRequested;
  private String _transferTarget;

  /**
   * Protected constructor to be used by concrete class.
   */
  protected LeaseInfoBaseBuilder() {
    super();
  }

  /**
   * Set the lease id.
   *
   * @param leaseId the id of the lease, cannot be null.
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T id( final LeaseId leaseId ) {
    // Null is accepted here; the check happens only when the instance is built.
    _leaseId = leaseId;
    return getThis();
  }

  /**
   * Set the name of the lease's owner.
   *
   * @param owner the name of the lease's owner/acquirer.
   *
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T owner( final String owner ) {
    _owner = owner;
    return getThis();
  }

  /**
   * Set the lease created timestamp in milliseconds since the epoch.
   *
   * @param created the created timestamp, cannot be null.
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T created( final Long created ) {
    _created = created;
    return getThis();
  }

  /**
   * Sets the lease acquired timestamp in milliseconds since the epoch.
   *
   * @param acquired the acquired timestamp.
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T acquired( final Long acquired ) {
    _acquired = acquired;
    return getThis();
  }

  /**
   * Sets the lease expired timestamp in milliseconds since the epoch.
   *
   * @param expired the expired timestamp.
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T expired( final Long expired ) {
    _expired = expired;
    return getThis();
  }

  /**
   * Sets the lease expire requested timestamp in milliseconds since the epoch.
   *
   * @param expireRequested the expire requested timestamp.
   *
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T expireRequested( final Long expireRequested ) {
    _expireRequested = expireRequested;
    return getThis();
  }

  /**
   * Sets the lease transfer requested timestamp in milliseconds since the epoch.
   *
   * @param transferRequested the transfer requested timestamp.
   *
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T transferRequested( final Long transferRequested ) {
    _transferRequested = transferRequested;
    return getThis();
  }

  /**
   * Sets the lease transfer target's name.
   *
   * @param transferTarget the name of the target for transferring the lease.
   *
   * @return this builder.
   */
  @SuppressWarnings("unchecked")
  public T transferTarget( final String transferTarget ) {
    _transferTarget = transferTarget;
    return getThis();
  }

  /**
   * Trick to allow method chaining in the parent class.
   *
   * @return this builder object.
   */
  @SuppressWarnings("unchecked")
  private T getThis() {
    // Unchecked cast. T must be the concrete builder's own type, as in LeaseInfoBuilder extends
    // LeaseInfoBaseBuilder<LeaseInfoBuilder>, or chaining fails with ClassCastException at the
    // call site.
    return (T) this;
  }

  /**
   * The base implementation of {@link LeaseInfoBase}.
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
     * Constructor.
     *
     * @param builder the builder containing the instance's properties.
     */
    protected LeaseInfoBaseImpl( final LeaseInfoBaseBuilder<?> builder ) {
      // Id and creation time are required, and a missing one throws NullPointerException; every
      // other field may be null.
      _leaseId = Preconditions.checkNotNull( builder._leaseId, "leaseId cannot be null" );
      _created = Preconditions.checkNotNull( builder._created, "creation date cannot be null" );
      _owner = builder._owner;
      _acquired = builder._acquired;
      _expired = builder._expired;
      _expireRequested = builder._expireRequested;
      _transferRequested = builder._transferRequested;
      _transferTarget = builder._transferTarget;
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

    protected Objects.ToStringHelper createToStringHelper() {
      // Null fields are left out of the text. Subclasses append their own fields to this helper
      // before calling toString.
      return Objects.toStringHelper( this )
          .omitNullValues()
          .add( "leaseId", _leaseId )
          .add( "owner", _owner )
          .add( "created", _created )
          .add( "acquired", _acquired )
          .add( "expired", _expired )
          .add( "expireRequested", _expireRequested )
          .add( "transferRequested", _transferRequested )
          .add( "transferTarget", _transferTarget );
    }

    @Override
    public boolean equals( Object o ) {
      if ( this == o ) {
        return true;
      }
      // An exact class match keeps equals symmetric across subclasses; subclass equals depend on
      // it before they cast.
      if ( o == null || getClass() != o.getClass() ) {
        return false;
      }

      final LeaseInfoBaseImpl leaseInfo = (LeaseInfoBaseImpl) o;

      return Objects.equal( _leaseId, leaseInfo._leaseId )
          && Objects.equal( _owner, leaseInfo._owner )
          && Objects.equal( _created, leaseInfo._created )
          && Objects.equal( _acquired, leaseInfo._acquired )
          && Objects.equal( _expired, leaseInfo._expired )
          && Objects.equal( _expireRequested, leaseInfo._expireRequested )
          && Objects.equal( _transferRequested, leaseInfo._transferRequested )
          && Objects.equal( _transferTarget, leaseInfo._transferTarget );
    }

    @Override
    public int hashCode() {
      // Uses the same fields as equals, so equal instances hash alike.
      return Objects.hashCode(
          _leaseId, _owner, _created, _acquired, _expired, _expireRequested, _transferRequested, _transferTarget
      );
    }

  }

}
