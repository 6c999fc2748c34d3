package com.lorneno.tci.file;

import com.lorneno.tci.ObjectRepository;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.AdditionDataSet;
import com.lorneno.tci.def.DataItem;
import com.lorneno.tci.def.MapItem;
import com.lorneno.tci.file.def.FileDef;
import com.lorneno.tci.file.def.FileField;
import com.lorneno.tci.file.def.FileStructure;
import com.lorneno.tci.impl.BufferReader;
import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件接收消息的处理类
 */
public class FileReceiveConverter {

	private static final TCILogger logger = TCILogger
			.getLogger(FileReceiveConverter.class);

	/**
	 * 使用报文定义，把来自文件的内容转换为map
	 * 
	 * @param datagramName
	 *            String 报文名称
	 * @param file
	 *            File 报文文件
	 * @return Map 转换完毕后的map
	 * @throws IOException
	 *             找不到文件
	 * @throws TCIException
	 */
	public static Map toMap(String projectName, String datagramName, File file)
			throws TCIException, IOException {
		// Closed here as well, so a definition that fails to load does not leave the file open.
		InputStream is = new FileInputStream(file);
		try {
			return toMap(projectName, datagramName, is);
		} finally {
			is.close();
		}
	}

	/**
	 * 使用报文定义，把来自文件的内容转换为map
	 * 
	 * @param datagramName
	 *            String 报文名称
	 * @param is
	 *            InputStream 输入流
	 * @return Map 转换完毕后的map
	 * @throws TCIException
	 */
	public static Map toMap(String projectName, String datagramName,
			InputStream is) throws TCIException {
		FileDef fileDef = (FileDef) ObjectRepository.getDefault().getObject(
				"file_ftp", "Receive", projectName, datagramName);
		FileReceiveConverter converter = new FileReceiveConverter();
		return converter.toMap(fileDef, is);
	}

	/**
	 * 使用报文定义，把来自文件的内容转换为map
	 * 
	 * @param datagramName
	 *            String 报文名称
	 * @param bytes
	 *            byte[] 文件的内容
	 * @return Map 转换完毕后的map
	 * @throws TCIException
	 */
	public static Map toMap(String projectName, String datagramName,
			byte[] bytes) throws TCIException {
		FileDef fileDef = (FileDef) ObjectRepository.getDefault().getObject(
				"file_ftp", "Receive", projectName, datagramName);
		FileReceiveConverter converter = new FileReceiveConverter();
		return converter.toMap(fileDef, bytes);
	}

	/**
	 * 使用报文定义，把来自文件的内容转换为map
	 * 
	 * @param fileDef
	 *            FileDef 关联的报文定义
	 * @param is
	 *            InputStream 输入流,将其中的内容全部读取，然后，使用方法toMap(FileDef
	 *            fileDef,byte[] data)转换
	 * @return Map 转换完毕后的map
	 * @throws TCIException
	 */
	Map toMap(FileDef fileDef, InputStream is) throws TCIException {
		byte[] bytes;
		try {
			// The entire stream is read into memory before parsing starts.
			bytes = IOUtil.readBytes(is, true);
		} catch (IOException e) {
			throw new TCIException("读输入流的时候出现异常", e);
		}
		return toMap(fileDef, bytes);
	}

	/**
	 * 使用报文定义，把来自文件的内容转换为map
	 * 
	 * @param fileDef
	 *            FileDef 关联的报文定义
	 * @param data
	 *            byte[] 从文件的输入流中读取的数据
	 * @return Map 转换完毕后的map
	 * @throws TCIException
	 *             转换的时候发生异常
	 */
	Map toMap(FileDef fileDef, byte[] data) throws TCIException {
		BufferReader reader = new BufferReader(data);
		Map map = toMap(fileDef, fileDef.getStructure(), reader);
		// Addition data runs after parsing, because its items look up values from fields that are
		// already parsed.
		appendAdditionDataSet(fileDef, map);
		return map;
	}

