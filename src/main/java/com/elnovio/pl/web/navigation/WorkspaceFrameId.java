package com.elnovio.pl.web.navigation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The frame id of one worksheet. Ids are minted in sequence, so worksheets sort in the order they
 * were opened.
 */
public class WorkspaceFrameId extends FrameId implements Comparable<WorkspaceFrameId> {

  private static final AtomicInteger NEXT_ID = new AtomicInteger();

  private final int _id;

  private WorkspaceFrameId(FrameType type, int id) {
    super(type, type.name().toLowerCase() + id);
    _id = id;
  }

  public static WorkspaceFrameId mintNewFrameId(FrameType type) {
    return new WorkspaceFrameId(type, NEXT_ID.incrementAndGet());
  }

  @Override
  public int compareTo(WorkspaceFrameId other) {
    return Integer.compare(_id, other._id);
  }
}
