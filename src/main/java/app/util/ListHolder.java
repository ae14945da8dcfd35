/*
 * Holds two static final AdItem lists, both fixed at null.
 */
package app.util;

import app.model.AdItem;

import java.util.List;

public class ListHolder {
    public final static List<AdItem> firstList = null;
    public final static List<AdItem> secondList = null;
}