	/**
	 * 使用结构体定义，把来自文件的内容转换为map。这个方法，在碰到结构体的时候，会递归调用本方法。
	 * 
	 * @param fileDef
	 *            FileDef 需要关联
	 * @param structure
	 *            FileStructure 结构体定义
	 * @param buffer
	 *            BufferReader 输入流,在转换的时候，始终需要从中读取内容
	 * @return Map 转换完毕后的map
	 * @throws TCIException
	 *             转换的时候发生异常
	 */
	private Map toMap(FileDef fileDef, FileStructure structure,
			BufferReader buffer) throws TCIException {
		List fields = structure.getFields();
		Map map = new HashMap();
		for (int i = 0; i < fields.size(); i++) {
			FileField field = (FileField) fields.get(i);
			if ("count".equals(field.getSplitType())) {
				if (!field.isStructure()) {
					throw new TCIException("使用前面的字段来计算循环次数，那么，字段必须为结构体，错误的字段为："
							+ field.getTitle() + ",所在的报文为：" + fileDef.getName());
				}
				// The count field must come earlier in the same structure, since only fields
				// already parsed are in map; absent or blank means zero before the offset is
				// added.
				String strCount = (String) map.get(field.getCountFieldName());
				int count = 0;
				try {
					if (strCount != null && (strCount = strCount.trim()).length() > 0) {
						count = Integer.parseInt(strCount);
					}
					
				} catch (NumberFormatException e) {
					throw new TCIException(
							"结构体使用前面的字段来指明循环的次数，但是，此字段的值不能够转换为整型，出现错误的结构体为："
									+ field.getTitle() + ",所在报文为：" + fileDef.getName()
									+ ",用来获得循环次数的字段的值为：" + strCount, e);
				}
				// The offset can adjust the count, e.g. a stored value of 5 with offset -1 repeats
				// the structure 4 times; a negative result is rejected.
				count += field.getCountOffset();
				if (count < 0) {
					throw new TCIException(
							"结构体使用前面的字段来指明循环的次数，但是，此字段的值小于0，出现错误的结构体为："
									+ field.getTitle() + ",所在报文为：" + fileDef.getName()
									+ ",用来获得循环次数的字段的值为：" + strCount + ",偏移量为:"
									+ field.getCountOffset());
				}
				// The capacity is capped by the remaining byte count so that a huge count value
				// cannot force a huge allocation before reading fails.
				List array = new ArrayList(Math.min(count, buffer.getLength()));
				for (int j = 0; j < count; j++) {
					// Each repetition reads from the same shared buffer, so the records are
					// consumed one after another in order.
					Map newMap = toMap(fileDef, field.getStructure(), buffer);
					array.add(newMap);
				}
				map.put(field.getName(), array);
			} else {
				// Fields are read strictly in definition order because each getBlock advances the
				// shared buffer.
				BufferReader block = getBlock(fileDef, field, buffer, map);
				byte[] temp = block.getBytes();
				Object value = toObject(fileDef, field, block);
				if (logger.isDebugEnabled()) {
					logger.debug("field:" + field.getName() + "  对应的字节数据，长度："
							+ temp.length + " 数据：" + new String(temp) + " ==>转换后的值："
							+ value);
				}
				map.put(field.getName(), value);
			}
		}
		return map;
	}

	private List toList(FileDef fileDef, FileStructure structure,
			BufferReader buffer) throws TCIException {
		List list = new ArrayList();
		// Keeps parsing whole records until the block is exhausted; each pass must consume bytes
		// or the loop never ends.
		while (buffer != null && buffer.hasBytes()) {
			Map map = toMap(fileDef, structure, buffer);
			list.add(map);
		}
		return list;
	}

	/**
	 * 在完成所有的map的拼装之后，在结尾处，把 要追加的内容，通过报文定义中的映射集转换后，追加到Map中
	 * 
	 * @param fileDef
	 *            FileDef
	 * @param data
	 *            Map
	 */
	private void appendAdditionDataSet(FileDef fileDef, Map data) {
		AdditionDataSet dataSet = fileDef.getAdditionDataSet();
		List items = dataSet.getDataItems();
		for (int i = 0; i < items.size(); i++) {
			DataItem item = (DataItem) items.get(i);
			MapItem mapItem = fileDef.getMapSet()
					.getMapItem(item.getMapName());
			String key = (String) data.get(item.getFieldName());
			Object value;
			// Empty or missing source fields map to an empty string without a lookup; otherwise
			// the map item must exist.
			if (key == null || key.length() == 0) {
				value = "";
			} else {
				value = mapItem.getValue(key);
			}
			data.put(item.getName(), value);
		}
	}

