/*
 * Turns a parsed XML datagram definition into SendDatagram or ReceiveDatagram model objects by
 * walking the DOM tree from the root element. Both public entry points first fill the shared
 * Datagram part (name, complement padding, a mandatory structure, optional body) through
 * buildDatagram, then add their own sections: a send block for sending datagrams, and call,
 * map-set and addition-data-set blocks for receiving ones. Structures recurse through buildField
 * and buildStructure for nested fields. Malformed definitions raise TCIException with a Chinese
 * message naming the datagram. Attributes read with the DOM getAttribute come back as empty
 * strings when absent.
 */
package com.lorneno.tci.def;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.expression.TCIExpression;
import com.lorneno.tci.util.XMLHelper;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBuilder {

    /**
     * Shared empty result that parseSeparator returns for a null or empty separator, so callers
     * get an array rather than null.
     */
    private final static byte[] NULL_BYTES = new byte[0];

    /**
     * Common datagram parts are filled before the send block, so the datagram name is already set
     * when buildSend and its helpers put it in error messages.
     */
    public SendDatagram buildSendDatagram(Document doc) throws TCIException {
        SendDatagram result = new SendDatagram();

        Element datagramElement = doc.getDocumentElement();
        buildDatagram(datagramElement, result);

        Element sendElement = XMLHelper.getElement(datagramElement, "send");
        if (sendElement != null) {
            buildSend(sendElement, result);
        }
        return result;
    }

    public ReceiveDatagram buildReceiveDatagram(Document doc)
            throws TCIException {
        Element datagramElement = doc.getDocumentElement();
        ReceiveDatagram result = new ReceiveDatagram();
        buildDatagram(datagramElement, result);

        // Each receive-side section is optional; a missing element leaves the corresponding object
        // from the datagram's getter untouched.
        Element callElement = XMLHelper.getElement(datagramElement, "call");
        if (callElement != null) {
            buildCall(callElement, result);
        }

        Element mapSetElement = XMLHelper
                .getElement(datagramElement, "map-set");
        if (mapSetElement != null) {
            buildMapSet(mapSetElement, result);
        }

        Element additionDataSetElement = XMLHelper.getElement(datagramElement,
                "addition-data-set");
        if (additionDataSetElement != null) {
            buildAdditionDataSet(additionDataSetElement, result);
        }
        return result;
    }

    /**
     * Appends to the AdditionDataSet the datagram already holds rather than creating a new one,
     * one DataItem per data-item child in document order.
     */
    private void buildAdditionDataSet(Element element,
            ReceiveDatagram datagram) {
        AdditionDataSet result = datagram.getAdditionDataSet();
        List datas = XMLHelper.getElements(element, "data-item");
        for (int i = 0; i < datas.size(); i++) {
            Element item = (Element) datas.get(i);
            DataItem di = new DataItem();
            buildDataItem(item, di);
            result.getDataItems().add(di);
        }
    }

    private void buildDataItem(Element element, DataItem item) {
        item.setTitle(element.getAttribute("title"));
        item.setName(element.getAttribute("name"));
        item.setFieldName(element.getAttribute("field-name"));
        item.setMapName(element.getAttribute("map-name"));

        // The comment is copied only when the attribute exists, so an absent comment keeps the
        // DataItem's own default instead of becoming an empty string.
        if (element.hasAttribute("comment")) {
            item.setComment(element.getAttribute("comment"));
        }
    }

    private void buildMapSet(Element element, ReceiveDatagram datagram) {
        MapSet mapSet = datagram.getMapSet();
        List mapElements = XMLHelper.getElements(element, "map");
        for (int i = 0; i < mapElements.size(); i++) {
            Element mapEle = (Element) mapElements.get(i);
            MapItem map = new MapItem();
            buildMap(mapEle, map);
            mapSet.getMaps().add(map);
        }
    }

    /**
     * The description is read without a null check, so a map lacking a description element passes
     * null to XMLHelper.getElementText.
     */
    private void buildMap(Element element, MapItem map) {
        map.setName(element.getAttribute("name"));
        Element desc = XMLHelper.getElement(element, "description");
        map.setDescription(XMLHelper.getElementText(desc));

        List entries = XMLHelper.getElements(element, "entry");
        for (int i = 0; i < entries.size(); i++) {
            Element entry = (Element) entries.get(i);
            Entry e = new Entry();
            buildEntry(entry, e);
            map.getEntries().add(e);
        }
    }

    private void buildEntry(Element element, Entry entry) {
        entry.setKey(element.getAttribute("key"));
        entry.setValue(element.getAttribute("value"));
    }

    /**
     * The type is checked before anything is attached to the datagram, so an unsupported type such
     * as "udp" throws and leaves no Send set.
     */
    private void buildSend(Element sendEle, SendDatagram datagram)
            throws TCIException {
        Send send;
        String type = sendEle.getAttribute("type");
        if ("tcp".equals(type)) {
            send = new TCPSend();
        } else if ("wtc".equals(type)) {
            send = new WTCSend();
        } else {
            throw new TCIException("在发送报文中，使用了不支持的发送类型:"
                    + type + "  报文：" + datagram.getName());
        }

        datagram.setSend(send);

        send.setType(type);
        send.setMode(sendEle.getAttribute("mode"));
        send.setReceiveDatagramName(sendEle.getAttribute("receive-datagram"));
        Element subdatagramsEle = XMLHelper.getElement(sendEle,
                "sub-datagrams");
        if (subdatagramsEle != null) {
            buildDatagramItems(subdatagramsEle, send.getSubdatagrams());
        }

        // The same type test picks the subclass-specific builder, so the casts below always match
        // the instance created above.
        if ("tcp".equals(type)) {
            buildTCPSend(sendEle, datagram, (TCPSend) send);
        } else if ("wtc".equals(type)) {
            buildWTCSend(sendEle, datagram, (WTCSend) send);
        }
    }

    /**
     * The tcp child element is required; its absence throws even though the send type already says
     * tcp.
     */
    private void buildTCPSend(Element sendEle, SendDatagram datagram,
            TCPSend send) throws TCIException {
        Element tcpEle = XMLHelper.getElement(sendEle, "tcp");
        if (tcpEle == null) {
            throw new TCIException("设置了发送类型为tcp，那么，必须设置一个<tcp/>子元素，错误的报文："
                    + datagram.getName());
        }
        send.setHost(tcpEle.getAttribute("host"));
        // Port is parsed through XMLHelper.getInt with 0 as the fallback value.
        send.setPort(XMLHelper.getInt(tcpEle.getAttribute("port"), 0));

        Element readEle = XMLHelper.getElement(tcpEle, "read-conf");
        if (readEle != null) {
            String mode = readEle.getAttribute("mode");
            String value = readEle.getAttribute("value");
            // The mode attribute is required whenever read-conf is present, while value may be
            // empty and is passed through as is.
            if (mode == null || mode.length() == 0) {
                throw new TCIException("配置了<read-conf/>,那么,必须设置mode属性,错误的报文:"
                        + datagram.getName());
            }
            TCPReadConf readConf = new TCPReadConf(mode, value);
            send.setReadConf(readConf);
        } else {
            // Without read-conf, both the read and the write configuration are cleared to null.
            send.setReadConf(null);
            send.setWriteConf(null);
        }

        Element socketConfEle = XMLHelper.getElement(tcpEle, "socket-conf");
        // A fresh SocketConf is always attached, so later code never sees a missing socket
        // configuration; without socket-conf, both close flags end up false.
        SocketConf socketConf = new SocketConf();
        send.setSocketConf(socketConf);
        if (socketConfEle != null) {
            socketConf.setCloseInputStream(XMLHelper.getBoolean(
                    socketConfEle.getAttribute("close-input"), false));
            socketConf.setCloseOutputStream(XMLHelper.getBoolean(
                    socketConfEle.getAttribute("close-output"), false));
            // Options are applied in document order as name/value string pairs, with no validation
            // of the names here.
            List optionElements = XMLHelper.getElements(socketConfEle, "option");
            if (optionElements != null && optionElements.size() > 0) {
                for (int i = 0; i < optionElements.size(); i++) {
                    Element optionEle = (Element) optionElements.get(i);
                    socketConf.setOption(optionEle.getAttribute("name"),
                            optionEle.getAttribute("value"));
                }
            }
        } else {
            socketConf.setCloseInputStream(false);
            socketConf.setCloseOutputStream(false);
        }
    }

    private void buildWTCSend(Element sendEle, SendDatagram datagram,
            WTCSend send) throws TCIException {
        Element wtcEle = XMLHelper.getElement(sendEle, "wtc");
        if (wtcEle == null) {
            throw new TCIException("设置了发送类型为wtc，那么，必须设置一个<wtc/>子元素，错误的报文："
                    + datagram.getName());
        }
        send.setServiceName(wtcEle.getAttribute("service-name"));
    }

    /**
     * Fills the Call object the datagram already owns; note the service attribute is stored as the
     * service name.
     */
    private void buildCall(Element element, ReceiveDatagram datagram) {
        Call call = datagram.getCall();

        call.setDispatcherName(element.getAttribute("dispatcher-name"));
        call.setDelegatorName(element.getAttribute("delegator-name"));
        call.setServiceName(element.getAttribute("service"));
        call.setMode(element.getAttribute("mode"));
        call.setSendDatagramName(element.getAttribute("send-datagram"));

        Element subdatagramsEle = XMLHelper.getElement(element,
                "sub-datagrams");
        if (subdatagramsEle != null) {
            buildDatagramItems(subdatagramsEle, call.getSubdatagrams());
        }
    }

    /**
     * Shared by send and receive datagrams; the structure element is the only mandatory part and
     * its absence throws.
     */
    private void buildDatagram(Element element, Datagram datagram)
            throws TCIException {
        datagram.setName(element.getAttribute("name"));
        datagram.setType(element.getAttribute("type"));
        datagram.setTemplateType(element.getAttribute("template-type"));

        Element descElement = XMLHelper.getElement(element, "description");
        if (descElement != null) {
            datagram.setDescription(XMLHelper.getElementText(descElement));
        }
        Element elem = XMLHelper.getElement(element, "complement");
        if (elem != null) {
            // A complement element switches padding on and requires a character attribute, checked
            // in string2Byte; without the element padding is explicitly disabled.
            datagram.getComplement().setEnabled(true);
            datagram.getComplement().setDirection(
                    elem.getAttribute("direction"));

            datagram.getComplement().setCharacter(string2Byte(elem, datagram));
        } else {
            datagram.getComplement().setEnabled(false);
        }

        elem = XMLHelper.getElement(element, "structure");
        if (elem == null) {
            throw new TCIException("在报文中，structure必须有且仅有一个，而现在没有，错误的报文为："
                    + datagram.getName());
        } else {
            buildStructure(elem, datagram.getStructure(), datagram);
        }

        elem = XMLHelper.getElement(element, "body");
        if (elem != null) {
            buildDatagramItems(elem, datagram.getBody());
        }
    }

    /**
     * Appends one DatagramItem per datagram-item child to the caller's list, preserving document
     * order.
     */
    private void buildDatagramItems(Element element, List datagrams) {
        List items = XMLHelper.getElements(element, "datagram-item");
        for (int i = 0; i < items.size(); i++) {
            Element item = (Element) items.get(i);
            DatagramItem di = new DatagramItem();
            di.setProjectName(item.getAttribute("project-name"));
            di.setDatagramName(item.getAttribute("datagram-name"));
            String cond = XMLHelper.getElementText(XMLHelper.getElement(item,
                    "condition"));
            // A condition text is trimmed and then passed to TCIExpression.encode before storage;
            // a null text is stored unchanged as null.
            if (cond != null) {
                cond = cond.trim();
                cond = TCIExpression.encode(cond);
            }
            di.setCondition(cond);
            datagrams.add(di);
        }
    }

    /**
     * Produces the single padding byte from the character attribute, which must be non-empty. The
     * value is first run through escape, so "\t" becomes a tab.
     */
    private byte string2Byte(Element complement, Datagram datagram)
            throws TCIException {
        String ch = complement.getAttribute("character");
        if (ch == null || ch.length() == 0) {
            throw new TCIException("必须定义补齐的字符，错误的报文为："
                    + datagram.getName());
        }
        ch = escape(ch);
        boolean asChar = true;
        if (complement.hasAttribute("as-character")) {
            asChar = Boolean.valueOf(complement.getAttribute("as-character"))
                    .booleanValue();
        }
        // With as-character absent or true, the first byte of the string in the platform default
        // charset is used: "0" gives 48. With as-character false the text is parsed as a decimal
        // number and truncated to a byte, so "32" gives 32 and "300" gives 44; non-numeric text
        // throws NumberFormatException.
        if (asChar) {
            return ch.getBytes()[0];
        } else {
            return (byte) Integer.parseInt(ch);
        }
    }

    private void buildStructure(Element element, Structure structure,
            Datagram datagram) throws TCIException {
        List fields = XMLHelper.getElements(element, "field");
        for (int i = 0; i < fields.size(); i++) {
            Element fieldElem = (Element) fields.get(i);
            Field field = new Field();
            buildField(fieldElem, field, datagram);
            structure.getFields().add(field);
        }
    }

    /**
     * Fills one field from its element, including split rules and, for structure fields, a nested
     * structure built recursively with the same datagram for error messages.
     */
    private void buildField(Element element, Field field, Datagram datagram)
            throws TCIException {
        field.setName(element.getAttribute("name"));
        field.setTitle(element.getAttribute("title"));
        field.setDataType(element.getAttribute("data-type"));
        if (element.hasAttribute("complement-mode")) {
        	field.setComplementMode(element.getAttribute("complement-mode")); 
        }
        // Only the "definition" complement mode needs a field-level complement child; it then
        // supplies the field's own direction and padding byte.
        if ("definition".equals(field.getComplementMode())) {
        	Element elem = XMLHelper.getElement(element, "complement");
        	if (elem == null) {
        		throw new TCIException("字段定义为使用自定义补齐，但是，没有<complement/>");
        	}
        	field.setComplementDirection(elem.getAttribute("direction"));
        	field.setComplementCharacter(string2Byte(elem, datagram));        	
        }        
        field.setType(element.getAttribute("type"));
        // A default value is read only for constant fields, which depends on the type set on the
        // line above.
        if (field.isConstant())
            field.setDefaultValue(element.getAttribute("default-value"));
        
        field.setSplitType(element.getAttribute("split-type"));
        // The split type decides how the field's extent is found; any value other than length,
        // separator, count or dynamic_length, including an empty attribute, throws.
        if ("length".equals(field.getSplitType())) {
            // A missing or unparseable length falls back to -1 through XMLHelper.getInt.
            field.setLength(XMLHelper.getInt(element.getAttribute("length"), -1));
        } else if ("separator".equals(field.getSplitType())) {
            String separator = element.getAttribute("separator");

            if (separator == null || separator.length() == 0) {
                throw new TCIException("报文字段定义错误,定义了使用分隔符来区分字段,但是,"
                        + "没有定义分隔符,错误的报文:" + datagram.getName() + ",错误的字段:"
                        + field.getTitle());
            }
            field.setSeparatorBytes(parseSeparator(separator));
            
        } else if ("count".equals(field.getSplitType())) {
        	field.setCountFieldName(element.getAttribute("count"));
        	// The count offset defaults to 0 through XMLHelper.getInt.
        	field.setCountOffset(XMLHelper.getInt(element.getAttribute("count-offset"), 0));
        } else if ("dynamic_length".equals(field.getSplitType())) {
        	field.setLengthFieldName(element.getAttribute("length_field"));
        } else {
            throw new TCIException("定义了不支持的字段分隔类型："
                    + field.getSplitType() + "，错误的报文为：" + datagram.getName());
        }
        if (element.hasAttribute("comment"))
            field.setComment(element.getAttribute("comment"));
        if (field.isStructure()) {
            Element elem = XMLHelper.getElement(element, "structure");
            if (elem == null) {
                throw new TCIException("在类型为结构体的字段中，有且只有一个structure元素，字段："
                        + field.getTitle());
            } else {
                buildStructure(elem, field.getStructure(), datagram);
            }
        }
    }

    /**
     * A "0x" prefix means hexadecimal byte pairs: "0x0D0A" yields the bytes 13 and 10, "0x" alone
     * yields an empty array, and an odd digit count such as "0xA" throws. Non-hex digits throw
     * NumberFormatException. Any other text is escaped and encoded with the platform default
     * charset.
     */
    private static byte[] parseSeparator(String separator) throws TCIException {
        if (separator == null || separator.length() == 0)
            return NULL_BYTES;
        if (separator.startsWith("0x")) {
            separator = separator.substring(2);
            if (separator.length() % 2 != 0) {
                throw new TCIException(
                        "报文定义错误,分隔符定义错误,使用了16进制的方式,但没有定义正确,"
                                + "错误的分隔符:0x" + separator);
            }
            byte[] bytesSeparator = new byte[separator.length() / 2];
            for (int j = 0; j < separator.length(); j += 2) {
                String chri = separator.substring(j, j + 2);
                bytesSeparator[j / 2] = (byte) Integer.parseInt(chri, 16);
            }
            return bytesSeparator;
        } else {
            separator = escape(separator);
            return separator.getBytes();
        }
    }

    /**
     * Only an exact two-character sequence of backslash followed by n, r or t is converted to the
     * matching control character; longer strings containing such sequences are returned unchanged.
     */
    private static String escape(String separator) {
        if (separator == null)
            return separator;
        if ("\\n".equals(separator))
            return "\n";
        if ("\\r".equals(separator))
            return "\r";
        if ("\\t".equals(separator))
            return "\t";
        else
            return separator;
    }
}
