/*
 * Builds and shows one of four AlertDialogs over a shared three-picker layout, and reports the
 * user's choice to an OkClickListener as a string plus a type code. The date dialog uses all three
 * pickers for year, month and day. The time dialog hides the year picker and reuses the month and
 * day pickers for hour and minute. The weekday and course-hour dialogs use only the day picker.
 * Each show method creates a new builder and reassigns the picker fields, and the confirm handlers
 * read those fields when the button is pressed.
 */
package com.jalvavel.llniu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalvavel.llniu.student.R;

import java.util.Calendar;

public class DialogUpdateManager {

    private AlertDialog.Builder builder;
    private Context mContext;
    private NumberPicker mYear;
    /**
     * Scratch copies of picker values; each listener or handler rewrites them just before it uses
     * them.
     */
    private int year;
    private NumberPicker mMonth;
    private int month;
    private NumberPicker mDay;
    private int day;
    private TextView title;
    /**
     * Receives the formatted result; while it is null, confirm presses deliver nothing.
     */
    private
    OkClickListener mListener;

    public void setOnOkClickListener(OkClickListener mListener) {
        this.mListener = mListener;
    }

    public DialogUpdateManager(Context context){
        mContext = context;
    }

    /**
     * Shows a year-month-day dialog that starts at today's date and delivers a dash-separated,
     * zero-padded date with type 0.
     */
    public void showDataDialog(String titles){
        builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.numberpicker_for_update_data,null);

        title = (TextView)v.findViewById(R.id.numberpicker_title_data);
        title.setText(titles);

        mYear = (NumberPicker)v.findViewById(R.id.numberPicker_year_data);
        mMonth = (NumberPicker)v.findViewById(R.id.numberPicker_month_data);
        mDay = (NumberPicker)v.findViewById(R.id.numberPicker_day_data);

        Calendar calendar = Calendar.getInstance();

        // The year runs from the current year up to ten years after it, so earlier years cannot be
        // chosen.
        mYear.setMaxValue(calendar.get(Calendar.YEAR)+10);
        mYear.setMinValue(calendar.get(Calendar.YEAR));
        mYear.setValue(calendar.get(Calendar.YEAR));

        mMonth.setMaxValue(12);
        mMonth.setMinValue(1);
        // Calendar.MONTH is zero-based, so one is added to fit the 1..12 range; Calendar's 0 shows
        // as 1.
        mMonth.setValue(calendar.get(Calendar.MONTH)+1);

        // The day range starts at 1..31 whatever the current month is, and is narrowed only once a
        // picker's value changes.
        mDay.setMaxValue(31);
        mDay.setMinValue(1);
        mDay.setValue(calendar.get(Calendar.DATE));