	/**
	 * 从block中，把补齐的字符去除掉。补齐的字符，从field中来，结合报文定义的对齐方式，BufferReader可以轻松的去除字符
	 * 
	 * @param fileDef
	 *            FileDef
	 * @param field
	 *            FileField
	 * @param block
	 *            BufferReader
	 */
	private void removeComplement(FileDef fileDef, FileField field,
			BufferReader block) throws TCIException {
		// Any fixed-length field reaching here must have been cut to exactly its length; padding
		// is only stripped after this check.
		if (field.getLength() != block.getLength()) {
			throw new TCIException(
					"字段的长度为定长，那么，字段的长度必须等于字节的长度，而现在，字段的长度为："
							+ field.getLength() + ",字节的长度：" + block.getLength()
							+ "，接收到的数据为：" + new String(block.getBytes()));
		}
		// A null or "no" mode keeps the padding bytes; "definition" uses the field's own settings
		// and "default" uses the file-level ones.
		if (field.getComplementMode() == null
				|| "no".equals(field.getComplementMode())) {
			return;
		}
		String complementDirection;
		byte complementCharacter;
		if ("definition".equals(field.getComplementMode())) {
			complementDirection = field.getComplementDirection();
			complementCharacter = field.getComplementCharacter();
		} else if ("default".equals(field.getComplementMode())) {
			complementDirection = fileDef.getComplement().getDirection();
			complementCharacter = fileDef.getComplement().getCharacter();
		} else {
			throw new TCIException(
					"接收报文定义错误，不支持的补充模式，报文：" + fileDef.getName()
							+ "  错误的Field：" + field.getName());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("===>准备去掉补齐的字符，补齐方式：" + complementDirection
					+ ",补齐字符的ascii码：" + complementCharacter + "，原始的字节数："
					+ block.getLength() + "，内容：" + new String(block.getBytes()));
		}
		// Left alignment strips padding from one end and right alignment from the other, as chosen
		// by the boolean passed to removeBytes.
		if ("left".equals(complementDirection)) {
			block.removeBytes(complementCharacter, false);
		} else if ("right".equals(complementDirection)) {
			block.removeBytes(complementCharacter, true);
		} else {
			throw new TCIException("不支持的对齐方式 =>" + complementDirection);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("===>去掉补齐字符的结果，字节数：" + block.getLength() + "，内容："
					+ new String(block.getBytes()));
		}
	}

	/**
	 * 把一个消息体中的字段对应的BufferReader中的一段字节选出来。
	 * 
	 * @param fileDef
	 *            FileDef
	 * @param field
	 *            FileField
	 * @param buffer
	 *            BufferReader 消息体对应的BUffer
	 * @return BufferReader
	 * @throws TCIException
	 *             选出的过程中，出现的异常，或者是不支持
	 */
	private BufferReader getBlock(FileDef fileDef, FileField field,
			BufferReader buffer, Map map) throws TCIException {
		if ("length".equals(field.getSplitType())) {
			// Rejects a short buffer before cutting, so a truncated file fails here instead of
			// yielding a shorter field.
			if (field.getLength() > buffer.getLength()) {
				throw new TCIException(
						"buffer没有按照定义来封装，长度不足，希望的是：" + field.getLength()
								+ " 而现在只有：" + buffer.getLength());
			}
			BufferReader newReader = buffer.getBlock(field.getLength());
			// A zero-length field skips padding removal and yields an empty block.
			if (field.getLength() > 0) {
				removeComplement(fileDef, field, newReader);
			}
			return newReader;
		} else if ("separator".equals(field.getSplitType())) {
			if (field.getSeparatorBytes() == null
					|| field.getSeparatorBytes().length == 0) {
				throw new TCIException(
						"字段使用分隔符来区分，但没有定义分隔符，错误的字段：" + field.getTitle());
			}
			BufferReader br;
			byte[] pattern = field.getSeparatorBytes();
			int index = buffer.indexOf(pattern);
			// With no separator left, the field takes all remaining bytes, so only the last field
			// of a record may omit its separator.
			if (index < 0) {
				br = buffer.getBlock(-1);
			} else {
				// indexOf returns an absolute position, so the current position is subtracted to
				// get the field length; the separator is then consumed byte by byte so the next
				// field starts after it.
				br = buffer.getBlock(index - buffer.getPosition());
				// 跳过分隔符本身
				for (int i = 0; i < pattern.length; i++) {
					buffer.get();
				}
			}
			return br;
		} else if ("dynamic_length".equals(field.getSplitType())) {
			// The length comes from an earlier field of the same structure already stored in map
			// as a string.
			return buffer.getDynamicBlock((String) map.get(field.getLengthFieldName()), field);
		} else if ("line".equals(field.getSplitType())) {
			// Start line 1 with end -1 means the whole remainder, so the scan is skipped and every
			// remaining byte is taken.
			if(field.getLineStartIndex() == 1 && field.getLineEndIndex()==-1){
				return buffer.getBlock(-1);
			}
			byte[] bytes = buffer.getRemainBytes();
			byte[] lineChars = field.getLineChars();
			int charIndex = 0;
			int lines = 0;
			// 记录每一行结束处（含换行字符）距剩余数据起点的字节数
			List lineLengths = new ArrayList();
			// Scans all remaining bytes for the line terminator; on a mismatch the current byte may
			// start a new match. Each entry records the end offset after the terminator, e.g.
			// "ab\r\ncd\r\n" with "\r\n" yields 4 and 8.
			for(int i  = 0; i < bytes.length; i ++){
				byte b = bytes[i];
				if(b == lineChars[charIndex]){
					charIndex ++;
				}else{
					charIndex = (b == lineChars[0]) ? 1 : 0;
				}
				if(charIndex == lineChars.length){
					lines ++;
					lineLengths.add(new Integer(i+1));
					charIndex = 0;
				}
			}
			// Start index 1 means the first line, so nothing is skipped; for start index N >= 2
			// the block up to the end of line N-1 is consumed and discarded, which moves the
			// shared buffer past it.
			int skipped = 0;
			if(field.getLineStartIndex()>=2){
				skipped = ((Integer) lineLengths.get(field.getLineStartIndex() - 2)).intValue();
				buffer.getBlock(skipped);
			}
			// A positive end index is the number of the last line taken; a zero or negative end
			// index counts lines back from the last recorded terminator, e.g. -1 takes through the
			// final terminator. Offsets count from before the skipped lines.
			if(field.getLineEndIndex()>0){
				Integer length = (Integer) lineLengths.get(field.getLineEndIndex() - 1);
				return buffer.getBlock(length.intValue() - skipped);
			}else{
				Integer length = (Integer) lineLengths.get(lineLengths.size() + field.getLineEndIndex());
				return buffer.getBlock(length.intValue() - skipped);
			}
		}else {
			throw new TCIException(
							"只有分隔类型为length,separator,dynamic_length的时候才能够调用这个方法，现在为："
									+ field.getSplitType());
		}
	}

