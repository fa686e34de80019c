package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Представление сообщения, которым обменивается fast-udp broadcaster.
 * <p/>
 * Формат сообщения:
 * <p/>
 * Для всех сообщений:
 * - 128 бит (2 x java-long) - UUID отправителя
 * - 64 бит (java-long) - номер сообщения
 * - 8 бит - чексумма (UUID отправителя + номер сообщения + соль)
 * - 8 бит - номер ретрансмита
 * - 32 бит (java-int) - количество частей, на которое разбито сообщение (если == 1, то не разбито).
 * <p/>
 * Для разбитых сообщений:
 * - 64 бит (java-long) - идентификатор исходного (неразбитого) сообщения
 * - 32 бит (java-int) - индекс данной части сообщения
 * <p/>
 * Для всех сообщений:
 * - 32 бит (java-int) - размер полезной нагрузки в сообщении
 * - m байт - сама нагрузка
 */
class FastUdpMessage {
   /**
    * Размер заголовка сообщения, попавшего в пакет целиком
    */
   public static final int SINGLE_HEADER_SIZE = 34;

   /**
    * Размер заголовка сообщения, попавшего в пакет частично
    */
   public static final int DIVIDED_HEADER_SIZE = SINGLE_HEADER_SIZE + 12; // = 46

   private final UUID _senderUuid;
   private final long _seqNo;
   private final byte _retransmitNo;
   private final long _messageId;
   private final int _totalParts, _partIdx;
   private final byte[] _payload;

   /**
    * Конструктор.
    * @param senderUuid - UUID отправителя
    * @param seqNo - номер сообщения
    * @param retransmitNo - количество ретрансмитов исходного сообщения
    * @param messageId - идентификатор исходного сообщения
    * @param totalParts - количество частей, на которое разбит оригинал
    * @param partIdx - индекс нашей части исходного сообщения
    * @param payload - полезная нагрузка
    */
   public FastUdpMessage(UUID senderUuid,
                         long seqNo,
                         byte retransmitNo,
                         long messageId,
                         int totalParts,
                         int partIdx,
                         byte[] payload) {
      _senderUuid = senderUuid;
      _seqNo = seqNo;
      _retransmitNo = retransmitNo;
      _messageId = messageId;
      _totalParts = totalParts;
      _partIdx = partIdx;
      _payload = payload;
   }

   public UUID getSenderUuid() {
      return _senderUuid;
   }

   public long getSeqNo() {
      return _seqNo;
   }

   public byte getRetransmitNo() {
      return _retransmitNo;
   }

   public long getMessageId() {
      return _messageId;
   }

   public int getTotalParts() {
      return _totalParts;
   }

   public int getPartIdx() {
      return _partIdx;
   }

   public byte[] getPayload() {
      return _payload;
   }

   public boolean isFirstTransmit() {
      return _retransmitNo == 0;
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this)
         .add("senderUuid", _senderUuid)
         .add("seqNo", _seqNo)
         .add("retransmitNo", _retransmitNo)
         .add("messageId", _messageId)
         .add("totalParts", _totalParts)
         .add("partIdx", _partIdx)
         .toString();
   }

   public FastUdpMessage withIncRetransmitId() {
      return new FastUdpMessage(_senderUuid, _seqNo, (byte) (_retransmitNo + 1), _messageId, _totalParts, _partIdx, _payload);
   }

   /**
    * Writes the 34-byte header: 8+8 UUID, 8 seqNo, 1 checksum, 1 retransmit, 4 part count, then 4
    * payload length. Only when totalParts > 1 are messageId and partIdx added (8+4), giving 46
    * bytes, so the buffer is sized for the larger case.
    */
   public byte[] toBytes(int salt) {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream(FastUdpMessage.DIVIDED_HEADER_SIZE + _payload.length);
         DataOutputStream output = new DataOutputStream(stream);
         output.writeLong(_senderUuid.getMostSignificantBits());
         output.writeLong(_senderUuid.getLeastSignificantBits());
         output.writeLong(_seqNo);
         // The checksum covers only the sender UUID, seqNo and salt, not the payload. Peers using
         // a different messageSalt will have their packets rejected on read.
         output.writeByte(calcChecksum(_senderUuid, _seqNo, salt));
         output.writeByte(_retransmitNo);
         output.writeInt(_totalParts);
         if (_totalParts > 1) {
            output.writeLong(_messageId);
            output.writeInt(_partIdx);
         }
         output.writeInt(_payload.length);
         output.write(_payload);
         return stream.toByteArray();
      }
      catch (IOException impossible) {
         // ByteArrayOutputStream does not throw IOException, so reaching this branch means a
         // broken assumption rather than an I/O failure.
         throw new AssertionError(impossible);
      }
   }

   public static FastUdpMessage fromBytes(int salt, byte[] bytes) throws IOException {
      return fromBytes(salt, bytes, 0, bytes.length);
   }

   /**
    * Reads only len bytes from offset. A packet shorter than the header ends in an EOFException
    * from the read calls, which is itself an IOException.
    */
   public static FastUdpMessage fromBytes(int salt, byte[] bytes, int offset, int len) throws IOException {
      DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes, offset, len));
      long senderMostSigBits = input.readLong();
      long senderLeastSigBits = input.readLong();
      UUID senderUuid = new UUID(senderMostSigBits, senderLeastSigBits);
      long seqNo = input.readLong();
      byte checksum = input.readByte();
      // With an 8-bit checksum, a random or foreign packet still matches about 1 time in 256, so
      // later fields must be checked as well.
      if (checksum != calcChecksum(senderUuid, seqNo, salt)) {
         throw new IOException("The message checksum is invalid");
      }

      byte retransmitNo = input.readByte();
      int totalParts = input.readInt();

      long messageId;
      int groupIdx;
      if (totalParts > 1) {
         messageId = input.readLong();
         groupIdx = input.readInt();
      }
      else {
         // A single-part message carries no messageId on the wire, so it takes seqNo as its id. A
         // round trip therefore loses any other messageId given to the constructor.
         messageId = seqNo;
         groupIdx = 0;
      }

      int payloadSize = input.readInt();
      // available() returns the bytes left in the array, so a corrupt negative or oversized length
      // is rejected before allocating. Any bytes after the payload are ignored.
      if (payloadSize < 0 || payloadSize > input.available()) {
         throw new IOException("The message payload size is invalid");
      }
      byte[] payload = new byte[payloadSize];
      input.readFully(payload);

      return new FastUdpMessage(senderUuid, seqNo, retransmitNo, messageId, totalParts, groupIdx, payload);
   }

   private static byte calcChecksum(UUID senderUuid, long seqNo, int salt) {
      // Keeps only the low 8 bits of the combined hash of salt, seqNo and UUID.
      return (byte) (Objects.hashCode(salt, seqNo, senderUuid) & 0xff);
   }
}
