/*
 * Reads one message from a socket's input stream in the framing style named by the string mode in
 * TCPReadConf, and closes sockets with or without reporting errors. The dynamic mode reads an
 * optional fixed-size intro, then a length header that is either fixed-width and padded or ended
 * by separator bytes, parses that header as decimal text, and reads exactly the body it announces.
 * It returns the intro, header and body joined, so callers see the whole frame. Apart from the
 * logger, no state is kept between calls.
 */
package com.lorneno.tci.util;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.HeadModel;
import com.lorneno.tci.def.TCPReadConf;
import com.lorneno.tci.log.TCILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketUtil {
  private static final TCILogger logger = TCILogger.getLogger(SocketUtil.class);

  /**
   * 空
   */
  public static final byte[] NULL_BYTES = new byte[0];

  private SocketUtil() {
  }

  /**
   * 关闭Socket,该方法可以在Socket为null的时候不会抛出异常
   * @param socket
   * @throws IOException
   */
  public static void closeSocket(Socket socket) throws IOException {
    if (socket != null) {
      socket.close();
    }
  }

  /**
   * 安全关闭,忽略所有的异常
   * @param socket
   */
  public static void closeSocketQuietly(Socket socket) {
    if (socket != null) {
      try {
        socket.close();
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * 从Socket的Stream中读取一定的字节数据.
   * @param socket Socket
   * @param readConf TCPReadConf
   * @throws TCIException 
   * @throws IOException 
   * @return byte[]
   */
  public static byte[] readBuffer(Socket socket, TCPReadConf readConf) throws
      TCIException, IOException {
    // Each mode string is matched exactly and case-sensitively; an unknown mode fails with
    // TCIException rather than returning null.
    if (readConf == null) {
      throw new IllegalArgumentException("ReadConf不能够为null");
    }
    byte[] buffer = null;

    logger.debug("接收数据使用了:" + readConf.mode);
    if ("eof".equals(readConf.mode)) {
      //用"eof"方式来接收buffer
      buffer = IOUtil.readBytes(socket.getInputStream(), false);
    }
    else if ("fix".equals(readConf.mode)) {
      //用"fix"的方式来接收buffer
      buffer = readBytes(socket.getInputStream(), readConf.length);
      // readBytes stops early at end of stream, so a short array means the peer closed before
      // sending the configured length.
      if (buffer.length != readConf.length) {
        throw new TCIException("Socket数据接收错误,需要读的字节数为:" + readConf.length + ",而对方只发送了:" + buffer.length);
      }
    }
    else if ("dynamic".equals(readConf.mode)) {
      //用动态的方式来接收buffer
      buffer = readBufferByDynamic(socket, readConf);
    }
    else if ("by_end_bytes".equals(readConf.mode)) {
      buffer = IOUtil.readBytes(socket.getInputStream(), readConf.endBytes, false);
    }
    else {
      throw new TCIException("读模式配置错误,不支持的模式:" + readConf.mode);
    }

    return buffer;
  }

  private static byte[] readBufferByDynamic(Socket socket, TCPReadConf readConf) throws
      TCIException, IOException {
    HeadModel headModel = readConf.headModel;
    byte[] introBytes = NULL_BYTES;
    byte[] headBytes = NULL_BYTES;
    int length = -1;
    //1.  read the intros bytes
    InputStream in = socket.getInputStream();
    // Intro bytes are kept and returned, but they are never counted against the length parsed from
    // the header.
    if (headModel.startIndex > 0) {
      introBytes = readBytes(in, headModel.startIndex);
      if (introBytes.length != headModel.startIndex) {
        throw new TCIException("Socket数据接收错误,现在需要的字节数为:" + headModel.startIndex + ",而只能够接收到:" + introBytes.length);
      }
    }
    //2.  read the head bytes
    if (headModel.isFix) {
      headBytes = readBytes(in, headModel.length);
      if (headBytes.length != headModel.length) {
        throw new TCIException("Socket数据接收错误,现在需要的字节数为:" + headModel.length + ",而只能够接收到:" + headBytes.length);
      }

      // Fixed-width headers may be padded with complementChar; "no" parses the whole field, so any
      // padding there makes parsing fail.
      if ("no".equals(headModel.complementMode)) {
        length = convertInt(headBytes, 0, headBytes.length);
      }
      else if ("right".equals(headModel.complementMode)) {
        // Skips pad bytes from the front, e.g. header "0042" with pad '0' stops at i=2 and parses
        // "42"; an all-pad header leaves an empty string, which fails to parse.
        int i = 0;
        for (i = 0; i < headBytes.length; i++) {
          if (headModel.complementChar != headBytes[i]) {
            break;
          }
        }
        length = convertInt(headBytes, i, headBytes.length - i);
      }
      else if ("left".equals(headModel.complementMode)) {
        int i = 0;
        // Skips pad bytes from the end, e.g. "42  " with pad ' ' stops at i=1 and parses the first
        // two bytes.
        for (i = headBytes.length - 1; i >= 0; i--) {
          if (headModel.complementChar != headBytes[i]) {
            break;
          }
        }
        length = convertInt(headBytes, 0, i + 1);
      }
      else {
        throw new TCIException("HeadModel配置错误,不支持的对齐模式:" + headModel.complementMode);
      }
    }
    else {
      headBytes = IOUtil.readBytes(in, headModel.separatorChars, false);
      // The returned header still ends with the separator, so it must be longer than the separator
      // to hold at least one digit.
      if (headBytes.length <= headModel.separatorChars.length) {
        throw new TCIException("Socket数据接收错误,头使用分隔符来区分,现在只接收到:" + headBytes.length + ",而分隔符的长度为:" +
                               headModel.separatorChars.length);
      }
      length = convertInt(headBytes, 0, headBytes.length - headModel.separatorChars.length);
    }

    //3. read the data bytes
    int recLen = 0;
    // When the length includes the header, the header size is taken off, e.g. length 100 with a
    // 4-byte header leaves 96 body bytes before extraByteSize is subtracted.
    if (headModel.isInclude) {
      recLen = length - headBytes.length;
    }
    else {
      recLen = length;
    }
    recLen = recLen - headModel.extraByteSize;
    if (recLen < 0) {
      throw new TCIException("Socket数据接收错误,根据获得的头的长度计算出需要还需要读的字节数为:" + recLen);
    }

    byte[] dataBuffer = readBytes(in, recLen);
    if (dataBuffer.length != recLen) {
      throw new TCIException("Socket数据接收错误,现在需要读:" + recLen + ",而现在只接收到:" + dataBuffer.length);
    }

    byte[] buffer = new byte[introBytes.length + headBytes.length + dataBuffer.length];
    System.arraycopy(introBytes, 0, buffer, 0, introBytes.length);
    System.arraycopy(headBytes, 0, buffer, introBytes.length, headBytes.length);
    System.arraycopy(dataBuffer, 0, buffer, introBytes.length + headBytes.length,
                     dataBuffer.length);
    return buffer;
  }

  /**
   * Loops because one read may return fewer bytes than asked; it reads at most 8192 bytes per call
   * and stops at end of stream, returning fewer bytes than requested. A length of 0 skips the loop
   * and yields an empty array.
   */
  public static byte[] readBytes(InputStream in, int length) throws IOException {
    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    while (out.size() < length) {
      int n = in.read(chunk, 0, Math.min(chunk.length, length - out.size()));
      if (n < 0) {
        break;
      }
      out.write(chunk, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Decodes with the platform default charset; Integer.parseInt does not trim, so spaces or a
   * sign-only field end up as TCIException carrying the decoded text.
   */
  private static int convertInt(byte[] buffer, int from, int length) throws
      TCIException {
    try {
      return Integer.parseInt(new String(buffer, from, length));
    }
    catch (NumberFormatException e) {
      throw new TCIException("Socket数据接收错误,读到的数据不能够转换为整型,数据的字符串表示:" + new String(buffer, from,
          length), e);
    }
  }
}
