// Stand-in for the Baidu location SDK (a device): the request options, kept as given.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int span) { scanSpan = span; }
    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }
}
