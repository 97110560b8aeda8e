/*
 * Turns a TextView into a date/time field: a click opens a dialog with date and time pickers
 * seeded from the view's text, and Confirm writes the picked value back. The showDate and showTime
 * flags choose which pickers are visible. Through getFmt, they also choose the pattern used to
 * write and parse the text. Optional confirm and cancel listeners run after the dialog is
 * dismissed.
 */
package com.torretro.boss.utils;

import android.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.fragment.AbSampleDialogFragment;
import com.torretro.boss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CheckDateTimeClick implements View.OnClickListener {
	public static final String FA_TA = "dateTimePicker";
	public static final String DEF_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String TIME_FORMAT = "HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	private TextView tv;
	private String cancelString;
	private View.OnClickListener confirm, cancel;
	private FragmentActivity fa;
	private String format = DEF_FORMAT;
	private DialogFragment df;
	private String timeFormat =TIME_FORMAT;
	private String dateFormat = DATE_FORMAT;
	private boolean showTime = true;
	private boolean showDate = true;

	public CheckDateTimeClick(FragmentActivity fa, TextView tv,boolean showDate,boolean showTime) {
		super();
		this.fa = fa;
		this.tv = tv;
		this.showDate=showDate;
		this.showTime=showTime;
		init();
	}

	
	
	private void init() {
		// Runs in the constructor, so an empty view gets the current time in the default patterns.
		// Later calls to setTimeFormat, setDateFormat or the show setters do not rewrite that
		// text.
		if(TextUtils.isEmpty(tv.getText()))
		setText(Calendar.getInstance());
	}

	
	
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public void setCancel(View.OnClickListener cancel) {
		this.cancel = cancel;
	}

	public void setCancelString(String cancelString) {
		this.cancelString = cancelString;
	}

	public void setDf(DialogFragment df) {
		this.df = df;
	}

	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}


	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}


	@Override
	public void onClick(View v) {

		df = createPicker();
		// Uses the platform FragmentManager because the dialog is an android.app.DialogFragment. A
		// new dialog is built on every click.
		df.show(fa.getFragmentManager(), FA_TA);
	}

	public DialogFragment createPicker() {
		final AbSampleDialogFragment sdf = new AbSampleDialogFragment();
		final LinearLayout dateTimeLayout = (LinearLayout) fa
				.getLayoutInflater().inflate(R.layout.layout_date_time_pick,
						null);

		final DatePicker datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		datePicker.setVisibility(showDate?View.VISIBLE:View.GONE);
		final TimePicker timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		timePicker.setVisibility(showTime?View.VISIBLE:View.GONE);
		// 24-hour mode matches the HH pattern used for the text.
		timePicker.setIs24HourView(true);

		// Seeds the pickers by parsing the current text with getFmt, or with the current time when
		// the text is empty.
		initDateTimePicker(datePicker, timePicker, tv.getText().toString());

		sdf.setContentView(dateTimeLayout);
		Button btConfirm = (Button) dateTimeLayout.findViewById(R.id.bt_confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// Hidden pickers still supply values; with only time shown, the date comes from
				// the seeded datePicker.
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				// The text is updated before the confirm listener runs, so the listener can read
				// the new value.
				CheckDateTimeClick.this.setText(calendar);
				sdf.dismiss();
				if (confirm != null)
					confirm.onClick(v);
			}
		});
		Button btCancel = (Button) dateTimeLayout.findViewById(R.id.bt_cancel);
		// Without cancelString, the button keeps the layout's label.
		if (cancelString != null)
			btCancel.setText(cancelString);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sdf.dismiss();
				if (cancel != null)
					cancel.onClick(v);
			}
		});
		return sdf;
	
	}
	
	public void setConfirm(View.OnClickListener confirm) {
		this.confirm = confirm;
	}
	private void setText(Calendar calendar) {

		SimpleDateFormat sd = new SimpleDateFormat(getFmt());
		String text = sd.format(calendar.getTime());
		tv.setText(text);
	}


	private String getFmt() {
		String f = DEF_FORMAT;
		
		// Both flags set, or neither, gives DEF_FORMAT; only time gives timeFormat, and only date
		// gives dateFormat. For example, showDate false and showTime true at 9:05 writes 09:05.
		if(!showDate &&showTime)
			f = timeFormat;
		if(!showTime && showDate)
			f = dateFormat;
		return f;
	}


	private void initDateTimePicker(
			final DatePicker datePicker, final TimePicker timePicker,
			String text) {
		Calendar calendar = getCalendarByText(text);

		// Calendar.MONTH is zero-based, as DatePicker expects, so it passes through unchanged.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

	}
	

	public Calendar getCalendarByText(String text) {
		Calendar calendar = Calendar.getInstance();
		// Empty text leaves the calendar at the current time.
		if (!TextUtils.isEmpty(text)) {
			long time = com.drasalin.util.DateUtil.convertToLong(text, getFmt());
			calendar.setTimeInMillis(time);
		}
		return calendar;
	}
	
}
