// Stand-in for the codbking date picker (com.codbking.widget): the library is not served here.
// A dialog around Android's DatePicker (views built in code): a title, the picked date in messageFormat,
// the picker limited to yearLimit years either side of the start date, and a confirm button that hands the
// picked Date to the OnSureLisener.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private int yearLimit;
    private String title = "";
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private Date startDate = new Date();
    private OnSureLisener onSureLisener;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The type is only stored: onCreate never reads it, so this dialog always offers year, month
     * and day, while the library's dialog shows the date and time fields that the DateType names.
     */
    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        final TextView messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        final DatePicker picker = new DatePicker(context);
        if (yearLimit > 0) {
            Calendar min = Calendar.getInstance();
            min.clear();
            min.set(start.get(Calendar.YEAR) - yearLimit, Calendar.JANUARY, 1);
            Calendar max = Calendar.getInstance();
            max.clear();
            max.set(start.get(Calendar.YEAR) + yearLimit, Calendar.DECEMBER, 31);
            picker.setMinDate(min.getTimeInMillis());
            picker.setMaxDate(max.getTimeInMillis());
        }
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> messageView.setText(format(pickedDate(view))));
        messageView.setText(format(pickedDate(picker)));
        root.addView(picker);

        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            if (onSureLisener != null) onSureLisener.onSure(pickedDate(picker));
            dismiss();
        });
        root.addView(sure);

        setContentView(root);
    }

    private String format(Date date) {
        return new SimpleDateFormat(messageFormat, Locale.CHINA).format(date);
    }

    private static Date pickedDate(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return c.getTime();
    }
}
