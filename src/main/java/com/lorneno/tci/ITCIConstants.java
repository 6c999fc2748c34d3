/*
 * String and int constants shared across TCI: controller modes, encryption flags, import policies,
 * data type names, split and read methods, project types and directions. DIRECTION_SEND,
 * DIRECTION_RECEIVE and TYPE_FILE_FTP are the three direction keys that ControllerManager's
 * TypeItem accepts, and TYPE_TCP, TYPE_FML32 and TYPE_FILE_FTP match the type strings that
 * ObjectRepository registers.
 */
package com.lorneno.tci;

/**
 * <p>Title: TCI</p>
 * <p>Description: TCI的常量定义</p>
 */

public interface ITCIConstants {

  /** 控制器以发送模式初始化 */
  public final static String CONTROLLER_SEND = "send";

  /** 控制器以接收模式初始化 */
  public final static String CONTROLLER_RECEIVE = "receive";

  /** 控制器需返回加密数据 */
  public final static String ENCRYPT = "ENCRYPT";

  /** 控制器需返回未加密数据 */
  public final static String NOT_ENCRYPT = "NOT_ENCRYPT";

  /**
   * SPT_WTC holds the same string as WTC, so code comparing values cannot tell which of the two
   * constants a value came from.
   */
  public final static String SPT_WTC = "wtc";
  public final static String SPT_OFBIZ = "ofbiz";

  public final static String REQUEST = "request";
  public final static String REQUEST_RESPONSE = "request_response";

  /**
   * WTC and TCP repeat the values of SPT_WTC and TYPE_TCP; the tcp-only overloads in TCI pass the
   * literal "tcp", which equals both.
   */
  public final static String WTC = "wtc";
  public final static String TCP = "tcp";

  /** 导入时所有情况都导入 */
  public final static int IMPORT_ALL = 1;

  /** 导入时信息重复时覆盖原有记录 */
  public final static int IMPORT_OVERRIDE = 2;

  /** 导入时信息重复时跳过 */
  public final static int IMPORT_SKIP = 3;

  /**
   * NO holds the same string as CT_NO.
   */
  public final static String SYNC = "sync";
  public final static String ASYNC = "async";
  public final static String NO = "no";

  public final static String LEFT = "left";
  public final static String RIGHT = "right";

  public final static String VARIABLE = "Variable";
  public final static String CONSTANT = "Constant";

  /** 结构类型 */
  public final static String T_STRUCTURE = "Structure";
  /** 字符串类型 */
  public final static String T_STRING = "String";
  /** 字节类型 */
  public final static String T_BYTE_ARRAY = "Byte Array";

  // 以下为基本类型
  public final static String T_BOOLEAN = "Boolean";
  /**
   * These values equal the simple names of the java.lang wrapper classes and are distinct from
   * T_BYTE_ARRAY, which has a space.
   */
  public final static String T_BYTE = "Byte";
  public final static String T_CHARACTER = "Character";
  public final static String T_SHORT = "Short";
  public final static String T_INTEGER = "Integer";
  public final static String T_LONG = "Long";
  public final static String T_FLOAT = "Float";
  public final static String T_DOUBLE = "Double";

  /** 使用缺省值 */
  public final static String CT_DEFAULT = "default";
  /** 不存在此项 */
  public final static String CT_NO = "no";
  /** 使用定义的值 */
  public final static String CT_DEFINITION = "definition";

  /** 提供者Tuxedo*/
  public final static String PROVIDER_TUXEDO = "TUXEDO";
  /** 提供者ISDP */
  public final static String PROVIDER_ISDP = "ISDP";

  /** 按照定长分解报文*/
  public final static String SPLIT_LENGTH = "length";
  /** 按照分隔符分解报文*/
  public final static String SPLIT_SEPARATOR = "separator";
  /** 按照元素的个数来分解报文*/
  public final static String SPLIT_COUNT = "count";
  /** 按照动态定长来分解报文*/
  public final static String SPLIT_DYNAMIC_LENGTH = "dynamic_length";
  /** 按照特定的行来分解报文*/
  public final static String SPLIT_LINE = "line";

  //以下定义了报文进行读取的方法
  /** 读取到流的结束位置 */
  public final static String RM_EOF = "eof";
  /** 读取固定的字节数 */
  public final static String RM_FIX = "fix";
  /** 动态获取字节数读取报文 */
  public final static String RM_DYNAMIC = "dynamic";
  /** 到达指定的结束标志位置 */
  public final static String RM_BY_END_BYTES = "by_end_bytes";

  /* 项目类型 */

  /** TCP协议 */
  public final static String TYPE_TCP = "tcp";

  /** FML32 */
  public final static String TYPE_FML32 = "fml32";

  /** FILE */
  public final static String TYPE_FILE_FTP = "file_ftp";

  /** 8583类型 */
  public final static String TYPE_8583 = "8583";

  /** 未知类型 */
  public final static String TYPE_UNKNOW = "unknow";

  /* 交易方向 */
  /** 发送方向 */
  public final static String DIRECTION_SEND = "Send";

  /** 接收方向 */
  public final static String DIRECTION_RECEIVE = "Receive";

}
