package com.lorneno.tci.def;

import com.lorneno.tci.file.def.FileStructure;

/**
 * 报文的结构,按顺序保存Field
 */
public class Structure extends FileStructure {
}
