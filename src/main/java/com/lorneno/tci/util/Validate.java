package com.lorneno.tci.util;

public class Validate {
  private Validate() {
  }

  /**
   * Throws on null only; it does not check for empty values.
   */
  public static void assertNotNull(Object obj) {
    if (obj == null) {
      throw new IllegalArgumentException("参数不能够为null");
    }
  }

  /**
   * assert expr为true.
   *
   * @param expr boolean
   */
  public static void assertTrue(boolean expr) {
    assertTrue(expr, null);
  }

  /**
   * assert expr为false.
   *
   * @param expr boolean
   */
  public static void assertFalse(boolean expr) {
    assertFalse(expr, null);
  }

  /**
   * assert expr为true.
   *
   * @param expr boolean
   * @param message String
   */
  public static void assertTrue(boolean expr, String message) {
    // A null message becomes an empty message, so the exception always carries a non-null message.
    if (!expr) {
      if (message == null) {
        message = "";
      }
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * assert expr为false
   *
   * @param expr boolean
   * @param message String
   */
  public static void assertFalse(boolean expr, String message) {
    assertTrue(!expr, message);
  }

  public static void assertNotEmpty(String str, String message) {
    // The string is not trimmed, so a value made only of spaces passes this check.
    if ( (str == null) || (str.length() == 0)) {
      if (message == null) {
        message = "";
      }
      throw new IllegalArgumentException(message);
    }
  }
}
