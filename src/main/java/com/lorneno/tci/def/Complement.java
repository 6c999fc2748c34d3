/*
 * Padding rule for a fixed-length value: an on/off flag, the side as a string, and a single pad
 * byte. Until the setters run it is disabled, with a null direction and pad byte 0.
 */
package com.lorneno.tci.def;

/**
 * 补齐的定义:是否使用,补齐的方向(left/right)和补齐的字符
 */
public class Complement {
    private boolean enabled;
    private String direction;
    private byte character;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public byte getCharacter() {
        return character;
    }

    public void setCharacter(byte character) {
        this.character = character;
    }
}