        // Keeps focus off each picker's inner text field, so values are chosen by scrolling rather
        // than typed in.
        mYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The day's upper bound is recomputed whenever the day, month or year picker moves, using
        // the month and year selected at that moment.
        NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = mMonth.getValue();
                year = mYear.getValue();
                // Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, and 4, 6, 9 and 11 get 30; only
                // February reaches the leap-year test.
                if(month == 1||month == 3||month == 5||month == 7||month == 8||month == 10||month == 12){
                    mDay.setMaxValue(31);
                }else if(month == 4||month == 6||month == 9||month == 11){
                    // Lowering the maximum makes NumberPicker clamp a larger current value, so day
                    // 31 becomes 30 when the month moves to April.
                    mDay.setMaxValue(30);
                }else{
                    // Gregorian leap rule: 2024 gives 29, 2100 gives 28 (divisible by 100 but not
                    // by 400), and 2000 gives 29 (divisible by 400).
                    if((year%4 == 0 && year%100 !=0)||(year%400 == 0)){
                        mDay.setMaxValue(29);
                    }else{
                        mDay.setMaxValue(28);
                    }
                }
            }
        };
        mDay.setOnValueChangedListener(daysOfMonth);
        mMonth.setOnValueChangedListener(daysOfMonth);
        mYear.setOnValueChangedListener(daysOfMonth);


        builder.setView(v);
        // The handler reads the pickers through the fields, so a later show call on this instance
        // points it at the newer dialog's pickers.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            private String _year;
            private String _month;
            private String _day;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                year = mYear.getValue();
                month = mMonth.getValue();
                // Month and day are padded to two digits, so year Y, month 3 and day 7 become
                // "Y-03-07".
                if(month<10){
                    _month = "0"+month;
                }else{
                    _month = ""+month;
                }
                day = mDay.getValue();
                if(day<10){
                    _day = "0"+day;
                }else{
                    _day = ""+day;
                }
                _year = ""+year;
                String datas = _year+"-"+_month+"-"+_day;
                if(mListener!=null){
                    mListener.okClick(datas,0);
                }
            }
        });
        // Cancel only closes the dialog and never calls the listener; the other dialogs behave the
        // same way.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Shared callback for all four dialogs: data is the formatted choice, and type is 0 for a
     * date, 1 for a time, 2 for a course hour and 3 for a weekday.
     */
    public interface OkClickListener{
        void okClick(String data,int type);
    }

    /**
     * Shows an hour-and-minute dialog that reuses the month picker for hours 0..23 and the day
     * picker for minutes 0..59, starts at 09:00, and delivers "HH:mm" with type 1.
     */
    public void showBeginTimeDialog(String titles){
        builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.numberpicker_for_update_data,null);

        title = (TextView)v.findViewById(R.id.numberpicker_title_data);
        title.setText(titles);

        mYear = (NumberPicker)v.findViewById(R.id.numberPicker_year_data);
        mMonth = (NumberPicker)v.findViewById(R.id.numberPicker_month_data);
        mDay = (NumberPicker)v.findViewById(R.id.numberPicker_day_data);
        mYear.setVisibility(View.GONE);

        // Zero-padded labels make the pickers show two digits, while each picker value stays the
        // plain index.
        String[] hour = new String[24];
        String[] min = new String[60];
        for(int i = 0;i<24;i++){
            if(i<10){
                hour[i] = "0"+i;
            }else{
                hour[i] = ""+i;
            }
        }
        for(int j = 0;j<60;j++){
            if(j<10){
                min[j] = "0"+j;
            }else{
                min[j] = ""+j;
            }
        }
        // Label i is displayed for value i, so the default value 9 displays "09".
        mMonth.setDisplayedValues(hour);
        mMonth.setMaxValue(hour.length-1);
        mMonth.setMinValue(0);
        mMonth.setValue(9);

        mDay.setDisplayedValues(min);
        mDay.setMaxValue(min.length-1);
        mDay.setMinValue(0);
        mDay.setValue(0);


        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            private String _month;
            private String _day;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                month = mMonth.getValue();
                day = mDay.getValue();
                // The value is padded again because getValue returns the index, not the label;
                // hour 9 and minute 5 give "09:05".
                if(month<10){
                    _month = "0"+month;
                }else{
                    _month = ""+month;
                }
                day =mDay.getValue();
                if(day<10){
                    _day = "0"+day;
                }else{
                    _day = ""+day;
                }
                String datas = _month+":"+_day;
                if(mListener!=null){
                    mListener.okClick(datas,1);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows only the day picker with seven weekday labels, and delivers the chosen index 0..6 as a
     * string with type 3.
     */
    public void showWeekDayDialog(String titles) {
        builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.numberpicker_for_update_data,null);

        title = (TextView)v.findViewById(R.id.numberpicker_title_data);
        title.setText(titles);

        mYear = (NumberPicker)v.findViewById(R.id.numberPicker_year_data);
        mMonth = (NumberPicker)v.findViewById(R.id.numberPicker_month_data);
        mDay = (NumberPicker)v.findViewById(R.id.numberPicker_day_data);
        mYear.setVisibility(View.GONE);
        mMonth.setVisibility(View.GONE);

        String[] week = new String[]{"每周一","每周二","每周三","每周四","每周五","每周六","每周日"};

        mDay.setDisplayedValues(week);
        mDay.setMinValue(0);
        mDay.setMaxValue(week.length-1);

        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mListener!=null){
                    // The index is sent, not the label, so choosing the third label delivers "2".
                    mListener.okClick(mDay.getValue()+"",3);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Shows only the day picker, limited to 1..5 and starting at 1, and delivers the chosen number
     * as a string with type 2.
     */
    public void showCourseHourDialog(String titles) {
        builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.numberpicker_for_update_data,null);

        title = (TextView)v.findViewById(R.id.numberpicker_title_data);
        title.setText(titles);

        mYear = (NumberPicker)v.findViewById(R.id.numberPicker_year_data);
        mMonth = (NumberPicker)v.findViewById(R.id.numberPicker_month_data);
        mDay = (NumberPicker)v.findViewById(R.id.numberPicker_day_data);
        mYear.setVisibility(View.GONE);
        mMonth.setVisibility(View.GONE);

        mDay.setMaxValue(5);
        mDay.setMinValue(1);
        mDay.setValue(1);

        builder.setView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mListener!=null){
                    mListener.okClick(mDay.getValue()+"",2);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
