/*
 * Holds one page entry, its start URL and its page count as text, while SetConfigHandler parses a
 * request.
 */
package com.garnenor.tablet.chap;

class PageInfo {
    String startUrl;
    String pageCount;
    
    final SetConfigHandler owner;

    PageInfo(SetConfigHandler owner) {
        this.owner = owner;
    }
}
