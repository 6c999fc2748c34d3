/*
 * Serializes a map of named values into one byte array, following a file datagram definition that
 * lists fields in order. The public static entry looks up the definition, and each field's value
 * is resolved (constant, looked up, or translated through a named map). The value is then turned
 * into bytes and fitted to its split rule: padded or truncated to a fixed length, or followed by a
 * separator. Structure fields hold a list of maps, and each map is rendered recursively through
 * the same field loop into a nested buffer. All output is appended, in field order, into one
 * BufferWriter per call.
 */
package com.lorneno.tci.file;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.MapItem;
import com.lorneno.tci.file.def.FileDef;
import com.lorneno.tci.file.def.FileField;
import com.lorneno.tci.file.def.FileStructure;
import com.lorneno.tci.impl.BufferWriter;
import com.lorneno.tci.log.TCILogger;

import java.util.List;
import java.util.Map;

public class FileSendConverter {
    private static final TCILogger logger = TCILogger
            .getLogger(FileSendConverter.class);

    private static final byte[] NULL_BYTES = new byte[0];

    /**
     * Fetches the definition registered under the fixed keys "file_ftp" and "Send" plus the given
     * project and datagram names, then casts it to FileDef, so an object of another type there
     * fails with a ClassCastException.
     */
    public static byte[] toBytes(String projectName, String datagramName,
            Map data) throws TCIException {
        FileSendConverter converter = new FileSendConverter();

        FileDef fileDef = (FileDef) ObjectRepository.getDefault().getObject(
                "file_ftp", "Send", projectName, datagramName);

        return converter.toBytes(fileDef, data);
    }

    byte[] toBytes(FileDef fileDef, Map data) throws TCIException {
        BufferWriter buffer = new BufferWriter();
        appendStructureBytes(fileDef, fileDef.getStructure(), data, buffer);
        return buffer.getBytes();
    }

    /**
     * Appends every field of the structure to the shared buffer in list order, with nothing
     * written between fields beyond what each field's own rule adds.
     */
    private void appendStructureBytes(FileDef fileDef, FileStructure structure,
            Map data, BufferWriter buffer) throws TCIException {
        List fields = structure.getFields();

        for (int j = 0; j < fields.size(); j++) {
            FileField field = (FileField) fields.get(j);
            byte[] block = null;

            Object value = getValue(fileDef, field, data);

            // Only "length" fields with a positive length are padded or truncated, and only
            // "separator" fields get a trailing separator. Any other split type ("count",
            // "dynamic_length", "line"), or a length of zero or less, writes the raw value bytes
            // unchanged.
            block = objectToBytes(fileDef, field, value);

            // if it is separator type, append the separator, no complement.
            // Separator itself will separate.
            if ("length".equals(field.getSplitType()) && field.getLength() > 0) {
                block = complementBlock(fileDef, field, block);
            } else if ("separator".equals(field.getSplitType())) {
                block = appendSeparator(field, block);
            }

            // Keeps buffer.write from receiving null; a missing value is written as zero bytes.
            if (block == null) {
                block = NULL_BYTES;
            }

            buffer.write(block);

            // The guard avoids building the message and decoding the block with the platform
            // default charset when debug output is off.
            if (logger.isDebugEnabled()) {
                logger.debug("field:" + field.getName() + " 对象的值:" + value
                        + "  转换后的字节长度:" + block.length + " 数据内容:"
                        + new String(block));
                logger.debug("===>现在的buffer的长度:" + buffer.length());
            }
        }
    }

