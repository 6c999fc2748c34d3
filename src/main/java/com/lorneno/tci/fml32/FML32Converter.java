/*
 * Converts between a Map keyed by field name and a TypedFML32 buffer, guided by the field list of
 * an FML32Def. toFML32 walks the fields, coerces each value with convertObject to the Java type
 * the field's type code requires, and writes it with Fchg, at occurrence 0 or, for multi fields,
 * once per List element. toMap does the reverse with Fget, reading every occurrence counted by
 * Foccur into a List for multi fields. An Ferror from the buffer is wrapped in a TCIException that
 * names the field.
 */
package com.lorneno.tci.fml32;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.fml32.def.FML32Def;
import com.lorneno.tci.fml32.def.FML32Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weblogic.wtc.jatmi.Ferror;
import weblogic.wtc.jatmi.TypedFML32;

public class FML32Converter {
	
	public TypedFML32 toFML32(FML32Def fmlDef,Map data) throws TCIException{
		TypedFML32 ret=new TypedFML32();
		if(fmlDef==null) throw new TCIException("FML32Def 不能为 null");
		
		List list=fmlDef.getFields();
		for(int i=0;i<list.size();i++){
			FML32Field field=(FML32Field)list.get(i);
			// A key that is missing from data reads as null; a multi field's value must be a List,
			// or the cast below fails.
			Object value=data.get(field.getName())	;
			if(field.isMulti()){
				List multValue=(List)value;
				for(int j=0;j<multValue.size();j++){
					try{
						// The occurrence index is the list position, so a value of ["a","b"] is
						// written to occurrences 0 and 1.
						ret.Fchg(field.getId() ,j,convertObject(multValue.get(j),field.getType()));
					}catch(Ferror fe){
						throw new TCIException("设置字段["+field.getName()+"]失败",fe);
					}
					
				}
			}else{
				value=convertObject(value,field.getType());
				try{
					ret.Fchg(field.getId() ,0,value);
				}catch(Ferror fe){
					throw new TCIException("设置字段["+field.getName()+"]失败",fe);
				}
				
			}
		}
		return ret;
	}
	
	// fieldType 为FML32字段类型代码
	private Object convertObject(Object value,int fieldType) throws TCIException{
		// Null values and strings that are blank after trimming become null before any type check,
		// so "  " for a numeric field gives null instead of a parse error; the type codes are then
		// matched one at a time.
		if(value==null) return null;
		if(value instanceof String && ((String)value).trim().length()==0) return null;
		// Code 6 accepts only byte[] and does no conversion from strings.
		if(6==fieldType){
			if(value instanceof byte[]) return value;
			throw new TCIException("对于类型为["+fieldType+"]的字段,对象的类型必须为byte[],而现在为:"+value.getClass().getName());
		}
		if(2==fieldType){
			if(value instanceof Character) return value;
			// Only the first character of a string is kept, so "AB" becomes 'A' and " x" keeps its
			// leading space, because trimming is used only for the blank test.
			if(value instanceof String) return new Character(((String)value).toCharArray()[0]);
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Character或String,而现在为:"+value.getClass().getName());
		}
		// Codes 8 and 4 both produce a Double, from a Double or a parsed string such as "1.5".
		if(8==fieldType){
			if(value instanceof Double) return value;
			if(value instanceof String) {
				try{
					return new Double(Double.parseDouble((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为数值类型！",ne);
				}
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Double或String,而现在为:"+value.getClass().getName());
		}
		if(4==fieldType){
			if(value instanceof Double) return value;
			if(value instanceof String) {
				try{
					return new Double(Double.parseDouble((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为数值类型！",ne);
				}
				
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Double或String,而现在为:"+value.getClass().getName());
		}
		// Code 3 produces a Float, and a parse failure is reported without the underlying
		// exception as its cause.
		if(3==fieldType){
			if(value instanceof Float) return value;
			if(value instanceof String) {
				try{
					return new Float(Float.parseFloat((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为数值类型！");
				}
				
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Float或String,而现在为:"+value.getClass().getName());
		}
		// Codes 7 and 1 both produce an Integer; "12a" or a value outside the int range fails with
		// a TCIException.
		if(7==fieldType){
			if(value instanceof Integer) return value;
			if(value instanceof String) {
				try{
					return new Integer(Integer.parseInt((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为整数类型");
				}
				
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Integer或String,而现在为:"+value.getClass().getName());
		}
		if(1==fieldType){
			if(value instanceof Integer) return value;
			if(value instanceof String) {
				try{
					return new Integer(Integer.parseInt((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为整数类型",ne);
				}
				
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Integer或String,而现在为:"+value.getClass().getName());
		}
		// Code 0 produces a Short, so "70000" is out of range and fails with a TCIException.
		if(0==fieldType){
			if(value instanceof Short) return value;
			if(value instanceof String) {
				try{
					return new Short(Short.parseShort((String)value));
				}catch(NumberFormatException ne){
					throw new TCIException(value+" 不能转换为数值类型！",ne);
				}
				
			}
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为Short或String,而现在为:"+value.getClass().getName());
		}
		// Code 5 passes strings through unchanged and rejects every other type.
		if(5==fieldType){
			if(value instanceof String) return value;
			throw new TCIException("对于类型为["+fieldType+"]额字段，对象的类型必须为String,而现在为:"+value.getClass().getName());
		}
		
		// Codes 11, 9 and 10 are rejected outright, whatever the value.
		if(11==fieldType){
			throw new TCIException("不支持 FML.FLD_VIEW32 这种类型");
		}
		if(9==fieldType){
			throw new TCIException("不支持 FML.FLD_PTR 这种类型");
		}
		if(10==fieldType){
			throw new TCIException("不支持 FML.FLD_FML32 这种类型");
		}
		// A type code not matched above converts to null.
		return null;
		
	}
	
	public Map toMap(FML32Def fmlDef,TypedFML32 fml) throws TCIException{
		Map map=new HashMap();
		List list=fmlDef.getFields();
		for(int i=0;i<list.size();i++){
			FML32Field field=(FML32Field)list.get(i);
			if(field.isMulti()){
				List ret=new ArrayList();
				// Foccur gives the occurrence count, so a field that is absent from the buffer
				// gives an empty list, not null.
				int size=fml.Foccur(field.getId());
				for(int j=0;j<size;j++){
					try{
						Object value=fml.Fget(field.getId() ,j);
						ret.add(value);
					}catch(Ferror fe){
						throw new TCIException("从FML32中得到字段["+field.getName()+"]失败",fe);
					}
					
				}
				map.put(field.getName(),ret);
			}else{
				try{
					// Non-multi fields read only occurrence 0; any further occurrences are
					// ignored.
					Object o=fml.Fget(field.getId() ,0);
					map.put(field.getName(),o);
				}catch(Ferror fe){
					throw new TCIException("从FML32中得到字段["+field.getName()+"]失败",fe);
				}
				
			}
		}
		return map;
	}

}
