/*
 * Decides whether a message id belongs to a given node, so each PreprocessorNode keeps only its
 * share of a destination's messages. The strategy is fixed once in the constructor, from the
 * gw.messaging.shard.strategy system property or else CONSISTENT, and shard routes every call to
 * it. The digit table is built whatever the strategy, but only TABLE reads it.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.hash.Hashing;

import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class Sharder {

  private static Logger log = LoggerCategory.MESSAGING_PREPROCESSOR_NODE;

  public static enum ShardStrategy {
    TABLE,
    CONSISTENT,
    MOD
  }

  private final ShardStrategy _strategy;
  private final List<List<Integer>> _table;

  public Sharder(int nodes) {
    _strategy = getStrategy(nodes);
    _table = initShardTable(nodes);
    log.debug("Using sharding strategy: " + _strategy);
  }

  /**
   * Returns null, so the default applies, when the property is unset, empty or names no strategy;
   * matching ignores case, so "mod" selects MOD.
   */
  private ShardStrategy syspropOverride() {
    try {
      Object strategy = System.getProperty("gw.messaging.shard.strategy");
      if (strategy == null) { return null; }
      String strStr = String.class.cast(strategy);
      if (Strings.isNullOrEmpty(strStr)) { return null; }
      return ShardStrategy.valueOf(strStr.toUpperCase());
    }
    catch (Exception e) {
      return null;
    }
  }

  private ShardStrategy getStrategy(int nodes) {
    ShardStrategy sysOverride = syspropOverride();
    if (sysOverride != null) {
      // The table holds at most nine node lists, so TABLE with more than nine nodes would leave
      // some node ids without an entry; MOD is used instead.
      if ((sysOverride == ShardStrategy.TABLE) && (nodes > 9)) { return ShardStrategy.MOD; } // fallback
      return sysOverride;
    } else {
      return ShardStrategy.CONSISTENT;
    }
  }

  private List<List<Integer>> initShardTable(int nodes) {
    int _nodes = (nodes < 9) ?  nodes : 9;

    List<ImmutableList.Builder<Integer>> table = new ArrayList<ImmutableList.Builder<Integer>>();
    for ( int i=0; i < _nodes ; i++) {
      ImmutableList.Builder<Integer> nodeid = ImmutableList.builder();
      table.add(nodeid);
    }

    // Deals digits 0 to 9 round-robin over the lists; with 3 nodes, node 0 gets 0,3,6,9, node 1
    // gets 1,4,7 and node 2 gets 2,5,8.
    Iterator<ImmutableList.Builder<Integer>> iterator = Iterators.cycle(table);
    for ( int i=0; i < 10 ; i++ ) {
      iterator.next().add(i);
    }

    ImmutableList.Builder<List<Integer>> imTable = ImmutableList.builder();
    for ( ImmutableList.Builder<Integer> nodeList : table ) {
      imTable.add(nodeList.build());
    }

    return imTable.build();
  }

  public boolean shard( long msgId, int nodeId, int nodes ) {
    switch (_strategy) {
      case MOD: return shard_mod(msgId, nodeId, nodes);
      case CONSISTENT: return shard_consistent(msgId, nodeId, nodes);
      case TABLE: return shard_table(msgId, nodeId, nodes);
      default: return shard_mod(msgId, nodeId, nodes);
    }
  }

  public boolean shard_table( long msgId, int nodeId, int nodes ) {
    // Java's remainder keeps the sign, so -13 gives -3, shifted here to 7.
    int ones = (int) (msgId % 10);
    if (ones < 0) { ones += 10; }
    return _table.get(nodeId).contains(ones);
  }

  private boolean shard_consistent( long msgId, int nodeId, int nodes ) {
    return Hashing.consistentHash(msgId, nodes) == nodeId;
  }

  private boolean shard_mod( long msgId, int nodeId, int nodes ) {
    return (msgId % Integer.toUnsignedLong(nodes)) == Integer.toUnsignedLong(nodeId);
  }

}
