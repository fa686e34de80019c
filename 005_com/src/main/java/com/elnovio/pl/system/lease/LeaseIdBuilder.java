package com.elnovio.pl.system.lease;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Builder for {@link LeaseId} instances.
 *
 */
public final class LeaseIdBuilder {

  protected Object _leaseId;
  protected String _name;

  /**
   * Get a new initialized builder.
   *
   * @return a new builder instance.
   */
  public static LeaseIdBuilder create() {
    return new LeaseIdBuilder();
  }

  /**
   * Private constructor.
   */
  private LeaseIdBuilder() {}

  /**
   * @return a new {@link LeaseId} instance based on the builder's properties.
   */
  public LeaseId build() {
    // Fails with NullPointerException when id or name was not set. The builder can be reused, and
    // each call makes a new instance.
    return new LeaseIdImpl( _leaseId, _name );
  }

  /**
   * Set the lease id.
   *
   * @param leaseId the lease id.
   * @return this builder.
   */
  public LeaseIdBuilder id( final Object leaseId ) {
    _leaseId = leaseId;
    return this;
  }

  /**
   * Set the lease name.
   *
   * @param name the lease name.
   * @return this builder.
   */
  public LeaseIdBuilder name( final String name ) {
    _name = name;
    return this;
  }

  /**
   * The implementation of {@link LeaseId}.
   */
  private static class LeaseIdImpl implements LeaseId {

    private final Object _leaseId;
    private final String _name;

    /**
     * Constructor.
     *
     * @param leaseId the lease id, cannot be null.
     * @param name    the lease name, cannot be null.
     */
    public LeaseIdImpl( final Object leaseId, final String name ) {
      // Both parts are required, so equals and hashCode below never see null fields.
      Preconditions.checkNotNull( leaseId, "lease id cannot be null" );
      Preconditions.checkNotNull( name, "lease name cannot be null" );

      _leaseId = leaseId;
      _name = name;
    }

    @Override
    public Object getId() {
      return _leaseId;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String toString() {
      return Objects.toStringHelper( this ).add( "_leaseId", _leaseId ).add( "_name", _name ).toString();
    }

    @Override
    public boolean equals( Object o ) {
      if ( this == o ) {
        return true;
      }
      // Requires an exact class match, so only LeaseIdImpl instances can be equal to one another.
      if ( o == null || getClass() != o.getClass() ) {
        return false;
      }

      final LeaseIdImpl leaseId = (LeaseIdImpl) o;

      return Objects.equal( _leaseId, leaseId._leaseId ) && Objects.equal( _name, leaseId._name );
    }

    @Override
    public int hashCode() {
      return Objects.hashCode( _leaseId, _name );
    }

  }

}
