/*
 * Adapts a piece of unsaved work held on another cluster member to the same interface used for
 * local work. Key, title, timestamp and group data are read straight from the wrapped remote
 * record, with empty group strings turned into empty Optionals. It is never active and cannot be
 * discarded. Both navigation calls go through the multi-cluster session tracker, with the flag set
 * only when going to the group. Equality and hashing use only the remote global key.
 */
package com.elnovio.pl.web.navigation.unsavedwork;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.web.multicluster.IRemoteUnsavedWork;

import java.util.Objects;
import java.util.Optional;

public class RemoteUnsavedWorkLocation
  implements UnsavedWorkLocation
{
  private final IRemoteUnsavedWork _work;

  public RemoteUnsavedWorkLocation( IRemoteUnsavedWork work )
  {
    // Rejects null here, so every later call can dereference the remote work freely.
    _work = Preconditions.checkNotNull( work, "Remote work must not be null" );
  }

  @Override
  public String getKey()
  {
    return _work.getGlobalKey();
  }

  @Override
  public String getTitle()
  {
    return _work.getTitle();
  }

  @Override
  public long getTimeStamp()
  {
    return _work.getTimeStamp();
  }

  @Override
  public final boolean isActive()
  {
    return false;
  }

  @Override
  public Optional<String> getGroupKey()
  {
    return Optional.ofNullable( Strings.emptyToNull( _work.getGlobalGroupKey() ) );
  }

  @Override
  public Optional<String> getGroupTitle()
  {
    return Optional.ofNullable( Strings.emptyToNull( _work.getGroupTitle() ) );
  }

  @Override
  public void discard()
  {
    throw new UnsupportedOperationException( "Cannot discard remote unsaved work" );
  }

  @Override
  public boolean isDiscardable()
  {
    return false;
  }

  @Override
  public void go()
  {
    PLDependencies.getMultiClusterSessionTracker().goToRemoteWork( _work, false );
  }

  @Override
  public void goToGroup()
  {
    PLDependencies.getMultiClusterSessionTracker().goToRemoteWork( _work, true );
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;
    RemoteUnsavedWorkLocation that = (RemoteUnsavedWorkLocation)o;
    // Two wrappers of different remote records are equal whenever their global keys match, so a
    // HashSet keeps only one of them.
    return Objects.equals( _work.getGlobalKey(), that._work.getGlobalKey() );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( _work.getGlobalKey() );
  }
}
