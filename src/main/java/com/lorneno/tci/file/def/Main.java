/*
 * Loads two XML resources that sit next to this class, builds a file definition from each with one
 * shared FileBuilder, and prints every part of each definition to standard output. printFileDef
 * prints the header values, each map with its entries, and the complement settings, then passes
 * the structure to printStructure. printStructure gathers all fields into one StringBuffer and
 * recurses into nested structures, so child fields appear right after their parent field. A
 * TCIException from parsing or building ends the run with a stack trace, and if the first resource
 * fails the second is never read.
 */
package com.lorneno.tci.file.def;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.Entry;
import com.lorneno.tci.def.MapItem;
import com.lorneno.tci.util.XMLHelper;

import java.util.List;

import org.w3c.dom.Document;

/**
 * 用于测试
 */
public class Main {
	public static void main(String args[]){
		try{
			FileBuilder builder=new FileBuilder();
			Document doc=null;
			FileDef fd=null;
			
			// getResourceAsStream resolves the name against Main's package, so file-1.xml must be
			// in the same package directory on the classpath.
			doc=XMLHelper.getDocument(Main.class.getResourceAsStream("file-1.xml")) ;
			fd=builder.buildFileDef(doc);
			printFileDef(fd);
			
			doc=XMLHelper.getDocument(Main.class.getResourceAsStream("file-2.xml")) ;
			fd=builder.buildFileDef(doc);
			printFileDef(fd);

		}catch(TCIException te){
			te.printStackTrace();
		}
		
	}
	
	private static void printFileDef(FileDef fd){
		System.out.println("------------------------------");
		System.out.println(fd.getName());
		System.out.println(fd.getDescription());
		System.out.println(fd.getDirection());
		System.out.println(fd.getProperties());
		
		// The maps list must hold MapItem objects, and each entries list must hold Entry objects,
		// or the casts below fail.
		List maps=fd.getMapSet().getMaps();
		for(int i=0;i<maps.size();i++){
			MapItem m=(MapItem)maps.get(i);
			System.out.println(m.getName()+":"+m.getDescription());
			List list=m.getEntries();
			for(int j=0;j<list.size();j++){
				Entry e=(Entry)list.get(j);
				System.out.println("entry="+e.getKey()+","+e.getValue());
			}
		}
		
		// Prints the same maps again through the list's toString, after the per-entry lines above.
		System.out.println(fd.getMapSet().getMaps());
		
		System.out.println(fd.getComplement().isEnabled());
		System.out.println(fd.getComplement().getCharacter());
		System.out.println(fd.getComplement().getDirection());
		
		printStructure(fd.getStructure());
	}
	
	private static void printStructure(FileStructure fs){
		StringBuffer sb=new StringBuffer();
		// One buffer is threaded through the recursion so the whole tree, however deep, is printed
		// in a single println.
		printStructure(fs,sb);
		System.out.println(sb.toString());
		
	}
	
	private static void printStructure(FileStructure fs,StringBuffer sb){
		
		List list=fs.getFields();
		for(int i=0;i<list.size();i++){
			FileField field=(FileField)list.get(i);
			sb.append("title="+field.getTitle()).append(",");
			sb.append("name="+field.getName()).append(",");
			sb.append("data-type="+field.getDataType()).append(",");
			sb.append("type="+field.getType()).append(",");
			sb.append("default-value="+field.getDefaultValue()).append(",");
			sb.append("length="+field.getLength()).append(",");
			sb.append("separator="+field.getSeparatorBytes()).append(",");
			sb.append("length-field="+field.getLengthFieldName()).append(",");
			sb.append("count="+field.getCountFieldName()).append(",");
			sb.append("count-offset="+field.getCountOffset()).append(",");
			sb.append("line-chars="+field.getLineChars()).append(",");
			sb.append("line-start-index="+field.getLineStartIndex()).append(",");
			sb.append("line-end-index="+field.getLineEndIndex()).append(",");
			sb.append("map-name="+field.getMapName()).append(",");
			sb.append("comment="+field.getComment()).append(",");
			sb.append("\n");
			// Nested fields are appended between a field's line and its trailing blank line, so
			// the depth of the output follows the nesting of the definition.
			if(field.isStructure()) printStructure(field.getStructure(),sb);
			sb.append("\n");
		}
	}
}
