package com.elnovio.pl.system.lease;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import typekey.FailoverState;

/**
 * Builder for {@link LeaseInfo} instances.
 *
 */
public final class LeaseInfoBuilder extends LeaseInfoBaseBuilder<LeaseInfoBuilder> {

  /**
   * The failover state must be set before build; the retry time may stay null.
   */
  private FailoverState _failoverState;
  private Long _retryFailover;

  /**
   * Get a new initialized builder.
   *
   * @return a new builder instance.
   */
  public static LeaseInfoBuilder create() {
    return new LeaseInfoBuilder();
  }

  /**
   * Private constructor.
   */
  private LeaseInfoBuilder() {
    super();
  }

  /**
   * @return a new {@link LeaseInfo} instance based on the builder's properties.
   */
  public LeaseInfo build() {
    // Throws NullPointerException if id, created or failover state was never set.
    return new LeaseInfoImpl( this );
  }

  /**
   * Sets the failover state of this lease.
   *
   * @param failoverState the lease's failover state.
   * @return this builder.
   */
  public LeaseInfoBuilder failoverState( final FailoverState failoverState ) {
    _failoverState = failoverState;
    return this;
  }

  /**
   * Sets the lease's retry failover timestamp in milliseconds since the epoch.
   *
   * @param retryFailover the timestamp to retry failover.
   * @return this builder.
   */
  public LeaseInfoBuilder retryFailover( final Long retryFailover ) {
    _retryFailover = retryFailover;
    return this;
  }

  /**
   * The implementation of {@link LeaseInfo}.
   */
  private static class LeaseInfoImpl extends LeaseInfoBaseImpl implements LeaseInfo {

    private final FailoverState _failoverState;
    private final Long _retryFailover;

    /**
     * Constructor.
     *
     * @param builder the builder containing the instance's properties.
     */
    public LeaseInfoImpl( final LeaseInfoBuilder builder ) {
      super( builder );

      // Required, because the component factory calls equals on it without a null check.
      _failoverState = Preconditions.checkNotNull( builder._failoverState, "failoverState cannot be null" );
      _retryFailover = builder._retryFailover;
    }

    @Override
    public FailoverState getFailoverState() {
      return _failoverState;
    }

    @Override
    public Long getRetryFailover() {
      return _retryFailover;
    }

    @Override
    public String toString() {
      return super.createToStringHelper()
          .add( "failoverState", _failoverState )
          .add( "retryFailover", _retryFailover )
          .toString();
    }

    @Override
    public boolean equals( Object o ) {
      if ( !super.equals( o ) ) {
        return false;
      }

      // This cast cannot fail, because the base equals already matched the exact class.
      final LeaseInfoImpl leaseInfo = (LeaseInfoImpl) o;

      return Objects.equal( _failoverState, leaseInfo._failoverState )
          && Objects.equal( _retryFailover, leaseInfo._retryFailover );
    }

    @Override
    public int hashCode() {
      return Objects.hashCode( super.hashCode(), _failoverState, _retryFailover );
    }

  }

}
