package com.lorneno.tci.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
  private IOUtil() {
  }

  /**
   * 关闭输入流,忽略所有的异常,in可以为null
   * @param in InputStream
   */
  public static void closeQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      }
      catch (IOException e) {
      }
    }
  }

  /**
   * 读取输入流直到结束
   * @param in InputStream
   * @param close 读完后是否关闭输入流
   * @throws IOException
   * @return byte[]
   */
  public static byte[] readBytes(InputStream in, boolean close) throws
      IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // read may fill less than 4096 bytes, so only the n bytes returned are copied.
      byte[] chunk = new byte[4096];
      int n;
      while ( (n = in.read(chunk)) != -1) {
        out.write(chunk, 0, n);
      }
      return out.toByteArray();
    }
    finally {
      // Runs on success and on failure. With close true, the stream is closed even when a read
      // throws.
      if (close) {
        closeQuietly(in);
      }
    }
  }

  /**
   * 逐个字节读取,直到读到endBytes(结果中包含endBytes)或者输入流结束
   * @param in InputStream
   * @param endBytes 结束标志
   * @param close 读完后是否关闭输入流
   * @throws IOException
   * @return byte[]
   */
  public static byte[] readBytes(InputStream in, byte[] endBytes,
                                 boolean close) throws IOException {
    // With endBytes "\r\n" and input "ab\r\ncd", the result is "ab\r\n" and "cd" stays unread. If
    // the end bytes never come, everything up to end of stream is returned.
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int b;
      // One byte at a time, so nothing after the end bytes is taken from the stream.
      while ( (b = in.read()) != -1) {
        out.write(b);
        // An empty endBytes matches after the first byte, so one byte is returned. A null endBytes
        // throws NullPointerException once a byte has been read.
        if (endsWith(out.toByteArray(), endBytes)) {
          break;
        }
      }
      return out.toByteArray();
    }
    finally {
      if (close) {
        closeQuietly(in);
      }
    }
  }

  /**
   * 读取输入流的全部内容,按照charset构造字符串
   * @param in InputStream
   * @param charset 字符集
   * @param close 读完后是否关闭输入流
   * @throws IOException
   * @return String
   */
  public static String getString(InputStream in, String charset,
                                 boolean close) throws IOException {
    // Everything is read before decoding. An unknown charset therefore fails only after the stream
    // has been consumed, and closed if close is true.
    return new String(readBytes(in, close), charset);
  }

  private static boolean endsWith(byte[] bytes, byte[] end) {
    // Fewer bytes than the end marker can never match.
    if (bytes.length < end.length) {
      return false;
    }
    for (int i = 0; i < end.length; i++) {
      // Compares the tail. For 5 bytes and a 2-byte end, bytes 3 and 4 are checked against end 0
      // and 1.
      if (bytes[bytes.length - end.length + i] != end[i]) {
        return false;
      }
    }
    return true;
  }
}
