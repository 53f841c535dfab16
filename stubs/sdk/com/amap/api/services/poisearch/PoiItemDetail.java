// Replacement for the old AMap search SDK: the details of one place; detail searches are not offered here.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
