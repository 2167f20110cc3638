// Stand-in for the codbking date picker (com.codbking.widget): the library is not served here.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
