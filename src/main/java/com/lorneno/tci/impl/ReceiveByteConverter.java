/*
 * Parses a received byte array into a Map by walking a datagram definition, reading fields in
 * order from one shared BufferReader so that each read starts where the previous one stopped.
 * Plain fields are cut by fixed length, separator or a length taken from an earlier field, then
 * padding is stripped and the bytes are decoded. Count-split structures repeat a nested structure
 * as many times as an earlier field says. After the fields, addition data is mapped from parsed
 * values, and a conditionally chosen body datagram is parsed recursively into the same map. Bytes
 * left over end up under KEY_BYTES.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.AdditionDataSet;
import com.lorneno.tci.def.DataItem;
import com.lorneno.tci.def.Datagram;
import com.lorneno.tci.def.DatagramItem;
import com.lorneno.tci.def.Field;
import com.lorneno.tci.def.MapItem;
import com.lorneno.tci.def.ReceiveDatagram;
import com.lorneno.tci.def.Structure;
import com.lorneno.tci.expression.TCIExpression;
import com.lorneno.tci.log.TCILogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveByteConverter{
	private static final TCILogger logger = TCILogger.getLogger(ReceiveByteConverter.class);
	private static final byte[] NULL_ARRAY = new byte[0];
	
	/**
	 * Map中这个key对应的value为解析后剩余的byte[]
	 */
	public static final String KEY_BYTES = "__bytes__";
	
	/**
	 * Any body datagrams share this buffer and map, so the result is one flat map covering the
	 * parent and all chosen children.
	 */
	public Map toMap(Datagram datagram, byte[] data, String charset) throws TCIException{
		BufferReader buffer = new BufferReader(data);
		Map map = new HashMap();
		toMap(datagram, buffer, charset, map);
		
		this.checkKey(map);
		// The remainder is stored only after checkKey, so a field that used the reserved name with
		// a non-byte value fails instead of being silently replaced.
		map.put(KEY_BYTES, buffer.getBlock(-1).getBytes());
		
		return map;
	}
	
	/**
	 * Order matters: addition data reads already parsed field values, and body conditions are
	 * evaluated against the map after both steps.
	 */
	private Map toMap(Datagram datagram, BufferReader buffer, String charset, Map map) throws TCIException{		
		toMap(datagram, datagram.getStructure(), buffer, charset, map);

		//附加数据
		if(datagram instanceof ReceiveDatagram){
			appendAdditionDataSet((ReceiveDatagram)datagram, map);
		}
		
		// The same map is passed as both the condition data and the target, so conditions see
		// every value parsed so far, including addition data.
		appendBody(datagram, map, buffer, charset, map);
		
		return map;
	}
	
	/**
	 * 检查一下Map里面，key为__bytes__，那么它的value应该是byte[]
	 * @param map
	 * @throws TCIException 
	 */
	private void checkKey(Map map) throws TCIException {
		Object bytes = map.get(KEY_BYTES);
		if(bytes != null && !(bytes instanceof byte[])){
			throw new TCIException(KEY_BYTES +"为保留的key，不能够在字段中使用，现在这个key对应的值为：" + bytes);
		}
	}

	/**
	 * The first body item whose condition is empty or evaluates true is chosen; later items are
	 * not examined. If none match, null is returned and no more bytes are consumed.
	 */
	private Map appendBody(Datagram datagram, Map data, BufferReader buffer, String charset, Map map ) throws TCIException {
		List bodyList = datagram.getBody();
		if(bodyList == null || bodyList.isEmpty()) return null;
		
		Datagram child = null;
		String name = null;
		String project = null;
		
		for(int i=0; i<bodyList.size(); i++){
			DatagramItem item = (DatagramItem)bodyList.get(i);
			if(item.getCondition() == null || item.getCondition().length() == 0 || TCIExpression.eval(item.getCondition(), data)){
				name = item.getDatagramName();
				if(name == null || name.length() == 0){
					throw new TCIException("在报文中的<body/>中定义了子报文，但是，子报文的名字没有设置或者设置为空：" + "报文：" + datagram.getName());
				}
				
				project = item.getProjectName();
				break;
			}
		}
		
		// Name stays null only when no item matched, since a matched item with an empty name has
		// already thrown.
		if(name == null) return null;
		// A body item without its own project inherits the parent datagram's project.
		if(project == null || project.length() == 0){
			project = datagram.getProjectName();
		}
		
		child = TCPControllerHelper.getReceiveDatagram(project, name);
		if(child == null){
			throw new TCIException("不能够找到报文：" + project + "," + name);
		}
		
		// This recursion also handles the child's own addition data and body, so bodies can nest.
		toMap(child, buffer, charset, map);
		
		return map;
	}

	private static Map createMap(){
		return new HashMap();
	}

	/**
	 * @param structure 报文的结构，包含字段集合
	 * @param buffer 所有的要解析的buffer
	 * @param charset 字符集
	 * @param map
	 * @throws TCIException
	 */
	private void toMap(Datagram datagram, Structure structure, BufferReader buffer, String charset, Map map) throws TCIException {
		// Fields are processed in definition order and each one consumes bytes, so a field may
		// only refer, for count or length, to fields defined before it.
		List fields = structure.getFields();
		for(int i = 0; i < fields.size(); i++){
			Field field = (Field)fields.get(i);
			
			if("count".equals(field.getSplitType())){
				if(!field.isStructure()){
					throw new TCIException("使用前面的字段来计算循环次数，那么，字段必须为结构体，错误的字段为：" + field.getTitle() + ",所在的报文为：" + datagram.getName());
				}
				
				/*处理结构体*/
				
				//得到需要循环的次数
				String temp = (String)map.get(field.getCountFieldName());
				// A missing or blank count field counts as 0 before the offset; for example a
				// value of "3" with offset -1 gives 2 records, while "0" with offset -1 throws.
				int count = 0;
				try{
					if(temp != null && (temp = temp.trim()).length() > 0){
						count = Integer.parseInt(temp);
					}
				}catch(NumberFormatException e){
					throw new TCIException("结构体使用前面的字段来指明循环的次数，但是，此字段的值不能够转换为整型，出现错误的结构体为：" + field.getTitle() + ",所在报文为：" + datagram.getName() + ",用来获得循环次数的字段的值为：" + temp, e);
				}
				//加上偏移量
				count = count + field.getCountOffset();
				if(count < 0){
					throw new TCIException("结构体使用前面的字段来指明循环的次数，但是，此字段的值小于0，出现错误的结构体为：" + field.getTitle() + ",所在报文为：" + datagram.getName() + ",用来获得循环次数的字段的值为：" + temp + ",偏移量为:" + field.getCountOffset());
				}
				
				//初始化
				List values = new ArrayList(Math.min(count, buffer.getLength()));
				for(int j = 0; j < count; j++){
					Map record = createMap();
					// Each record gets its own map so its field names don't collide with the outer
					// ones; records read straight from the shared buffer rather than from a
					// separate block.
					toMap(datagram, field.getStructure(), buffer, charset, record);
					
					values.add(record);
				}
				
				map.put(field.getName(), values);
			}else{
				//得到字段对应的字节数据
				BufferReader block = getBlock(datagram, field, buffer, map);
				byte[] temp = block.getBytes();
				
				//得到字段的值
				Object value = toObject(datagram, field, block, charset);
				if(logger.isDebugEnabled()){
					logger.debug("field:" + field.getName() + "  对应的字节数据，长度：" + temp.length + " 数据：" + new String(temp) + " ==>转换后的值：" + value);
				}
				
				// A later field with the same name replaces the earlier value.
				map.put(field.getName(), value);
			}			
		}
	}
	
	/**
	 * @param structure 报文的结构，包含字段集合
	 * @param buffer 所有的要解析的buffer
	 * @param charset 字符集
	 * @return 每一条记录对应一个Map
	 * @throws TCIException
	 */
	private List toList(Datagram datagram, Structure structure, BufferReader buffer, String charset) throws TCIException {
		// Used for structure fields cut by length, separator or dynamic length: their block is
		// parsed record after record until it has no bytes left, one map per record.
		List list = new ArrayList();
		
		while(buffer != null && buffer.hasBytes()){
			Map map = createMap();
			toMap(datagram, structure, buffer, charset, map);
			
			list.add(map);
		}
		
		return list;
	}
	
	/*附加数据*/
	private void appendAdditionDataSet(ReceiveDatagram datagram, Map data){
		// Each data item looks up the parsed value of its field as a key into the named map item;
		// a missing or empty value yields "" without consulting the map.
		AdditionDataSet additionDataSet = datagram.getAdditionDataSet();
		
		// 映射DataItem
		List dataItems = additionDataSet.getDataItems();
		for (int i = 0; i < dataItems.size(); i++) {
			DataItem dataItem = (DataItem) dataItems.get(i);
			MapItem mapItem = datagram.getMapSet().getMapItem(
					dataItem.getMapName());
			String key = (String) data.get(dataItem.getFieldName());
			
			// 目前如果没有找到报文映射的值，那么不报错
			Object value = null;
			if (key == null || key.length() == 0)
				//设置值为Empty
				value = "";
			else
				value = mapItem.getValue(key);

			data.put(dataItem.getName(), value);
		}
	}

	/**
	 * 主要是用来去掉补齐的字符，主要适用于定长数据
	 * @param block
	 */
	private void removeComplement(Datagram datagram, Field field, BufferReader block) throws TCIException{
		//字段为定长，那么，字节数组的长度必须等于字段的长度
		if(field.getLength() != block.getLength()){
			// Only called with a block just cut to the field's length, so this guards against a
			// short block.
			throw new TCIException("字段的长度为定长，那么，字段的长度必须等于字节的长度，而现在，字段的长度为：" + field.getLength() + ",字节的长度：" + block.getLength() + "，接收到的数据为：" + new String(block.getBytes()));
		}
		
		//字段如果不需要补齐，则，直接构造为Object
		if(field.getComplementMode() == null || "no".equals(field.getComplementMode()))
			return;
		
		//得到补齐字符
		String direction = null;
		byte character = 0;
		
		// "definition" uses the field's own padding settings, "default" the datagram-wide ones.
		if("definition".equals(field.getComplementMode())){
			direction = field.getComplementDirection();
			character = field.getComplementCharacter();
		}else if("default".equals(field.getComplementMode())){
			direction = datagram.getComplement().getDirection();
			character = datagram.getComplement().getCharacter();
		}else{
			throw new TCIException("接收报文定义错误，不支持的补充模式，报文：" + datagram.getName() + "  错误的Field：" + field.getName());
		}
		
		//去掉补齐的字符
		if(logger.isDebugEnabled()){
			logger.debug("===>准备去掉补齐的字符，补齐方式：" + direction + ",补齐字符的ascii码：" + character + "，原始的字节数：" + block.getLength() + "，内容：" + new String(block.getBytes()));
		}
		// The direction names the side the padding sits on; right passes true to removeBytes, left
		// passes false.
		if("right".equals(direction)){
			block.removeBytes(character, true);
		}else if("left".equals(direction)){
			block.removeBytes(character, false);
		}else{
			throw new TCIException("不支持的对齐方式 =>" + direction);
		}
		if(logger.isDebugEnabled()){
			logger.debug("===>去掉补齐字符的结果，字节数：" + block.getLength() + "，内容：" + new String(block.getBytes()));
		}
	}
	
	/**
	 * 构造Object的过程分为两步，1、获得这个字段对应的字节数组 2、把字节数组转变为Object
	 * @param data 保存了所有的转换后的数据，主要是对动态长度
	 * @throws TCIException 
	 */
	private BufferReader getBlock(Datagram datagram, Field field, BufferReader buffer, Map data) throws TCIException{
		// Each branch returns the field's bytes and leaves the buffer positioned after them,
		// separator included.
		if("length".equals(field.getSplitType())){
			//如果字段的分隔类型为长度，那么长度不能够超出剩余的数据
			if(field.getLength() > buffer.getLength()){
				throw new TCIException("buffer没有按照定义来封装，长度不足，希望的是：" + field.getLength() + " 而现在只有：" + buffer.getLength());
			}
			
			/*返回当前的指定长度的字节数组*/
			BufferReader block = buffer.getBlock(field.getLength());
			//长度大于0时去掉补齐的字符
			if(field.getLength() > 0) removeComplement(datagram, field, block);
			
			return block;
		}else if("separator".equals(field.getSplitType())){
			if(field.getSeparatorBytes() == null || field.getSeparatorBytes().length == 0){
				throw new TCIException("字段使用分隔符来区分，但没有定义分隔符，错误的字段：" + field.getTitle());
			}
			
			//分隔字符列表
			byte[] sp = field.getSeparatorBytes();
			
			//得到分隔字符的index
			int index = buffer.indexOf(sp);
			
			/* 如果没有找到分隔符
			 * 则设置当前的结束位置为buffer的长度
			 * 最终会拿到剩下的所有的数据(byte)构造数据
			 */
			if(index < 0){
				// With no separator found, the field takes all remaining bytes, so it should be
				// the last field read this way.
				return buffer.getBlock(-1);
			}else{
				/*找到分隔符
				 * 则，返回分隔符位置前面的字节
				 * 则，移动当前buffer的position在分隔符的位置之后
				 */
				BufferReader block = buffer.getBlock(index - buffer.getPosition());
				//当前指针推移
				for(int i = 0; i < sp.length; i++){
					buffer.get();
				}
				
				return block;
			}
		}else if("dynamic_length".equals(field.getSplitType())){
			// The length comes from an earlier field's parsed value, looked up by name in the map
			// built so far.
			return buffer.getDynamicBlock((String)data.get(field.getLengthFieldName()), field);
		}else{
			throw new TCIException("只有分隔类型为length,separator,dynamic_length的时候才能够调用这个方法，现在为：" + field.getSplitType());
		}
	}
	
	/**
	 * <p><b>从报文解析数据的时候，把解析后的数据转变为可以被识别的数据类型，比如String，byte[]等等</b></p>
	 * <p>报文解析的最后通过这个方法得到字段最终从报文里面解析出来后的值，比如，字段的数据类型为String,那么，这个字段通过这个方法后，得到的Object实际对象为String对象
	 * <br/>String通过指定的字符集来构造，没有指定时使用缺省的字符集
	 * </p>
	 * 
	 * @param field 当前的字段
	 * @param block 从整个字节数据中截取到的当前字段对应的字节数组
	 * @param charset buffer对应的字节码
	 * @return 结构体为List，否则为String、byte[]或字段的缺省值
	 * @throws TCIException
	 */
	private Object toObject(Datagram datagram, Field field, BufferReader block, String charset) throws TCIException{
		// Structures become record lists parsed from the block, constants ignore the bytes and use
		// the default value, String decodes with the given charset or the platform default, and
		// Byte Array keeps the raw bytes.
		String type = field.getDataType();
		Object value = null;

		//判断字段的分组
		if(field.isStructure()){
			value = toList(datagram, field.getStructure(), block, charset);
		}else if(field.isConstant()){
			//常量
			value = field.getDefaultValue();
		}else{
			if("String".equals(type)){
				//判断是否为空
				if(block == null || !block.hasBytes()){
					// An empty field becomes "" rather than null, so later lookups such as counts
					// and mapping keys see a blank value.
					value = "";
				}else{
					byte[] bytes = block.getBytes();
					
					if(charset == null){
						value = new String(bytes);
					}else{
						try{
							value = new String(bytes, charset);
						}catch(UnsupportedEncodingException e){
							throw new TCIException("使用了不支持的字符集：" + charset, e);
						}
					}
				}
			}else if("Byte Array".equals(type)){
				value = block.getBytes();
			}else{
				throw new TCIException("在字段中定义的数据类型不支持，字段：" + field.getTitle() + " ,数据类型：" + field.getDataType() + ",所在类型：" + datagram.getName()); 
			}
		}
		
		return value;
	}
}
