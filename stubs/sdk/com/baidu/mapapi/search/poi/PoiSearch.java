// Stand-in for the Baidu search SDK (a remote service): the POI search. The app only declares a
// field of this type and never searches, so it has no members.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
}
