package com.elnovio.pl.system.lease;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import typekey.LeaseTerminationReason;

/**
 * Builder for {@link LeaseHistoryInfo} instances.
 *
 */
public final class LeaseHistoryInfoBuilder extends LeaseInfoBaseBuilder<LeaseHistoryInfoBuilder> {

  /**
   * Boxed so an unset value can be detected; build fails while this or terminationReason is still
   * null.
   */
  private Long _terminated;
  private LeaseTerminationReason _terminationReason;
  private String _terminationMessage;
  private LeaseId _replacementId;

  /**
   * Get a new initialized builder.
   *
   * @return a new builder instance.
   */
  public static LeaseHistoryInfoBuilder create() {
    return new LeaseHistoryInfoBuilder();
  }

  /**
   * Private constructor.
   */
  private LeaseHistoryInfoBuilder() {
    super();
  }

  /**
   * @return a new {@link LeaseHistoryInfo} instance based on the builder's properties.
   */
  public LeaseHistoryInfo build() {
    // Throws NullPointerException if id, created, terminated or terminationReason was never set.
    // Each call builds a new instance from the current builder values.
    return new LeaseHistoryInfoImpl( this );
  }

  /**
   * Sets the lease's terminated timestamp in milliseconds since the epoch.
   *
   * @param terminated the terminated timestamp.
   * @return this builder.
   */
  public LeaseHistoryInfoBuilder terminated( final Long terminated ) {
    _terminated = terminated;
    return this;
  }


  /**
   * Sets the lease's termination reason.
   *
   * @param terminationReason the reason the lease was terminated.
   * @return this builder.
   */
  public LeaseHistoryInfoBuilder terminationReason( final LeaseTerminationReason terminationReason ) {
    _terminationReason = terminationReason;
    return this;
  }

  /**
   * Sets the lease's termination message.
   *
   * @param terminationMessage the message for the lease's termination reason.
   * @return this builder.
   */
  public LeaseHistoryInfoBuilder terminationMessage( final String terminationMessage ) {
    _terminationMessage = terminationMessage;
    return this;
  }

  /**
   * Sets the lease id for this lease's replacement, if there is one.
   *
   * @param replacementId the id of the replacement.
   * @return this builder.
   */
  public LeaseHistoryInfoBuilder replacementId( final LeaseId replacementId ) {
    _replacementId = replacementId;
    return this;
  }

  /**
   * The implementation of {@link LeaseHistoryInfo}.
   */
  private static class LeaseHistoryInfoImpl extends LeaseInfoBaseImpl implements LeaseHistoryInfo {

    private final long _terminated;
    private final LeaseTerminationReason _terminationReason;
    private final String _terminationMessage;
    private final LeaseId _replacementId;

    /**
     * Constructor.
     *
     * @param builder the builder containing the instance's properties.
     */
    public LeaseHistoryInfoImpl( final LeaseHistoryInfoBuilder builder ) {
      super( builder );

      // Termination time and reason are required; the message and the replacement id may be null.
      _terminated = Preconditions.checkNotNull( builder._terminated, "terminated cannot be null" );
      _terminationReason = Preconditions.checkNotNull( builder._terminationReason, "terminationReason cannot be null" );
      _terminationMessage = builder._terminationMessage;
      _replacementId = builder._replacementId;
    }

    @Override
    public long getTerminated() {
      return _terminated;
    }

    @Override
    public LeaseTerminationReason getTerminationReason() {
      return _terminationReason;
    }

    @Override
    public String getTerminationMessage() {
      return _terminationMessage;
    }

    @Override
    public LeaseId getReplacementId() {
      return _replacementId;
    }

    @Override
    public String toString() {
      // The base helper omits null values, so a null message or replacement id is left out of the
      // text.
      return super.createToStringHelper()
          .add( "terminated", _terminated )
          .add( "terminationReason", _terminationReason )
          .add( "terminationMessage", _terminationMessage )
          .add( "replacementId", _replacementId )
          .toString();
    }

    @Override
    public boolean equals( Object o ) {
      // The base equals already requires the same concrete class, so the cast below cannot fail.
      if ( !super.equals( o ) ) {
        return false;
      }

      final LeaseHistoryInfoImpl leaseInfo = (LeaseHistoryInfoImpl) o;

      return _terminated == leaseInfo._terminated
          && Objects.equal( _terminationReason, leaseInfo._terminationReason )
          && Objects.equal( _terminationMessage, leaseInfo._terminationMessage )
          && Objects.equal( _replacementId, leaseInfo._replacementId );
    }

    @Override
    public int hashCode() {
      // Folds in the base hash so that equal objects, which also match on base fields, hash alike.
      return Objects.hashCode( super.hashCode(), _terminated, _terminationReason, _terminationMessage, _replacementId );
    }

  }
}
