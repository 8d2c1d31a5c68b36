/*
 * Lazily created single shared instance mapping an integer position to a list of RcUserDataList.
 * Stored lists stay available to every caller of getInstance until clear is called.
 */
package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendCicleAddData {
    private static FriendCicleAddData friendCicleAddData = null;

    private FriendCicleAddData() {

    }

    public static FriendCicleAddData getInstance() {
        if (friendCicleAddData == null)
            friendCicleAddData = new FriendCicleAddData();
        return friendCicleAddData;
    }

    public void clear() {
        hashMap.clear();
    }

    public HashMap<Integer, ArrayList<RcUserDataList>> hashMap = new HashMap<>();

    //增加hashmap键值对列表
    public void addHashMap(int position, ArrayList<RcUserDataList> list) {
        if (hashMap != null) {
            // put replaces any list already stored at the same position.
            hashMap.put(position, list);
        }
    }

    //取hashmap键值对列表
    public ArrayList<RcUserDataList> gethashmap(int position) {
        // Returns null when no list has been stored for the position.
        return hashMap.get(position);
    }
}
