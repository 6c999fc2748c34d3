/*
 * Holds the settings for one datagram field as strings and bytes. The builder fills them from XML,
 * and the send converter reads them to resolve, convert and fit the value. The type decides
 * between a constant default and a value taken from the data map. The data type decides whether
 * the field holds a nested structure. The split type decides which of the length, separator,
 * count, length-field or line settings apply; the rest stay at their defaults.
 */
package com.lorneno.tci.file.def;

public class FileField {
    private String title;
    private String name;
    private String dataType;
    /**
     * Compared exactly with "Constant" and "Variable"; any other value makes both checks false.
     */
    private String type;
    private String defaultValue;
    /**
     * The converter understands null, "no", "definition" and "default"; padding with any other
     * value fails.
     */
    private String complementMode;
    private String complementDirection;
    /**
     * Defaults to 0 until set; only used when the mode is "definition".
     */
    private byte complementCharacter;
    private String comment;
    
    // if Structure, the structure belong to the field.
    private FileStructure structure = new FileStructure();
    /**
     * Selects which of the settings below are meaningful; the builder sets only those matching it.
     */
    private String splitType;
    private String countFieldName;
    /**
     * Byte length for "length" fields; zero or less means the converter writes the value without
     * fitting.
     */
    private int length;
    private byte[] separatorBytes;
    private String lengthFieldName; // name of the field holding the length
    /**
     * Read as an integer with 0 as the builder's fallback.
     */
    private int countOffset;
    /**
     * An empty or null name means the value is not translated.
     */
    private String mapName;
    
    /**
     * Bytes parsed from line-chars, in the same hex or text form as separators.
     */
    private byte[] lineChars;
    private int lineStartIndex;
    private int lineEndIndex;
    
    public boolean isMap() {
        return mapName != null && mapName.length() > 0;
    }

    /**
     * Case-sensitive: only the exact text "Structure" marks a nested field.
     */
    public boolean isStructure() {
        return "Structure".equals(getDataType());
    }

    public boolean isVariable() {
        return "Variable".equals(getType());
    }

    public boolean isConstant() {
        return "Constant".equals(getType());
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public byte getComplementCharacter() {
        return complementCharacter;
    }

    public void setComplementCharacter(byte complementCharacter) {
        this.complementCharacter = complementCharacter;
    }

    public String getComplementDirection() {
        return complementDirection;
    }

    public void setComplementDirection(String complementDir) {
        this.complementDirection = complementDir;
    }

    public String getComplementMode() {
        return complementMode;
    }

    public void setComplementMode(String complementMode) {
        this.complementMode = complementMode;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getSeparatorBytes() {
        return separatorBytes;
    }

    public void setSeparatorBytes(byte[] bytes) {
        this.separatorBytes = bytes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Returns the field's own list holder, which is always allocated and filled in place by the
     * builder when the field is a structure.
     */
    public FileStructure getStructure() {
        return this.structure;
    }

    public String getCountFieldName() {
        return countFieldName;
    }

    public void setCountFieldName(String countFieldName) {
        this.countFieldName = countFieldName;
    }

    public String getSplitType() {
        return splitType;
    }

    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }

    public String getLengthFieldName() {
        return lengthFieldName;
    }

    public void setLengthFieldName(String lengthFieldName) {
        this.lengthFieldName = lengthFieldName;
    }

    public int getCountOffset() {
        return countOffset;
    }

    public void setCountOffset(int countOffset) {
        this.countOffset = countOffset;
    }

    public byte[] getLineChars() {
        return lineChars;
    }

    public void setLineChars(byte[] lineChars) {
        this.lineChars = lineChars;
    }

    public int getLineStartIndex() {
        return lineStartIndex;
    }

    public void setLineStartIndex(int lineStartIndex) {
        this.lineStartIndex = lineStartIndex;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public int getLineEndIndex() {
        return lineEndIndex;
    }

    public void setLineEndIndex(int lineEndIndex) {
        this.lineEndIndex = lineEndIndex;
    }
}
