package com.elnovio.pl.cluster.internal.nbio;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * A ClusterNbioHandler that handles a socket channel
 */
public abstract class ClusterNbioSocketHandler extends ClusterNbioHandler<SocketChannel> {
  /**
   * The interest ops to register with when only interested in reading
   */
  private static final int READ_OPS = SelectionKey.OP_READ;

  /**
   * The interest ops to register with when interested in reading and writing
   */
  private static final int READ_WRITE_OPS = SelectionKey.OP_READ | SelectionKey.OP_WRITE;

  /**
   * The initial capacity of a message buffer; it grows as the message body arrives
   */
  private static final int INITIAL_MESSAGE_BUFFER_SIZE = 8192;

  private List<ByteBuffer> _writeBuffers = new ArrayList<>();
  private ByteBuffer[] _currentWriteBuffers;
  private int _nextBufferToWriteIdx;

  /**
   * Receives the byte and message transfer counts
   */
  private DataTransferStatisticsCallback _dataTransferStatisticsCallback = new NoopDataTransferStatisticsCallback();

  private final SocketAddress _remoteAddress;

  private ByteBuffer _buf;
  private boolean _readingLength;
  private int _messageLength;

  /**
   * Constructs a new handler with the provided values and initializes the buffer
   * @param channel The socket channel
   * @param queue The associated event queue
   */
  protected ClusterNbioSocketHandler(SocketChannel channel, ClusterNbioEventQueue queue) throws IOException {
    super(channel, queue);
    _buf = ByteBuffer.allocate(4);
    _readingLength = true;
    _remoteAddress = getChannel().getRemoteAddress();
  }

  /**
   * Set the DataTransferStatisticsCallback to use to report byte read, byte written, messages read, messages written statistics.
   * @param dataTransferStatisticsCallback the callback to use.
   */
  protected void setDataTransferStatisticsCallback(DataTransferStatisticsCallback dataTransferStatisticsCallback) {
    _dataTransferStatisticsCallback = dataTransferStatisticsCallback;
  }

  @Override
  protected void doRead() throws Exception {
    while (true) {
      final int count = getChannel().read(_buf);
      if (count < 0) {
        // Throw an EOFException so that the main handler can generate the right reason text
        throw new EOFException();
      }

      _dataTransferStatisticsCallback.bytesReceived(count);

      if (_buf.hasRemaining()) {
        return;
      }

      if (_readingLength) {
        final int messageLength = _buf.getInt(0);
        if (messageLength < 0) {
          throw new IOException("Invalid message length: " + messageLength);
        }
        _messageLength = messageLength;
        _buf = ByteBuffer.allocate(Math.min(messageLength, INITIAL_MESSAGE_BUFFER_SIZE));
        _readingLength = false;
      } else if (_buf.capacity() < _messageLength) {
        final int newCapacity = (int) Math.min((long) _buf.capacity() * 2, (long) _messageLength);
        final ByteBuffer grown = ByteBuffer.allocate(newCapacity);
        _buf.flip();
        grown.put(_buf);
        _buf = grown;
      } else {
        _dataTransferStatisticsCallback.messageReceived(1);
        handleMessage(ByteStreams.newDataInput(_buf.array()));
        _buf = ByteBuffer.allocate(4);
        _readingLength = true;
      }
    }
  }

  /**
   * Called when an entire message has been read
   * @param in The data input object that can be used to read the message
   */
  protected abstract void handleMessage(ByteArrayDataInput in) throws Exception;

  @Override
  protected int doWrite() throws Exception {
    int writtenCnt = 0;
    while (true) {
      if (_currentWriteBuffers == null) {
        if (!_writeBuffers.isEmpty()) {
          _currentWriteBuffers = _writeBuffers.toArray(new ByteBuffer[_writeBuffers.size()]);
          _nextBufferToWriteIdx = 0;
          _writeBuffers.clear();
        } else {
          // Flip the interest ops back to only read
          getKey().interestOps(READ_OPS);
          writeComplete();
          break;
        }
      }

      long count = getChannel().write(_currentWriteBuffers);
      _dataTransferStatisticsCallback.bytesSent(count);

      for (int i = _nextBufferToWriteIdx; i < _currentWriteBuffers.length; i++) {
        // This message was not completely copied to the output buffer so don't go to the next set of messages
        if (_currentWriteBuffers[i].hasRemaining()) {
          _nextBufferToWriteIdx = i;
          return writtenCnt;
        }

        writtenCnt++;
      }

      // We completely wrote out the current set of write buffers so get the next set
      _currentWriteBuffers = null;
    }

    return writtenCnt;
  }

  /**
   * Called when all the current messages have been written
   */
  protected void writeComplete() {
    // This handler, by default, does nothing
  }

  /**
   * Queues a length-prefixed message built by the given write handler. Control will be returned to the caller
   * immediately and completion of the writes will be indicated by a call to writeComplete.
   *
   * @param writeHandler The handler that writes the message body
   */
  public void write(WriteHandler writeHandler) {
    assert isEventDispatchThread();
    ByteArrayDataOutput output = ByteStreams.newDataOutput();
    output.writeInt(0);
    writeHandler.write(output);
    byte[] array = output.toByteArray();
    ByteBuffer buf = ByteBuffer.wrap(array);
    buf.putInt(0, array.length - 4);
    _writeBuffers.add(buf);

    // since we're writing, flip the interest ops so we wake up when we can write too
    SelectionKey key = getKey();
    if (key.isValid() && key.interestOps() == READ_OPS) {
      key.interestOps(READ_WRITE_OPS);
      key.selector().wakeup();
    }
  }

  /**
   * @return The number of write messages queue for this channel
   */
  protected int getQueuedWriteBuffers() {
    assert isEventDispatchThread();
    int count = _writeBuffers.size();
    if (_currentWriteBuffers != null) {
      count += (_currentWriteBuffers.length - _nextBufferToWriteIdx);
    }
    return count;
  }

  /**
   * @return the SocketAddress of the remote
   */
  protected SocketAddress getRemoteAddress() {
    return _remoteAddress;
  }

}
