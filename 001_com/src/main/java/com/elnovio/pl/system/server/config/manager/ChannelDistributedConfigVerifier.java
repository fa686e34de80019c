package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.cluster.ChannelOperation;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterChannelUtil;
import com.elnovio.pl.system.cluster.ClusterMessageHandler;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelNotConnectedException;

/**
 * Compares configuration file hashes with another cluster member. Each server both asks, through
 * checkConfiguration, and answers, through handle.
 */
public class ChannelDistributedConfigVerifier implements DistributedConfigVerifier, ClusterMessageHandler {
  private HashMap _fileHashes;
  private ClusterChannel _channel;
  private String _appRoot;
  
  private String[] _dirs;
  private String[] _excludedDirs;
  private String[] _excludedFiles;

  /**
   * Constructor
   * @param channel The channel to use for messages
   */
  public ChannelDistributedConfigVerifier(ClusterChannel channel, String appRoot)
      throws ChannelException {
    this(channel, appRoot, ConfigurationHashUtil.STANDARD_DIRS, ConfigurationHashUtil.STANDARD_EXCLUDED_DIRS, ConfigurationHashUtil.STANDARD_EXCLUDED_FILES);
  }

  /**
   * Constructor
   * @param channel The channel to use for messages
   */
  ChannelDistributedConfigVerifier(ClusterChannel channel, String appRoot,
                                   String[] dirs, String[] excludedDirs, String[] excludedFiles)
      throws ChannelException {
    _appRoot = appRoot;
    _dirs = dirs;
    _excludedDirs = excludedDirs;
    _excludedFiles = excludedFiles;

    // Hashes are computed before the handler is registered, so an incoming request never finds
    // _fileHashes unset.
    recalculateChecksums();

    _channel = channel;
    // Requests arrive as the sender's HashMap of file name to hash, which is the same type this
    // class sends.
    _channel.registerMessageHandler(HashMap.class, this);
  }

  public ConfigVerificationResults checkConfiguration() {
    // See if there are any other servers...

    final Address localAddress = _channel.getLocalAddress();
    // null means the member list could not be read. Startup then continues instead of failing.
    Vector members = (Vector) ClusterChannelUtil.runChannelOperation(new GetMembersOperation(),
        20, 200);
    // If we can't connect to the channel, we don't abort the startup process
    if (members == null) {
      PLLoggerCategory.SERVER_CLUSTER.warn("Couldn't connect to the channel to compare " +
        "configuration information; continuing with startup");
    }

    // A single member is this server alone, so there is nothing to compare against.
    if (members == null || members.size() == 1) {
      // No servers other than this one - we're all set
      ConfigVerificationResults results = new ConfigVerificationResults(null);
      results.allMatched = true;
      return results;
    } else { // Ask some other server to compare configurations
      // Members are tried in order. The first one that answers decides the result, and the rest
      // are not asked.
      for (int i = 0; i < members.size(); i++) {
        Address verifier = (Address) members.get(i);
        if (verifier.equals(localAddress)) {
         // Don't ask ourself!
          continue;
        }
        Object response = _channel.sendMessageWithReply(_fileHashes, verifier);
        // A null reply, sent when the verifier's comparison failed, is not a NoResponse, so it is
        // returned to the caller as null.
        if (!(response instanceof ClusterChannel.NoResponse)) {
          return (ConfigVerificationResults) response;
        }
      }
      // No other server answered, so we give up and treat the configuration as matching
      ConfigVerificationResults results = new ConfigVerificationResults(null);
      results.allMatched = true;
      return results;
    }
  }

  /**
   * Call this to release resources
   */
  public void close() {
    // Only removes the handler; it does not close the channel.
    _channel.unregisterMessageHandler(this);
  }

  public void recalculateChecksums() {
    PLLoggerCategory.SERVER_CLUSTER.debug("Calculating file checksums");
    // Replaces the map wholesale, so requests sent after this carry the new hashes.
    _fileHashes = ConfigurationHashUtil.computeFileHashesAsMap(PLLoggerCategory.SERVER_CLUSTER,
        _appRoot, _dirs, _excludedDirs, _excludedFiles);
  }

  /**
   * This is a message sent from another server asking us to compare config information.
   * It will send back a ConfigVerificationResults object, indicating either that we find
   * everything to be OK, or else is if there are discrepancies (without trying to explain
   * which server is the good one or bad one - that's up to the framework using this mechanism
   * to decide).
   * @param payload - the sender's map of file names to hashes
   * @param from - ignored
   * @return the ConfigVerificationResults, or null if the comparison failed
   */
  public Object handle(Object payload, Address from) {
    try {  // Be very careful about throwing exceptions...
      // theirMap is consumed. Each matched key is removed, so the second pass sees only files the
      // sender has and this server lacks.
      HashMap theirMap = (HashMap) payload;
      ConfigVerificationResults results = new ConfigVerificationResults(_channel.getLocalAddress());
      results.allMatched = true;
      Iterator it = _fileHashes.keySet().iterator();
      while (it.hasNext()) {
        String fileName = (String) it.next();
        byte[] myHash = (byte[]) _fileHashes.get(fileName);
        byte[] theirHash = (byte[]) theirMap.get(fileName);
        // A file the sender lacks has no hash in its map and counts as a mismatch.
        if (theirHash == null || !Arrays.equals(myHash, theirHash)) {
          ConfigVerificationResults.FileMismatchInfo mismatch =
            new ConfigVerificationResults.FileMismatchInfo(fileName, theirHash, myHash);
          results.inconsistentFiles.add(mismatch);
          results.allMatched = false;
        }
        theirMap.remove(fileName); // So we can see leftovers...
      }
      // Anything left in their map is extra stuff we never had.  Record it with no hash of
      // our own so it is easily identifiable.
      it = theirMap.keySet().iterator();
      while (it.hasNext()) {
        String fileName = (String) it.next();
        byte[] theirHash = (byte[]) theirMap.get(fileName);
        ConfigVerificationResults.FileMismatchInfo mismatch =
          new ConfigVerificationResults.FileMismatchInfo(fileName, theirHash, null);
        results.inconsistentFiles.add(mismatch);
        results.allMatched = false;
      }
      return results;
    } catch (Throwable t) {
      // Any failure, including a payload that is not a map of byte arrays, becomes a null reply
      // instead of an exception escaping the handler.
      return null;
    }
  }

  private class GetMembersOperation implements ChannelOperation {
    public Object run() throws ChannelClosedException, ChannelNotConnectedException {
      return _channel.getCurrentMembers();
    }
  }

}
