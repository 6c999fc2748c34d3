/*
 * Turns a datagram definition and a key-value map into one byte array. toBuffer writes the fields
 * of the datagram's own structure in order into a BufferWriter. It then picks the first body item
 * whose condition holds, looks up that send datagram and converts it recursively with the same
 * map, appending its bytes. Each field's value comes from the map by field name, or from the
 * field's default if it is constant. The value becomes bytes, with nested structures converted
 * once per list element, and is then cut or padded to a fixed length or followed by a separator.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.Datagram;
import com.lorneno.tci.def.DatagramItem;
import com.lorneno.tci.def.Field;
import com.lorneno.tci.def.Structure;
import com.lorneno.tci.expression.TCIExpression;
import com.lorneno.tci.log.TCILogger;

import java.util.List;
import java.util.Map;

/**
 * 负责从Map向字节数组转换
 */
public class SendByteConverter {
	/**
	 * Used only for per-field debug tracing, and only when debug is enabled.
	 */
	private static final TCILogger logger = TCILogger.getLogger(SendByteConverter.class);

	/**
	 * Shared zero-length result for absent values, so writing it adds nothing to the buffer.
	 */
	private static final byte[] NULL_BYTES = new byte[0];
	
	/**
	 * 转换
	 * @param datagram
	 * @param data
	 * @return  byte[]
	 */
	public byte[] toBuffer(Datagram datagram, Map data)throws TCIException{
		// A single writer collects the structure bytes first and the body bytes second, so the
		// body always follows the fields of this datagram.
		BufferWriter buffer = new BufferWriter();
		//处理报文报文主体头中的结构
		appendStructureBytes(datagram,datagram.getStructure(),data,buffer);
		//处理报文的包体
		appendBodyBytes(datagram,data,buffer);
		return buffer.getBytes();
	}
	
	/**
	 * 处理body部分
	 */
	private void appendBodyBytes(Datagram datagram, 
								 Map data, 
								 BufferWriter buffer)  
			throws TCIException {
		List datagrams = datagram.getBody();
		// With no body items, the output ends after this datagram's own fields.
		if(datagrams == null || datagrams.isEmpty())  return;
		Datagram body = null;
		String datagramName = null;
		String projectName = null;
		for(int i=0;i< datagrams.size();++i){
			DatagramItem item = (DatagramItem)datagrams.get(i);
			// Items are tested in list order and only the first match is used. An item with a null
			// or empty condition always matches, so any items after it are never reached.
			if(item.getCondition() == null || item.getCondition().length() == 0 || TCIExpression.eval(item.getCondition(),data)){
				datagramName = item.getDatagramName();
				if(datagramName == null ||  datagramName.length() == 0)
					throw new TCIException("在报文中的<body/>中定义了子报文，但是，子报文的名字没有设置或者设置为空：报文：" 
										+datagram.getName());
				projectName = item.getProjectName();
				break;
			}
		}
		
		// No item matched, so nothing is appended after the structure.
		if(datagramName == null)   return;
		// An item without a project name falls back to the enclosing datagram's project.
		if(projectName == null || projectName.length() == 0) projectName = datagram.getProjectName();
		body = TCPControllerHelper.getSendDatagram(projectName,datagramName);
		
		if(body == null)
			throw new TCIException("不能够找到报文："+projectName +","+datagramName);
		
		//递归，直到处理完所有的发送报文
		byte[] bytes = toBuffer(body,data);
		// The child's complete output, its own fields plus its own matching body, is appended. The
		// recursion continues until a datagram has no body or no matching item.
		buffer.write(bytes);
	}
	
	/**
	 * 把map中的某一个字段的信息追加到bufferWriter上
	 * @param data    输入数据的键值对
	 * @param structure   报文的结构
	 * @param buffer
	 * @throws TCIException
	 */
	private void appendStructureBytes(Datagram datagram,
									  Structure structure, 
									  Map data, 
									  BufferWriter buffer) throws TCIException{
		List fields = structure.getFields();
		//依次处理每一个字段
		for(int j = 0;j < fields.size();++j){
			// Fields are written back to back with no extra framing. The only delimiters are the
			// separators that individual fields add.
			Field field = (Field)fields.get(j);
			byte[] block = null;
			// A missing key yields null and therefore an empty block. Fixed-length padding may
			// then fill the whole field.
			Object value = getValue(field,data); //普通的元素值或者是List
			
			//把 Object转换成字节数组的操作
			block = objectToBytes(datagram,field,value);	
			
			//1、处理字节数组的补齐(针对定长)
			if("length".equals(field.getSplitType()) && field.getLength() > 0){
				// Only fields with split type "length" and a positive length are cut or padded. A
				// length of 0 leaves the bytes unchanged.
				block = complementBlock(datagram,field,block);
			}			
			//2、 针对不定长的处理
			else if("separator".equals(field.getSplitType())){
				block = appendSeparator(field,block);
			}
			
			if(block == null) block = NULL_BYTES;
			buffer.write(block);
			if(logger.isDebugEnabled()) logger.debug("field:"+field.getName() + " 对象的值:"+value +"  转换后的字节长度:"+ block.length +" 数据内容:"+ new String(block));
			if(logger.isDebugEnabled()) logger.debug("===>现在的buffer的长度:"+buffer.length());
		}	
	}
	
