/*
 * Turns an XML DOM document into a FileDef by walking its root element. It reads the name,
 * direction, description and optional datagram-wide complement, then the required top-level
 * structure. The optional properties, map-set and addition-data-set sections follow. Fields are
 * built one per <field> element; a field of data type Structure recurses into its own <structure>
 * child, giving nested field lists. Separator and pad-character text is turned into bytes here, so
 * the converter only works with bytes at send time.
 */
package com.lorneno.tci.file.def;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.AdditionDataSet;
import com.lorneno.tci.def.DataItem;
import com.lorneno.tci.def.Entry;
import com.lorneno.tci.def.MapItem;
import com.lorneno.tci.util.XMLHelper;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileBuilder {
    private static final byte[] NULL_BYTES = new byte[0];

    public FileBuilder() {
        super();
    }

    /**
     * Absent attributes come back from the DOM as empty strings, not null, so the name and
     * direction may be "".
     */
    public FileDef buildFileDef(Document document) throws TCIException {
        Element rootEle = document.getDocumentElement();

        FileDef fileDef = new FileDef();
        fileDef.setName(rootEle.getAttribute("name"));
        fileDef.setDirection(rootEle.getAttribute("direction"));

        fileDef.setDescription(XMLHelper.getElementText(XMLHelper.getElement(
                rootEle, "description")));

        Element complementEle = XMLHelper.getElement(rootEle, "complement");

        // The presence of <complement> alone enables it; direction and pad byte are read from its
        // attributes.
        if (complementEle != null) {
            fileDef.getComplement().setEnabled(true);
            fileDef.getComplement()
                    .setDirection(complementEle.getAttribute("direction"));
            fileDef.getComplement().setCharacter(string2Byte(complementEle));
        } else {
            fileDef.getComplement().setEnabled(false);
        }

        Element structureEle = XMLHelper.getElement(rootEle, "structure");

        // Every datagram needs a top-level field list; without one nothing could be written.
        if (structureEle == null) {
            throw new TCIException("文件报文定义错误,必须要有一个<structure/>元素,错误的报文为:"
                    + fileDef.getName());
        }

        // Fields keep only their map names; those names are matched against the map-set later, at
        // conversion, so map-set may follow structure in document order.
        buildStructure(structureEle, fileDef.getStructure());

        Element propertieEle = XMLHelper.getElement(rootEle, "properties");

        if (propertieEle != null) {
            buildProperties(propertieEle, fileDef);
        }

        Element mapSetEle = XMLHelper.getElement(rootEle, "map-set");

        if (mapSetEle != null) {
            buildMapSet(mapSetEle, fileDef);
        }

        Element additionDataSetEle = XMLHelper.getElement(rootEle,
                "addition-data-set");

        if (additionDataSetEle != null) {
            buildAdditionDataSet(additionDataSetEle, fileDef);
        }

        return fileDef;
    }

    /**
     * Each <data-item> becomes one DataItem appended to the datagram's existing list, in document
     * order.
     */
    private void buildAdditionDataSet(Element element, FileDef fileDef) {
        AdditionDataSet dataSet = fileDef.getAdditionDataSet();

        List list = XMLHelper.getElements(element, "data-item");

        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);

            DataItem item = new DataItem();
            buildDataItem(child, item);
            dataSet.getDataItems().add(item);
        }
    }

    private void buildDataItem(Element element, DataItem item) {
        item.setTitle(element.getAttribute("title"));
        item.setName(element.getAttribute("name"));
        item.setFieldName(element.getAttribute("field-name"));
        item.setMapName(element.getAttribute("map-name"));

        if (element.hasAttribute("comment")) {
            item.setComment(element.getAttribute("comment"));
        }
    }

    private void buildStructure(Element structureEle, FileStructure structure)
            throws TCIException {
        List fieldEles = XMLHelper.getElements(structureEle, "field");

        for (int i = 0; i < fieldEles.size(); i++) {
            Element child = (Element) fieldEles.get(i);

            FileField field = new FileField();
            buildField(child, field);
            structure.getFields().add(field);
        }
    }

    /**
     * Accepts "0x"-prefixed hex, where each pair of digits becomes one byte, e.g. "0x1F2A" gives
     * {0x1F, 0x2A}; non-hex digits raise NumberFormatException. Other text goes through escape and
     * is encoded with the platform default charset, and empty text yields zero bytes.
     */
    private static byte[] parseSeparator(String separator) throws TCIException {
        if (separator == null || separator.length() == 0) {
            return NULL_BYTES;
        } else if (separator.startsWith("0x")) {
            separator = separator.substring(2);

            if (separator.length() % 2 != 0) {
                throw new TCIException(
                        "报文定义错误,分隔符定义错误,使用了16进制的方式,但没有定义正确,错误的分隔符:0x"
                                + separator);
            }

            byte[] temp = new byte[separator.length() / 2];
            String value;

            // Pairs above 7F wrap when cast, e.g. "FF" parses to 255 and is stored as -1.
            for (int j = 0; j < separator.length(); j += 2) {
                value = separator.substring(j, j + 2);
                temp[j / 2] = (byte) Integer.parseInt(value, 16);
            }

            return temp;
        } else {
            separator = escape(separator);
            return separator.getBytes();
        }
    }

    /**
     * Reads one <field> element. The split type decides which extra attributes are read: length,
     * separator, count field and offset, length field, or line settings. Unknown or absent split
     * types are rejected.
     */
    private void buildField(Element element, FileField field)
            throws TCIException {
        field.setName(element.getAttribute("name"));
        field.setTitle(element.getAttribute("title"));
        field.setDataType(element.getAttribute("data-type"));

        // Without the attribute the mode stays null, which the converter treats like "no" (no
        // padding allowed).
        if (element.hasAttribute("complement-mode")) {
            field.setComplementMode(element.getAttribute("complement-mode"));
        }

        if ("definition".equals(field.getComplementMode())) {
            Element child = XMLHelper.getElement(element, "complement");

            if (child == null) {
                throw new TCIException(
                        "字段定义为使用自定义补齐，但是，没有<complement/>");
            }

            field.setComplementDirection(child.getAttribute("direction"));
            field.setComplementCharacter(string2Byte(child));
        }

        field.setType(element.getAttribute("type"));

        // The default value is only kept for Constant fields; for others it stays null.
        if (field.isConstant()) {
            field.setDefaultValue(element.getAttribute("default-value"));
        }

        // An absent attribute gives "", which makes isMap false.
        field.setMapName(element.getAttribute("map-name"));

        field.setSplitType(element.getAttribute("split-type"));

        if ("length".equals(field.getSplitType())) {
            // -1 is passed as the fallback for a missing length; the converter skips fitting for
            // lengths of zero or less.
            field.setLength(XMLHelper.getInt(element.getAttribute("length"),
                    -1));
        } else if ("separator".equals(field.getSplitType())) {
            String separator = element.getAttribute("separator");

            // Only the empty-string case can occur for a DOM attribute; it is rejected before
            // parsing.
            if (separator == null || separator.length() == 0) {
                throw new TCIException(
                        "报文字段定义错误,定义了使用分隔符来区分字段,但是,没有定义分隔符");
            }

            field.setSeparatorBytes(parseSeparator(separator));
        } else if ("count".equals(field.getSplitType())) {
            field.setCountFieldName(element.getAttribute("count"));
            field.setCountOffset(XMLHelper.getInt(element
                    .getAttribute("count-offset"), 0));
        } else if ("dynamic_length".equals(field.getSplitType())) {
            field.setLengthFieldName(element.getAttribute("length-field"));
        } else if ("line".equals(field.getSplitType())) {
            field.setLineChars(parseSeparator(element
                    .getAttribute("line-chars")));
            // Both indexes are required; an absent attribute parses "" and throws
            // NumberFormatException.
            field.setLineStartIndex(Integer.parseInt(element
                    .getAttribute("line-start-index")));
            field.setLineEndIndex(Integer.parseInt(element
                    .getAttribute("line-end-index")));
        } else {
            // Also reached when split-type is absent, because the attribute is then "".
            throw new TCIException("定义了不支持的字段分隔类型："
                    + field.getSplitType());
        }

        if (element.hasAttribute("comment")) {
            field.setComment(element.getAttribute("comment"));
        }

        // Nested fields are built into the field's own FileStructure by the same recursion as the
        // top level.
        if (field.isStructure()) {
            Element child = XMLHelper.getElement(element, "structure");

            if (child == null) {
                throw new TCIException(
                        "在类型为结构体的字段中，有且只有一个structure元素，字段："
                                + field.getTitle());
            }

            buildStructure(child, field.getStructure());
        }
    }

    /**
     * Produces a single pad byte. With as-character (the default), it is the first byte of the
     * escaped text in the platform charset. Otherwise the text is parsed as a decimal number and
     * cast, e.g. "48" gives 48 and "300" gives 44.
     */
    private byte string2Byte(Element element) throws TCIException {
        String value = element.getAttribute("character");

        if (value == null || value.length() == 0) {
            throw new TCIException("必须定义补齐的字符");
        }

        value = escape(value);

        boolean asCharacter = true;

        if (element.hasAttribute("as-character")) {
            // Any value other than "true", ignoring case, turns character mode off.
            asCharacter = Boolean.valueOf(element.getAttribute("as-character"))
                    .booleanValue();
        }

        if (asCharacter) {
            return value.getBytes()[0];
        } else {
            return (byte) Integer.parseInt(value);
        }
    }

    /**
     * Only a whole string equal to a backslash plus n, r or t is replaced by the control
     * character; longer strings are returned unchanged.
     */
    private static String escape(String str) {
        if (str == null) {
            return str;
        }

        if ("\\n".equals(str)) {
            return "\n";
        } else if ("\\r".equals(str)) {
            return "\r";
        } else if ("\\t".equals(str)) {
            return "\t";
        }

        return str;
    }

    /**
     * Later properties with the same name are passed to setProperty after earlier ones.
     */
    private void buildProperties(Element propertieEle, FileDef fileDef) {
        List propEles = XMLHelper.getElements(propertieEle, "property");

        for (int i = 0; i < propEles.size(); i++) {
            Element propEle = (Element) propEles.get(i);
            fileDef.setProperty(propEle.getAttribute("name"), propEle
                    .getAttribute("value"));
        }
    }

    /**
     * Each <map> and its <entry> key/value pairs are appended to the datagram's map list in
     * document order.
     */
    private void buildMapSet(Element mapSetEle, FileDef fileDef) {
        List mapEles = XMLHelper.getElements(mapSetEle, "map");

        for (int i = 0; i < mapEles.size(); i++) {
            Element mapEle = (Element) mapEles.get(i);

            MapItem map = new MapItem();
            buildMap(mapEle, map);
            fileDef.getMapSet().getMaps().add(map);
        }
    }

    private void buildMap(Element element, MapItem map) {
        map.setName(element.getAttribute("name"));
        map.setDescription(XMLHelper.getElementText(XMLHelper.getElement(
                element, "description")));

        List list = XMLHelper.getElements(element, "entry");

        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);

            Entry entry = new Entry();
            buildEntry(child, entry);
            map.getEntries().add(entry);
        }
    }

    private void buildEntry(Element element, Entry entry) {
        entry.setKey(element.getAttribute("key"));
        entry.setValue(element.getAttribute("value"));
    }
}
