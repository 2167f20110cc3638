// Stand-in for the codbking date picker (com.codbking.widget): the library is not served here.
package com.codbking.widget.bean;

public enum DateType {
    /** Year, month and day. */
    TYPE_YMD
}
