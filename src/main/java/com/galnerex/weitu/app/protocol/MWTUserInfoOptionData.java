package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

/**
 * Bare (no envelope) answer of the profile option lists. Profile fields store the DictId of the
 * chosen entry. In DictArea, ParentID "0" marks a province; a city's ParentID is its province's
 * DictId.
 */
public class MWTUserInfoOptionData {
    public ArrayList<DictArea> DictArea;
    public ArrayList<Dict> DictConstellation;
    public ArrayList<Dict> DictMarriage;
    public ArrayList<Dict> DictOccupation;
    public ArrayList<Dict> DictFavorite;

    public static class Dict {
        public String DictId;
        public String DictName;
    }

    public static class DictArea {
        public String DictId;
        public String DictName;
        public String ParentID;
    }
}
