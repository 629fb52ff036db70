/*
 * Stand-in for the maker's player library (com.obravia.avplayer), which cannot be had:
 * the callback through which the decoder hands out each picture.
 */
package com.obravia.avplayer.jni;

import com.obravia.avplayer.contact.DecType;

public class AvPlayerCodec {
    public interface OnDecCallBack {
        void decCallBack(DecType type, byte[] data, int length, int width, int height, int timeStamp,
                         int playPort, int w, int h, String spsPps);
    }
}
