// Stand-in for the com.crypto Md5Util helper: MD5 of a string's UTF-8 bytes as 32 lower-case hex digits.
package com.crypto.util;

import com.crypto.digest.Md5;

public class Md5Util {

    public String md5(String text) {
        return new Md5().getMd5(text);
    }
}
