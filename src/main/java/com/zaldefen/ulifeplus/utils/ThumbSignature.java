/*
 * Builds a Glide cache key from a path string, appending the file's last-modified time when that
 * path exists so an edited file yields a new key. Equality, hashing and the disk-cache digest all
 * use the same combined string.
 */
package com.zaldefen.ulifeplus.utils;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ThumbSignature implements Key {
    private final String signature;

    public ThumbSignature(String signature) {
        if (signature == null) {
            throw new NullPointerException("Signature cannot be null!");
        }

        File file = new File(signature);
        String sig = "";
        // E.g. a path /a.jpg last modified at 1000 gives /a.jpg1000; a string naming no existing
        // file is used unchanged.
        if(file.exists()){
            long lastModified = file.lastModified();
            sig = Long.toString(lastModified);
            sig = signature + sig;
        }else{
            sig = signature;
        }

        this.signature = sig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThumbSignature signature1 = (ThumbSignature) o;

        return signature.equals(signature1.signature);

    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // UTF-8 bytes keep the digest the same whatever the device's default charset.
        messageDigest.update(signature.getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        return "ThumbSignature{" +
                "signature='" + signature + '\'' +
                '}';
    }
}
