// Stand-in for Baidu location's BDLocation (com.baidu.location): one location fix, its type
// (61 GPS, 161 network, 65 cached are fixes; other types are failures) and its description.
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final String locationDescribe;

    BDLocation(int locType, String locationDescribe) {
        this.locType = locType;
        this.locationDescribe = locationDescribe;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
