/*
 * Holds a source string together with its initial-letter and pinyin forms, and orders such records
 * by initials, then pinyin, then the source text, all ignoring case. The derived getters build
 * search keys from these fields: an upper-case first initial, that initial in both cases, and a
 * lower-cased string that joins all three forms. Case mapping uses the JVM default locale, so the
 * results follow that setting.
 */
package cn.welnetor.jraf.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * 中文转换模型。
 */
public final class ChineseModel implements Serializable, Comparable<ChineseModel> {

    /**
     * The three fields are compared in compareTo, so all three must be non-null before instances
     * are sorted.
     */
    private String  original;   // 原始语句
    private String  first;      // 首字母
    private String  pinyin;     // 拼音

    /**
     * 构造一个首字母和拼音都为空的转换模型。
     * @param original  原始语句
     */
    public ChineseModel(String original) {
        // Starts with empty initials and pinyin, so getFirstLetter returns "" and such records
        // sort ahead of any record with a non-empty first value.
        this(original, "", "");
    }

    public ChineseModel(String original, String first, String pinyin) {
        this.original = original;
        this.first = first;
        this.pinyin = pinyin;
    }

    public String getOriginal() {
        return this.original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getFirst() {
        return this.first;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    //[Start] interface Comparable

    @Override
    public int compareTo(ChineseModel another) {
        // A null argument counts as smaller, so this instance always sorts after null.
        if (another == null) {
            return 1;
        }

        // Each later key is consulted only on a tie, e.g. first "zg" equal on both sides falls
        // through to pinyin.
        int i = this.first.compareToIgnoreCase(another.getFirst());
        if (i == 0) {
            i = this.pinyin.compareToIgnoreCase(another.getPinyin());
        }

        if (i == 0) {
            i = this.original.compareToIgnoreCase(another.getOriginal());
        }

        return i;
    }

    //[End] (interface Comparable)

    /**
     * 获取首字母。
     * @return 首字母。
     */
    public String getFirstLetter() {
        // Takes only the first character of the initials, e.g. first "zgr" gives "Z".
        return StringUtil.isNotEmpty(this.first) ? this.first.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
    }

    /**
     * 获取所有可能的首字母。
     * @return 所有可能的首字母。
     */
    public String getFirstLetters() {
        String letter = this.getFirstLetter();
        // Appends the lower-case form only when StringUtil.isLetter accepts the letter, e.g. "Z"
        // becomes "Zz"; otherwise the single character is returned unchanged.
        return StringUtil.isNotEmpty(letter) && StringUtil.isLetter(letter) ? letter.concat(letter.toLowerCase(Locale.getDefault())) : letter;
    }

    /**
     * 获取所有小写的字符串，用于中英混合串的比较(主要是javascript, 汉字无大小写)。
     * @return 所有小写的字符串。
     */
    public String getAllLowerCase() {
        // Bars lead and separate the parts before everything is lowercased, e.g. first "ZG",
        // pinyin "ZhongGuo" and original "AB" give "|zg|zhongguo|ab".
        return "|".concat(this.first).concat("|").concat(this.pinyin).concat("|").concat(this.original).toLowerCase(Locale.getDefault());
    }

}
