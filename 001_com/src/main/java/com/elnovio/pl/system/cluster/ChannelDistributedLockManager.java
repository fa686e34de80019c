/*
 * Provides cluster-wide named locks. Each server keeps a local status per lock name, and servers
 * settle who owns a lock by broadcasting the name over the cluster channel. A server trying for a
 * lock first marks it as being acquired, then broadcasts the request. It owns the lock only if
 * every other member answers FALSE and the membership did not change in the meantime. The same
 * object answers other servers through handle, giving way to a requester whose address compares
 * lower or equal when both contend. A second broadcast asks which member holds a lock. init
 * installs the manager, and start must run before remote requests reach it. With clustering
 * disabled, tryToObtainLock and hasLock return true without messaging, and getLockHolderAddress
 * throws.
 */
package com.elnovio.pl.system.cluster;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.ClassUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class ChannelDistributedLockManager extends LoggerCategory implements DistributedLockManager, ClusterMessageHandler {
  private ClusterChannelGetter _channelGetter;
  /**
   * Maps a lock name to this server's LockStatus. It is read and written only through the
   * synchronized getLockStatus and setLockStatus. A name with no entry reads as DOESNT_HAVE_LOCK.
   */
  private HashMap _lockMap = new HashMap();

  /**
   * Installs a manager backed by ClusterChannelGetterImpl as the server-wide lock manager; start
   * is still needed before it answers remote requests.
   */
  public static void init() {
    ServerDependencies.setDistributedLockManager(new ChannelDistributedLockManager(new ClusterChannelGetterImpl()));
  }

  ChannelDistributedLockManager(ClusterChannelGetter channelGetter) {
    super(PLLoggerCategory.SERVER_CLUSTER, ClassUtil.getNameNoPackage(ChannelDistributedLockManager.class));
    _channelGetter = channelGetter;

  }

  /**
   * Plain String messages are lock acquisition requests and LockHolderRequest messages are holder
   * queries; both types are routed to handle.
   */
  public void start() throws Exception {
    if (isClusteringEnabled()) {
      _channelGetter.getClusterChannel().registerMessageHandler(
          String.class, this);
      _channelGetter.getClusterChannel().registerMessageHandler(
          LockHolderRequest.class, this);
    }
  }

  public void stop() throws Exception {
    if (isClusteringEnabled()) {
      _channelGetter.getClusterChannel().unregisterMessageHandler(this);
    }
  }

  public boolean tryToObtainLock(DistributedLock lock) {
    if (!isClusteringEnabled()) {
      return true;
    }

    // have we already obtained the lock before ?
    if (hasLock(lock)) {
      return true;
    }

    // Marking the name as being acquired before broadcasting lets handleLockAcquisitionRequest
    // recognise a contest with another server, instead of simply answering FALSE.
    setLockStatus(lock.getName(), LockStatus.TRYING_TO_ACQUIRE_LOCK);

    final int NUM_ATTEMPTS_TO_STABILIZE_VIEW = 100;
    // Each pass snapshots the membership, broadcasts the request, then re-reads the membership.
    // Only a membership change leads to another pass; every other outcome returns inside the loop.
    for (int numAttempts = 0; numAttempts < NUM_ATTEMPTS_TO_STABILIZE_VIEW; numAttempts++) {
      // get members currently in channel
      List<Address> viewMembers;
      synchronized (this) {
        // A null result is treated as failure to reach the channel. It ends the attempt with the
        // lock marked as not held.
        viewMembers = (List<Address>)
            ClusterChannelUtil.runChannelOperation(new GetMembersOperation(), 10, 200);

        if (viewMembers == null) {
          getLogger().error("Unabled to connect to the channel in order to acquire lock " + lock.getName());
          setLockStatus(lock.getName(), LockStatus.DOESNT_HAVE_LOCK);
          return false;
        }

        if (getLogger().isDebugEnabled()) {
          getLogger().debug("Trying to obtain lock " + lock + ": view currently has " + viewMembers.size() + " members");
        }

        // if there is only 1 member, then that member must be us... therefore we must own the lock
        if (viewMembers.size() == 1) {
          setLockStatus(lock.getName(), LockStatus.HAS_LOCK);
          return true;
        }
      }

      // broadcast the lock request to the other members of the channel
      RspList responses = (RspList)
          ClusterChannelUtil.runChannelOperation(new CastLockOperation(lock.getName()), 10, 200);

      if (responses == null) {
        getLogger().error("Unable to connect to the channel in order to acquire lock " + lock.getName());
        setLockStatus(lock.getName(), LockStatus.DOESNT_HAVE_LOCK);
        return false;
      }

      // The monitor is held around the status and view checks but not during the broadcast above.
      // This lets incoming requests from other contenders, which read and write status under the
      // same monitor, be answered while this server waits for replies.
      synchronized (this) {
        // if the status of the lock has changed while we were waiting for responses,
        // then another server with precedence is trying to obtain the lock, which means we gave it up

        LockStatus status = getLockStatus(lock.getName());
        if (status.equals(LockStatus.DOESNT_HAVE_LOCK)) {
          return false;
        }

        // verify that the view hasn't changed since we sent out the lock request
        // if it has changed, then we need to retry
        List<Address> newMembers = (List<Address>)
            ClusterChannelUtil.runChannelOperation(new GetMembersOperation(), 10, 200);

        if (newMembers == null) {
          PLLoggerCategory.SERVER_CLUSTER.error("Unable to connect to the channel in order to aquire lock " + lock.getName());
          setLockStatus(lock.getName(), LockStatus.DOESNT_HAVE_LOCK);
          return false;
        }


        if (viewHasSameMembers(viewMembers, newMembers)) {
          // this is the normal case ... iterate through the responses, and if they all
          // came back NO, that means that we obtained the lock
          Iterator<Rsp> it = responses.values().iterator();
          while (it.hasNext()) {
            Rsp response = it.next();
            Boolean bool = (Boolean) response.getValue();
            // Only an explicit FALSE counts as consent, so a null value refuses the lock just as
            // TRUE does; every responder must send FALSE for this server to win.
            if (!Boolean.FALSE.equals(bool)) {
              // a TRUE response means the other server holds or keeps contending for the lock, so we don't have it
              PLLoggerCategory.SERVER_CLUSTER.debug("Lock " + lock.getName() + " currently is held by " + response.getSender());
              setLockStatus(lock.getName(), LockStatus.DOESNT_HAVE_LOCK);
              return false;
            }
          }
          setLockStatus(lock.getName(), LockStatus.HAS_LOCK);
          return true;
        } else {
          PLLoggerCategory.SERVER_CLUSTER.debug("Retrying, since the view changed in the middle");
          continue;
        }
      }
    }

    // if we got here, then the view is unstable ... should never happen
    Assert.check("View didn't stabilize after " + NUM_ATTEMPTS_TO_STABILIZE_VIEW + " attempts to acquire the lock " + lock.getName());

    // Reached only when every pass saw the membership change between the two snapshots.
    return false;
  }

  /**
   * Reads only the local status, so it reflects this server's last recorded outcome and sends no
   * message.
   */
  public boolean hasLock(DistributedLock lock) {
    if (!isClusteringEnabled()) {
      return true;
    }

    return getLockStatus(lock.getName()).equals(LockStatus.HAS_LOCK);
  }

  /**
   * Only the local status changes and nothing is broadcast; other servers learn of the release
   * when they next ask and get FALSE.
   */
  public void releaseLock(DistributedLock lock) {
    if (!isClusteringEnabled()) {
      return;
    }

    setLockStatus(lock.getName(), LockStatus.DOESNT_HAVE_LOCK);
  }

  /**
   * Returns this server's own address when it holds the lock. Otherwise it broadcasts a
   * LockHolderRequest and returns the address in the first reply. It returns null when no member
   * claims the lock or the channel can't be reached.
   */
  public Address getLockHolderAddress(DistributedLock lock) {
    if (!isClusteringEnabled()) {
      throw new UnsupportedOperationException("Can't get the lockholder address when clustering has been disabled");
    }

    // if we hold the lock ourselves, then return our own address, rather than looking for another server
    if (hasLock(lock)) {
      return _channelGetter.getClusterChannel().getLocalAddress();
    } else {
      LockHolderResponse response = locateLockHolder(lock);
      if (response != null) {
        return response.getServerAddress();
      }
      return null;
    }
  }

  /**
   * Any message that isn't a LockHolderRequest is cast to a lock name, matching the String
   * registration in start.
   */
  public Object handle(Object object, Address source) {
    if (object instanceof LockHolderRequest) {
      return handleLockHolderMessage(object, source);
    } else {
      return handleLockAcquisitionRequest(object, source);
    }
  }

  /**
   * Replies null unless this server holds the named lock, so locateLockHolder can pass over
   * non-holders.
   */
  private Object handleLockHolderMessage(Object object, Address source) {
    LockHolderRequest request = (LockHolderRequest) object;

    if (getLockStatus(request.getLockName()).equals(LockStatus.HAS_LOCK)) {
      return new LockHolderResponse(_channelGetter.getClusterChannel().getLocalAddress());
    }
    return null;
  }

  /**
   * FALSE lets the requester proceed and TRUE blocks it.
   */
  private Object handleLockAcquisitionRequest(Object object, Address source) {
    String lockName = (String) object;

    LockStatus status = getLockStatus(lockName);

    if (status.equals(LockStatus.DOESNT_HAVE_LOCK)) {
      return Boolean.FALSE;
    } else if (status.equals(LockStatus.HAS_LOCK)) {
      return Boolean.TRUE;
    } else if (status.equals(LockStatus.TRYING_TO_ACQUIRE_LOCK)) {
      // both servers are contending: if the requesting server's address is higher than ours,
      // we keep contending and refuse its request; otherwise we give the lock up
      if (source.compareTo(_channelGetter.getClusterChannel().getLocalAddress()) > 0) {
        return Boolean.TRUE;
      } else {
        setLockStatus(lockName, LockStatus.DOESNT_HAVE_LOCK);
        return Boolean.FALSE;
      }
    } else {
      Assert.check("Should never happen: unknown lock status");
      return null;
    }

  }

  /**
   * The first non-null reply is taken as the holder, and later replies are not examined.
   */
  private LockHolderResponse locateLockHolder(DistributedLock lock) {
    RspList responses = (RspList)
        ClusterChannelUtil.runChannelOperation(new LockHolderLocatorOperation(lock), 10, 200);

    if (responses == null) {
      return null;
    }

    Iterator<Rsp> it = responses.values().iterator();
    while (it.hasNext()) {
      Rsp response = it.next();
      Object value = response.getValue();
      if (value != null) {
        return (LockHolderResponse) value;
      }
    }
    return null;
  }

  /**
   * The size check is a quick exit. The set comparison then ignores order, so [A, B] and [B, A]
   * count as the same view.
   */
  private boolean viewHasSameMembers(List<Address> oldMembers, List<Address> newMembers) {
    if (oldMembers.size() != newMembers.size()) {
      return false;
    }

    Set oldSet = new HashSet<Address>(oldMembers);
    Set newSet = new HashSet<Address>(newMembers);

    return oldSet.equals(newSet);
  }

  private boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  synchronized void setLockStatus(String lockName, LockStatus status) {
    _lockMap.put(lockName, status);
  }

  /**
   * An unknown name defaults to DOESNT_HAVE_LOCK, so a server that never tried for a lock answers
   * FALSE to requests for it.
   */
  private synchronized LockStatus getLockStatus(String lockName) {
    LockStatus status = (LockStatus) _lockMap.get(lockName);
    if (status == null) {
      return LockStatus.DOESNT_HAVE_LOCK;
    } else {
      return status;
    }
  }

  /**
   * Wraps one channel call as a ChannelOperation for ClusterChannelUtil.runChannelOperation.
   */
  private class GetMembersOperation implements ChannelOperation {
    public Object run() throws ChannelClosedException, ChannelNotConnectedException {
      return _channelGetter.getClusterChannel().getCurrentMemberList();
    }
  }

  /**
   * The lock name is sent as a bare String, which is the type start registered for acquisition
   * requests.
   */
  private class CastLockOperation implements ChannelOperation {
    private String _lockName;

    public CastLockOperation(String lockName) {
      _lockName = lockName;
    }

    public Object run() throws ChannelClosedException,
        ChannelNotConnectedException {
      return _channelGetter.getClusterChannel().castMessage(_lockName);
    }
  }

  private class LockHolderLocatorOperation implements ChannelOperation {
    private LockHolderRequest _request;

    public LockHolderLocatorOperation(DistributedLock lock) {
      _request = new LockHolderRequest(lock.getName());
    }

    public Object run() throws ChannelClosedException, ChannelNotConnectedException {
      return _channelGetter.getClusterChannel().castMessage(_request);
    }
  }

  /**
   * The private constructor limits statuses to these three instances, so equals, inherited from
   * Object, compares them by identity.
   */
  static class LockStatus {
    static final LockStatus DOESNT_HAVE_LOCK = new LockStatus();
    static final LockStatus HAS_LOCK = new LockStatus();
    static final LockStatus TRYING_TO_ACQUIRE_LOCK = new LockStatus();

    private LockStatus() {
    }
  }

  /**
   * Serializable so it can travel over the channel; start registers its class for holder queries.
   */
  private static class LockHolderRequest implements Serializable {
    private String _lockName;

    public LockHolderRequest(String lockName) {
      _lockName = lockName;
    }

    public String getLockName() {
      return _lockName;
    }
  }

  /**
   * Returned by the holder to the querying server; its address is what getLockHolderAddress hands
   * back.
   */
  private static class LockHolderResponse implements Serializable {
    private Address _serverAddress;

    public LockHolderResponse(Address serverAddress) {
      _serverAddress = serverAddress;
    }

    public Address getServerAddress() {
      return _serverAddress;
    }

    public String toString() {
      return "LockHolderResponse: " + _serverAddress;
    }
  }
}
