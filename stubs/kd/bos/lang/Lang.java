// Stand-in for the form platform: the user's language; the stand-in runs in simplified Chinese.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW;

    public static Lang get() {
        return zh_CN;
    }
}
