package com.bririrex.app.sdk.bz.devnet.model;

/**
 * An entry of the address picker, grouped by the first letter of its (pinyin) name.
 */
public class AreaInfo implements AddrInterface, Comparable<AreaInfo> {
    public String areaId;
    public String countyName;
    public Character firstLetter = ' ';
    public boolean isSpellHeader;
    /** The "enter by hand" entry. */
    public boolean isCustom;

    public static AreaInfo create(String name, char letter, boolean isSpellHeader, boolean isCustom) {
        AreaInfo info = new AreaInfo();
        info.countyName = name;
        info.firstLetter = letter;
        info.isSpellHeader = isSpellHeader;
        info.isCustom = isCustom;
        return info;
    }

    @Override
    public int compareTo(AreaInfo other) {
        return Character.compare(firstLetter, other.firstLetter);
    }

    @Override
    public String toString() {
        return countyName;
    }
}