	/**
	 * 把一个字段对应的字节数据，还原为字段对应的数据项目
	 * 
	 * @param fileDef
	 *            FileDef 与字段相关的报文定义
	 * @param field
	 *            FileField 对应字段
	 * @param block
	 *            BufferReader 存放了与字段对应的字节数据
	 * @throws TCIException
	 *             不支持的数据类型
	 * @return Object 还原后的数据
	 */
	private Object toObject(FileDef fileDef, FileField field, BufferReader block)
			throws TCIException {
		String dataType = field.getDataType();
		// Structure fields are parsed as a list of records repeated until their own block is used
		// up.
		if (field.isStructure()) {
			return toList(fileDef, field.getStructure(), block);
		} else if (field.isConstant()) {
			return field.getDefaultValue();
		} else if ("String".equals(dataType)) {
			// An empty block gives an empty string, so it never reaches map lookup.
			if (block == null || !block.hasBytes()) {
				return "";
			}
			byte[] bytes = block.getBytes();
			String value = new String(bytes);
			if (field.isMap()) {
				if (fileDef.getMapSet() == null) {
					throw new TCIException(
							"文件报文定义错误，有字段需要进行映射转换，但是，没有定义<map-set/>，错误的报文为："
									+ fileDef.getName());
				}
				MapItem map = fileDef.getMapSet().getMapItem(field.getMapName());
				if (map == null) {
					throw new TCIException(
							"文件报文定义错误，有字段需要进行映射转换，但是，没有定义名字为：["
									+ field.getMapName() + "]的<map/>，错误的报文为："
									+ fileDef.getName());

				}
				// A mapped value with no entry in the map is an error rather than being passed
				// through.
				Object obj = map.getValue(value);
				if (obj == null) {
					throw new TCIException(
							"字段需要进行映射，但是，在映射集中没有找到对应的值，字段的为："
									+ field.getName() + "，值为：" + value);
				}
				return obj;
			}

			return value;
		} else if ("Byte Array".equals(dataType)) {
			return block.getBytes();
		} else {
			throw new TCIException(
					"在字段中定义的数据类型不支持，字段：" + field.getTitle() + " ,数据类型："
							+ field.getDataType() + ",所在类型：" + fileDef.getName());
		}
	}
}