    /**
     * Fits a value to the field's fixed byte length. Too long is cut. Mode null or "no" requires
     * an exact match. Otherwise a shorter value is padded using either the field's own settings
     * ("definition") or the datagram-wide complement ("default"). An exact-length value is
     * returned as is whatever the mode, so an unsupported mode only fails when padding is actually
     * needed.
     */
    private byte[] complementBlock(FileDef fileDef, FileField field,
            byte[] block) throws TCIException {
        String mode = field.getComplementMode();

        if (!"length".equals(field.getSplitType()) || field.getLength() < 0) {
            throw new TCIException("编程错误，必须在定长的情况下才能够调用");
        }

        // Keeps the leading bytes, e.g. length 4 and block "ABCDEF" give "ABCD".
        if (field.getLength() < block.length) {
            // 字段长度小于字符串的长度，只需要将字符串的前面N个字节返回
            byte[] newBlock = new byte[field.getLength()];
            System.arraycopy(block, 0, newBlock, 0, newBlock.length);
            return newBlock;
        } else if (mode == null || "no".equals(mode)) {
            // 不需要补齐
            if (field.getLength() != block.length) {
                // Without padding, a short value cannot be made to fit, so it is rejected rather
                // than written short.
                throw new TCIException(
                        "字符串错误，对于为定长而且不需要补齐的字段，字符串的长度必须等于设置的长度，字段："
                                + field.getName() + " ,字段的长度："
                                + field.getLength() + " ,字符串的长度(字节为单位):"
                                + block.length + " ,字符串：" + new String(block));
            }
            return block;
        } else if (field.getLength() != block.length) {
            // 对于字段长度等于字符串的长度，无需要补齐
            String complementDirection;
            byte complementCharacter;

            // Both sources supply a direction string and a single pad byte.
            if ("definition".equals(mode)) {
                complementDirection = field.getComplementDirection();
                complementCharacter = field.getComplementCharacter();
            } else if ("default".equals(mode)) {
                complementDirection = fileDef.getComplement().getDirection();
                complementCharacter = fileDef.getComplement().getCharacter();
            } else {
                throw new TCIException("不支持的补齐方式，字段：" + field.getName()
                        + "  补齐方式：" + mode);
            }

            byte[] newBuf = new byte[field.getLength()];
            // Number of pad bytes, e.g. length 6 with a 2-byte block gives 4.
            int count = field.getLength() - block.length;

            // "left" keeps the data on the left and pads after it, e.g. "AB", '0', length 5 gives
            // "AB000".
            if ("left".equals(complementDirection)) {
                System.arraycopy(block, 0, newBuf, 0, block.length);

                for (int i = 0; i < count; i++) {
                    newBuf[block.length + i] = complementCharacter;
                }
            } else if ("right".equals(complementDirection)) {
                // "right" pads first and places the data at the end, e.g. "AB", '0', length 5
                // gives "000AB".
                for (int i = 0; i < count; i++) {
                    newBuf[i] = complementCharacter;
                }

                System.arraycopy(block, 0, newBuf, count, block.length);
            } else {
                throw new TCIException("不支持的补齐方向：" + complementDirection);
            }

            block = newBuf;
        }

        return block;
    }

    /**
     * Null becomes zero bytes, and a byte[] value is passed through without conversion. Any other
     * non-structure value is rendered through toString().
     */
    private byte[] objectToBytes(FileDef fileDef, FileField field,
            Object value) throws TCIException {
        if (value == null) {
            return NULL_BYTES;
        }

        // A structure value must be a List whose elements are Maps (otherwise ClassCastException);
        // each element is rendered with the nested field list, back to back, and an empty list
        // yields zero bytes.
        if (field.isStructure()) {
            BufferWriter buffer = new BufferWriter();

            List list = (List) value;

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    appendStructureBytes(fileDef, field.getStructure(),
                            (Map) list.get(i), buffer);
                }
            }

            return buffer.getBytes();
        }

        if (value instanceof byte[]) {
            return ((byte[]) value);
        }

        // Uses the platform default charset, so multibyte characters count as several bytes when
        // fitted to a fixed length.
        return value.toString().getBytes();
    }

    /**
     * Puts the separator after the value; an empty value still emits the separator so the field
     * position is kept.
     */
    private byte[] appendSeparator(FileField field, byte[] block) {
        byte[] bytes = field.getSeparatorBytes();

        if (block == null || block.length == 0) {
            return bytes;
        }

        byte[] newBuf = new byte[block.length + bytes.length];
        System.arraycopy(block, 0, newBuf, 0, block.length);
        System.arraycopy(bytes, 0, newBuf, block.length, bytes.length);

        return newBuf;
    }

    /**
     * Constant fields ignore the data map and use the definition's default value. Other fields are
     * read from the map by field name, and mapped fields are replaced by the map's entry for that
     * value.
     */
    private Object getValue(FileDef fileDef, FileField field, Map data)
            throws TCIException {
        if (field.isConstant()) {
            return field.getDefaultValue();
        }

        Object value = data.get(field.getName());

        if (field.isMap()) {
            if (fileDef.getMapSet() == null) {
                throw new TCIException("文件报文定义错误，有字段需要进行映射转换，但是，没有定义<map-set/>，错误的报文为："
                        + fileDef.getName());
            }
            MapItem map = fileDef.getMapSet().getMapItem(field.getMapName());

            if (map == null) {
                throw new TCIException(
                        "文件报文定义错误，有字段需要进行映射转换，但是，没有定义名字为：["
                                + field.getMapName() + "]的<map/>，错误的报文为："
                                + fileDef.getName());
            }

            // A mapped field whose value is absent (null) also fails here, since null is not a
            // String.
            if (!(value instanceof String)) {
                throw new TCIException("字段需要进行映射，值必须为String类型，错误的字段为："
                        + field.getName());
            }

            Object obj = map.getValue((String) value);

            if (obj == null) {
                throw new TCIException("字段需要进行映射，但是，在映射集中没有找到对应的值，字段的为："
                        + field.getName() + "，值为：" + value);
            }

            return obj;
        }

        return value;
    }
}
