/*
 * Holds app-wide constants: page sizes, tab indexes (the create tab is -1, outside 0 to 4) and
 * preference and broadcast keys.
 */
package com.miberix.utils;

public class Constant {
    public static final int LIMIT = 10;
    public static final int TOP = 100;
    public static final int TabCategory=0, TabShare = 1, TabFavorite = 2, TabProfile= 3, TabHome = 4, TabCreate=-1;
    public static final String PREF_CATEGORY = "Category", PREF_COUNTRY = "Country",
                    BROADCAST_UPDATE = "UpdateData", PREF_MESSAGE = "Message" ;
}
