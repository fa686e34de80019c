package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerFrame;

import java.util.Stack;

import org.json.JSONArray;

/**
 * A {@link CaptureTimeProfilerBackingStore} which keeps the frames of a stack in memory as a JSON
 * array, one JSON object per frame in the order they are written, with their property names and
 * values coded through a string pool.
 * <p>
 * Frames are written in pre-order (a frame, then each of its children with their subtrees, as
 * {@link gw.api.profiler.ProfilerStackAnalysis#visitChildren} visits them), and each frame records
 * its number of children, so the tree is rebuilt from the array alone.
 */
class JSONProfilerBackingStore implements CaptureTimeProfilerBackingStore
{
  private final JSONArray _jsonArray;
  private final ProfilerSerializerHelper.SerializationStringPool _stringPool;

  /**
   * An empty store, to be written to.
   */
  public JSONProfilerBackingStore()
  {
    this(new JSONArray(), new ProfilerSerializerHelper.SerializationStringPool());
  }

  /**
   * A store over frames read back, with the string pool they were coded with.
   */
  public JSONProfilerBackingStore(JSONArray jsonArray, ProfilerSerializerHelper.SerializationStringPool stringPool)
  {
    _jsonArray = jsonArray;
    _stringPool = stringPool;
  }

  @Override
  public void write(ProfilerFrame frame)
  {
    _jsonArray.put(ProfilerSerializerHelper.convertFrameToJSONObject(frame, _stringPool));
  }

  /**
   * Rebuilds the tree from the frames in pre-order: each frame after the first fills the next empty
   * child slot of the nearest frame above it that still has one. Returns null for an empty store.
   */
  @Override
  public StoredProfilerFrame retrieveEntryPointProfilerFrame()
  {
    StoredProfilerFrame entryPointFrame = null;
    Stack<StoredProfilerFrame> openFrames = new Stack<>();
    Stack<Integer> nextChildIndexes = new Stack<>();
    for (int i = 0; i < _jsonArray.length(); i++)
    {
      StoredProfilerFrame frame = ProfilerSerializerHelper.convertFromJSONObjectToFrame(_jsonArray.getJSONObject(i), _stringPool);
      if (openFrames.isEmpty())
      {
        entryPointFrame = frame;
      }
      else
      {
        int index = nextChildIndexes.pop();
        openFrames.peek().setChild(index, frame);
        if (index + 1 < openFrames.peek().getNumChildren())
        {
          nextChildIndexes.push(index + 1);
        }
        else
        {
          openFrames.pop();
        }
      }
      if (frame.getNumChildren() > 0)
      {
        openFrames.push(frame);
        nextChildIndexes.push(0);
      }
    }
    return entryPointFrame;
  }

  JSONArray getJSONArray()
  {
    return _jsonArray;
  }

  ProfilerSerializerHelper.SerializationStringPool getStringPool()
  {
    return _stringPool;
  }

  /**
   * Nothing to release: the frames are held in memory until the store itself is dropped.
   */
  @Override
  public void close()
  {
  }
}
