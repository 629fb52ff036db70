/*
 * Stand-in for the maker's player library (com.obravia.avplayer), which cannot be had:
 * the picture formats its decoder hands out.
 */
package com.obravia.avplayer.contact;

public enum DecType {
    YUV420
}