	/**
	 * 补齐定长，然后构成新的数组，以后处理追加分隔符的情况
	 * @param field
	 * @param block
	 * @return  byte[]
	 * @throws TCIException
	 */
	private byte[] complementBlock(Datagram datagram,
								   Field field, 
								   byte[] block) 
			throws TCIException{
		// The values handled below are null or "no" (no padding), "definition" and "default". Any
		// other value throws an exception unless the block already needs cutting or already has
		// the exact length.
		String mode = field.getComplementMode();   //补齐方式
		
		if(!"length".equals(field.getSplitType()) || 
		   field.getLength() < 0){
			throw new TCIException("编程错误，必须在定长的情况下才能够调用");
		}
		//字段的长度小于字符串的长度，则需要截取
		if(field.getLength() < block.length){
			// A value that is too long is cut to its leftmost bytes in every mode. For example,
			// length 4 and "ABCDEF" give "ABCD".
			byte[] newBlock = new byte[field.getLength()];
			System.arraycopy(block,0,newBlock,0,newBlock.length);
			return newBlock;
		}else if(mode == null || "no".equals(mode)){//不用补齐
			// Without padding, only an exact length passes. A shorter value throws an exception.
			if(field.getLength() == block.length) return block;
			throw new TCIException("字符串错误，对于为定长而且不需要补齐的字段，字符串的长度必须等于设置的长度，字段："+
								   field.getName() + " ,字段的长度："+ field.getLength()+
								   " ,字符串的长度(字节为单位):"+block.length +" ,字符串："+ new String(block));
		}
		
		if(field.getLength() == block.length) return block;
		
		String complementDirection = null;
		byte complementCharacter = 0;
		
		//取得补齐方向
		if("definition".equals(mode)){  //采用字段定义中的补齐方式
			complementDirection =  field.getComplementDirection();
			complementCharacter = field.getComplementCharacter();
		}
		else if("default".equals(mode)){ //采用默认补齐方式
			complementDirection = datagram.getComplement().getDirection();
			complementCharacter =  datagram.getComplement().getCharacter();
		}
		else{
			throw new TCIException("不支持的补齐方式，字段："+field.getName() +"  补齐方式："+ mode);
		}	
		
		//做补齐
		byte[] newBuf = new byte[field.getLength()];
		// The result is positive here, because every longer or equal block has already returned.
		// For example, length 6 and "AB" give count 4.
		int count = field.getLength() - block.length;
		
		//右边补齐字符
		if("left".equals(complementDirection)){
			// "left" keeps the value at the start and fills the tail, so "AB" becomes "AB"
			// followed by four padding bytes.
			System.arraycopy(block,0,newBuf,0,block.length);
			for(int i = 0; i<count;++i)  //对于count为负数的情况，循环结束了
				newBuf[block.length+i] = complementCharacter;
		}
		else if ("right".equals(complementDirection)){
			for(int i =0;i<count;++i) //对于count为负数的情况，循环结束了
				newBuf[i] = complementCharacter;
			// "right" fills the head first and then copies the value at offset count, giving four
			// padding bytes followed by "AB".
			System.arraycopy(block,0,newBuf,count,block.length);
		}else
			throw new TCIException("不支持的补齐方向："+complementDirection);
		
		return newBuf;
	}
	
	/**
	 * 把一个对象转换成byte[]
	 * @param datagram
	 * @return  byte[]
	 */
	private byte[] objectToBytes(Datagram datagram,Field field,Object value) throws TCIException{
		//如果相应的key没有在map中找到。
		if(value == null) return NULL_BYTES;
		
		//如果自段是一个结构，那么，要递归的调用
		if(field.isStructure()){
			// A structure field's value must be a List of Maps. Each element is serialized with
			// the nested structure, and the results are concatenated with no delimiter between
			// elements.
			BufferWriter buffer = new BufferWriter();
			List list = (List)value;   // 类型必须是List
			if(list != null)
				for(int i =0;i<list.size();++i){
					appendStructureBytes(datagram,field.getStructure(),(Map)list.get(i),buffer);
				}
			return buffer.getBytes();
		}

		// Byte arrays are passed through unchanged.
		if(value instanceof byte[]){
			return (byte[])value;
		}
		
		// Any other value uses toString() encoded with the platform default charset. Its byte
		// length can therefore differ from its character count, which affects fixed-length cutting
		// and padding.
		return value.toString().getBytes();
	}
	
	/**
	 * 设置不定长的字符串的情况
	 * @param field
	 * @param block
	 * @return  byte[]
	 */
	private byte[] appendSeparator(Field field, byte[] block){
		byte[] bytes = field.getSeparatorBytes();
		// An empty value still produces the separator, so the empty field keeps its place in the
		// output.
		if( block == null || block.length == 0){
			return bytes;
		}
		
		// The value bytes come first and the separator bytes follow.
		byte[] newBuf = new byte[block.length + bytes.length];
		System.arraycopy(block,0,newBuf,0,block.length);
		System.arraycopy(bytes,0,newBuf,block.length,bytes.length);
		return newBuf;
	}
	
	/**
	 * 取得某一个field的值
	 * @param field
	 * @param data
	 * @return  Object
	 */
	private Object getValue(Field field, Map data){
		//全局依据Map的key取得
		if(field.isConstant()){
			// Constant fields ignore the map and always use the field's default value.
			return field.getDefaultValue();
		}
		return data.get(field.getName());
	}

}
