package com.lorneno.tci.util;

public class CommonUtil {
  /**
   * Static helpers only. The private constructor prevents instances.
   */
  private CommonUtil() {
  }

  /**
   * Null or a string of length 0; spaces are not trimmed.
   */
  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }
}
