package com.bririrex.app.sdk.bz.devnet.model;

/**
 * An entry of the address picker, grouped by the first letter of its (pinyin) name.
 */
public class ProvinceInfo implements AddrInterface, Comparable<ProvinceInfo> {
    public String provinceId;
    public String provinceName;
    public Character firstLetter = ' ';
    public boolean isSpellHeader;
    /** The "enter by hand" entry. */
    public boolean isCustom;

    public static ProvinceInfo create(String name, char letter, boolean isSpellHeader, boolean isCustom) {
        ProvinceInfo info = new ProvinceInfo();
        info.provinceName = name;
        info.firstLetter = letter;
        info.isSpellHeader = isSpellHeader;
        info.isCustom = isCustom;
        return info;
    }

    @Override
    public int compareTo(ProvinceInfo other) {
        return Character.compare(firstLetter, other.firstLetter);
    }

    @Override
    public String toString() {
        return provinceName;
    }
}
