// Stand-in for the Baidu search SDK (a remote service): a city suggested by a POI search.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
}
