/*
 * Shared string constants: a comma separator and an empty string.
 */
package com.sydelix.yilai.common;

public class StringConstants {
    public static final String STR_COMMA = ",";
    public static final String STR_BLANK = "";
}
