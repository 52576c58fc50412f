package com.bririrex.app.sdk.bz.devnet.model;

/**
 * An entry of the address picker, grouped by the first letter of its (pinyin) name.
 */
public class CityInfo implements AddrInterface, Comparable<CityInfo> {
    public String cityId;
    public String cityName;
    public Character firstLetter = ' ';
    public boolean isSpellHeader;
    /** The "enter by hand" entry. */
    public boolean isCustom;

    public static CityInfo create(String name, char letter, boolean isSpellHeader, boolean isCustom) {
        CityInfo info = new CityInfo();
        info.cityName = name;
        info.firstLetter = letter;
        info.isSpellHeader = isSpellHeader;
        info.isCustom = isCustom;
        return info;
    }

    @Override
    public int compareTo(CityInfo other) {
        return Character.compare(firstLetter, other.firstLetter);
    }

    @Override
    public String toString() {
        return cityName;
    }
}
