/*
 * Shows a pet's daily excitement and sleep times as two bar charts, over either the last 7 days or
 * the last 30 days ending today, each with a text line giving the daily average. onCreate1 loads
 * the pet whose id arrives in the launching intent, fixes today's date, builds the views and draws
 * the 7-day range. The MyButton toggle then calls initChart(true) or initChart(false) to redraw
 * both charts for the chosen range. The shared calendar and todayDate are the anchor for every
 * date the charts look up, and the back and share buttons either close the screen or screenshot it
 * and hand the image path to ShareActivity.
 */
package com.ixdevia.pet.ui.home_detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.ui.Share.ShareActivity;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.utils.CutScreen;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DetailActivity extends TemplateActivity implements View.OnClickListener {

	private BarChart chartSport;
	private BarChart chartSleep;
	private TextView tvSport;
	private TextView tvSleep;
	/**
	 * Two-part toggle: its left half redraws the charts for 7 days and its right half for 30 days.
	 */
	private MyButton myButton;

	private Map<Integer, Float> mapE = null;
	private Map<Integer, Float> mapS = null;
	private Pet pet;
	private DayServer dayServer;
	private Date todayDate;
	/**
	 * Shared by every chart loop, which resets it to todayDate on each pass before applying an
	 * offset, so offsets never build on one another.
	 */
	private Calendar calendar;
	/**
	 * Intent extra key for the pet id; gotoActivity writes it and onCreate1 reads it, so both must
	 * use this same key.
	 */
	private static String KEY1 = "keypetId";
	private int petId;

	private Activity act;
	private ImageView iv;
	private ImageView iv1;

	@Override
	protected void onCreate1(Bundle savedInstanceState) throws Throwable {
		super.onCreate1(savedInstanceState);
		baseSetContentView(R.layout.activity_detail);

		// bundle is supplied by TemplateActivity and holds the extra that gotoActivity put under
		// KEY1.
		petId = (Integer)bundle.get(KEY1);
		PetDBServer petDBServer = new PetDBServer(this);
		pet = petDBServer.getPetByID(petId);
		act = this;

		dayServer = new DayServer(this);
		calendar = Calendar.getInstance();
		// Formatting the current time and parsing it back gives a Date holding only the fields
		// timeFormat6 keeps, and each chart date is built the same way so they match.
		String date = SystemContant.timeFormat6.format(System.currentTimeMillis());
		todayDate = SystemContant.timeFormat6.parse(date);		
		initView();
		initChart(true);
		
	}
	
	
	/**
	 * Inflates the given layout and adds it to the layout_content FrameLayout of the parent
	 * template, rather than replacing the whole window content.
	 */
	public void baseSetContentView(int layoutResID) {
		FrameLayout llContent = (FrameLayout) findViewById(R.id.layout_content);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(layoutResID, null);
		llContent.addView(v);
	}

	private void initView() {

		myButton = (MyButton) findViewById(R.id.mybutton);
		tvSport = (TextView) findViewById(R.id.tvSport);
		tvSleep = (TextView) findViewById(R.id.tvSleep);
		chartSport = (BarChart) findViewById(R.id.barChart1);
		chartSleep = (BarChart) findViewById(R.id.barChart2);
		
		findViewById(R.id.btn_share).setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.iv);
		iv1 = (ImageView) findViewById(R.id.iv1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// A pet type of "2" selects the dog_content pictures; any other type falls back to the
		// cat_content pictures.
		if(pet.getType().equals("2")){
			iv.setBackgroundResource(R.drawable.dog_content_1);
			iv1.setBackgroundResource(R.drawable.dog_content_4);
		}else{
			iv.setBackgroundResource(R.drawable.cat_content_1);
			iv1.setBackgroundResource(R.drawable.cat_content_4);
		}

		// Both charts are static: touch and pinch zoom are off, bar values are not drawn, and the
		// right axis and the legend are hidden, leaving one left value axis.
		chartSport.setDrawValueAboveBar(false);
		chartSport.setTouchEnabled(false);
		chartSport.setMaxVisibleValueCount(20);
		chartSport.setPinchZoom(false);
		chartSport.setDrawGridBackground(false);
		YAxis left1 = chartSport.getAxisLeft();
		left1.setEnabled(true);
		YAxis right1 = chartSport.getAxisRight();
		right1.setEnabled(false);
		Legend l1 = chartSport.getLegend();
		l1.setEnabled(false);
		chartSport.setDescription("");
		
		chartSleep.setDrawValueAboveBar(false);
		chartSleep.setTouchEnabled(false);
		chartSleep.setMaxVisibleValueCount(20);
		chartSleep.setPinchZoom(false);
		chartSleep.setDrawGridBackground(false);
		YAxis left2 = chartSleep.getAxisLeft();
		left2.setEnabled(true);
		YAxis right2 = chartSleep.getAxisRight();
		right2.setEnabled(false);
		Legend l2 = chartSleep.getLegend();
		l2.setEnabled(false);
		chartSleep.setDescription("");
		

		// Exceptions from initChart are caught and printed here, so a failed date parse or
		// database read leaves the old charts showing instead of crashing the click handler.
		myButton.setOnclick(new MyButton.Onclick() {

			@Override
			public void onClickRight() {
				try {
					initChart(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onClickLeft() {
				try {
					initChart(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Returns {hours, minutes} of the average per recorded day, treating the sum as minutes.
	 * Example: sumS = 450 over weekIndex = 3 days gives min = 150, so h = 2 and m = 30.
	 */
	private int[] getTargetTimeString(int sumS, int weekIndex) {

		// no recorded days: average is zero
		if (weekIndex == 0) {
			return new int[]{0, 0};
		}
		// Integer division drops any fraction of a minute, for example 100 / 3 gives 33.
		int min = sumS / weekIndex;
		int h = 0, m = 0;
		h = min / 60;
		m = min - 60 * h;
		int[] a = {h, m};
		return a;
	}

	/**
	 * isWeek true plots 7 days and false plots 30; each branch builds the excitement chart and
	 * then the sleep chart with the same day lookups, differing only in the field read, the bar
	 * colour and the text line.
	 */
	private void initChart(boolean isWeek) throws ParseException,
			SQLException {
		Day day;
		if (isWeek) {
			chartSport.clear();
			int sumS = 0;
			int weekIndex = 0;

			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
			ArrayList<BarDataSet> dataSets = new ArrayList<>();
		
			// Index i is both the bar's x position and the offset: i - 6 runs from -6 to 0, so the
			// oldest day is at x = 0 and today is at x = 6.
			for(int i=0;i<7;i++){
				int target=0;
				calendar.setTime(todayDate);
				calendar.add(Calendar.DATE, i-6);
				String targetDateStr = SystemContant.timeFormat6.format(calendar.getTimeInMillis());
				Date date = SystemContant.timeFormat6.parse(targetDateStr);		
				// The x label is the day of the month, so a week ending on the 3rd is labelled 28
				// 29 30 31 1 2 3 when it spans a 31-day month.
				target=calendar.get(Calendar.DATE);
				xVals.add(target+"");
								
				day = dayServer.getDay(pet, date);
								
				// A day with no record still gets a zero-height bar, so the 7 x labels and bars
				// stay aligned, but it is left out of the average count.
				if (day != null) {

					// The bar height is the stored time divided by 60, while sumS keeps the raw
					// value for getTargetTimeString.
					float shuju = day.getExcitTime() / 60.0f;
					sumS += day.getExcitTime();
					weekIndex++;
					BarEntry barEntry = new BarEntry(shuju, i);
					yVals.add(barEntry);

				} else {
					BarEntry barEntry = new BarEntry(0, i);
					yVals.add(barEntry);
				}

			}

			XAxis xAxis = chartSport.getXAxis();
			// A label spacing of 1 leaves room for all seven day labels.
			xAxis.setSpaceBetweenLabels(1);
			xAxis.setDrawGridLines(false);
			xAxis.setEnabled(true);
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setAxisLineColor(Color.BLACK);

			YAxis left = chartSport.getAxisLeft();
			left.setLabelCount(3);
			left.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					// Truncates the axis label to two decimals rather than rounding: 1.239 becomes
					// 123 and then 1.23.
					return (int) (value * 100) / 100f + "";
				}
			});

			BarDataSet set1;
			set1 = new BarDataSet(yVals, "");
			set1.setDrawValues(false);
			set1.setColor(Color.parseColor("#e9573f"));
			dataSets.add(set1);

			BarData mBarDatad = new BarData(xVals, dataSets);

			chartSport.setData(mBarDatad);
			// The average divides by the number of recorded days only, so a single recorded day of
			// 120 shows 2 hours 0 minutes whatever the other six days hold.
			tvSport.setText("兴奋时段"+" "+"每天平均"+getTargetTimeString(sumS, weekIndex)[0]+"小时"+getTargetTimeString(sumS, weekIndex)[1]+"分钟");

			
			chartSleep.clear();
			int sumS_s = 0;
			int weekIndex_s = 0;

			ArrayList<String> xVals_s = new ArrayList<String>();
			ArrayList<BarEntry> yVals_s = new ArrayList<BarEntry>();
			ArrayList<BarDataSet> dataSets_s = new ArrayList<>();
		
			for(int i=0;i<7;i++){
				int target=0;
				calendar.setTime(todayDate);
				calendar.add(Calendar.DATE, i-6);
				String targetDateStr = SystemContant.timeFormat6.format(calendar.getTimeInMillis());
				Date date = SystemContant.timeFormat6.parse(targetDateStr);		
				target=calendar.get(Calendar.DATE);
				xVals_s.add(target+"");
								
				day = dayServer.getDay(pet, date);
								
				if (day != null) {

					float shuju = day.getSleepTime() / 60.0f;
					sumS_s += day.getSleepTime();
					weekIndex_s++;
					BarEntry barEntry = new BarEntry(shuju, i);
					yVals_s.add(barEntry);

				} else {
					BarEntry barEntry = new BarEntry(0, i);
					yVals_s.add(barEntry);
				}

			}

			XAxis xAxis_s = chartSleep.getXAxis();
			xAxis_s.setSpaceBetweenLabels(1);
			xAxis_s.setDrawGridLines(false);
			xAxis_s.setEnabled(true);
			xAxis_s.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis_s.setAxisLineColor(Color.BLACK);

			YAxis left_s = chartSleep.getAxisLeft();
			left_s.setLabelCount(3);
			left_s.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					return (int) (value * 100) / 100f + "";
				}
			});

			BarDataSet set2;
			set2 = new BarDataSet(yVals_s, "");
			set2.setDrawValues(false);
			set2.setColor(Color.parseColor("#065fb9"));
			dataSets_s.add(set2);

			BarData mBarDatad_s = new BarData(xVals_s, dataSets_s);

			chartSleep.setData(mBarDatad_s);
			tvSleep.setText("睡眠时段"+" "+"每天平均"+getTargetTimeString(sumS_s, weekIndex_s)[0]+"小时"+getTargetTimeString(sumS_s, weekIndex_s)[1]+"分钟");

		} else {
			chartSport.clear();
			int sumS1 = 0;
			int monthIndex1 = 0;

			ArrayList<String> xVals1 = new ArrayList<String>();
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
			ArrayList<BarDataSet> dataSets1 = new ArrayList<>();
			
			// Same scheme over 30 days: i - 29 runs from -29 to 0, with today at x = 29.
			for(int i=0;i<30;i++){
				int target=0;
				calendar.setTime(todayDate);
				calendar.add(Calendar.DATE, i-29);
				String targetDateStr = SystemContant.timeFormat6.format(calendar.getTimeInMillis());
				Date date = SystemContant.timeFormat6.parse(targetDateStr);		
				target=calendar.get(Calendar.DATE);
				xVals1.add(target+"");
								
				day = dayServer.getDay(pet, date);
				
				if (day != null) {

					float shuju = day.getExcitTime() / 60.0f;
					sumS1 += day.getExcitTime();
					monthIndex1++;
					BarEntry barEntry = new BarEntry(shuju, i);
					yVals1.add(barEntry);

				} else {
					BarEntry barEntry = new BarEntry(0, i);
					yVals1.add(barEntry);
				}

			}

			XAxis xAxis1 = chartSport.getXAxis();
			// With 30 bars a spacing of 8 skips labels so that they do not overlap.
			xAxis1.setSpaceBetweenLabels(8);
			xAxis1.setDrawGridLines(false);
			xAxis1.setEnabled(true);
			xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis1.setAxisLineColor(Color.BLACK);

			YAxis left1 = chartSport.getAxisLeft();
			left1.setLabelCount(3);
			left1.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					return (int) (value * 100) / 100f + "";
				}
			});

			BarDataSet set3;
			set3 = new BarDataSet(yVals1, "");
			set3.setDrawValues(false);
			set3.setColor(Color.parseColor("#e9573f"));
			dataSets1.add(set3);

			BarData mBarDatad1 = new BarData(xVals1, dataSets1);

			chartSport.setData(mBarDatad1);
			tvSport.setText("兴奋时段"+" "+"每天平均"+getTargetTimeString(sumS1, monthIndex1)[0]+"小时"+getTargetTimeString(sumS1, monthIndex1)[1]+"分钟");

		
			
			chartSleep.clear();
			int sumS1_s = 0;
			// The counter from the excitement chart is reset and reused as the recorded-day count
			// for the sleep chart.
			monthIndex1 = 0;

			ArrayList<String> xVals1_s = new ArrayList<String>();
			ArrayList<BarEntry> yVals1_s = new ArrayList<BarEntry>();
			ArrayList<BarDataSet> dataSets1_s = new ArrayList<>();
		
			for(int i=0;i<30;i++){
				int target=0;
				calendar.setTime(todayDate);
				calendar.add(Calendar.DATE, i-29);
				String targetDateStr = SystemContant.timeFormat6.format(calendar.getTimeInMillis());
				Date date = SystemContant.timeFormat6.parse(targetDateStr);		
				target=calendar.get(Calendar.DATE);
				xVals1_s.add(target+"");
								
				day = dayServer.getDay(pet, date);
								
				if (day != null) {

					float shuju = day.getSleepTime() / 60.0f;
					sumS1_s += day.getSleepTime();
					monthIndex1++;
					BarEntry barEntry = new BarEntry(shuju, i);
					yVals1_s.add(barEntry);

				} else {
					BarEntry barEntry = new BarEntry(0, i);
					yVals1_s.add(barEntry);
				}

			}

			XAxis xAxis1_s = chartSleep.getXAxis();
			xAxis1_s.setSpaceBetweenLabels(8);
			xAxis1_s.setDrawGridLines(false);
			xAxis1_s.setEnabled(true);
			xAxis1_s.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis1_s.setAxisLineColor(Color.BLACK);

			YAxis left1_s = chartSleep.getAxisLeft();
			left1_s.setLabelCount(3);
			left1_s.setValueFormatter(new ValueFormatter() {
				@Override
				public String getFormattedValue(float value) {
					return (int) (value * 100) / 100f + "";
				}
			});

			BarDataSet set4;
			set4 = new BarDataSet(yVals1_s, "");
			set4.setDrawValues(false);
			set4.setColor(Color.parseColor("#065fb9"));
			dataSets1_s.add(set4);

			BarData mBarDatad1_s = new BarData(xVals1_s, dataSets1_s);

			chartSleep.setData(mBarDatad1_s);
			tvSleep.setText("睡眠时段"+" "+"每天平均"+getTargetTimeString(sumS1_s, monthIndex1)[0]+"小时"+getTargetTimeString(sumS1_s, monthIndex1)[1]+"分钟");

		}

	}

	/**
	 * Launches this screen for one pet; the id is put under KEY1, which onCreate1 reads back.
	 */
	public static void gotoActivity(Activity act, int petId) {
		Intent intent = new Intent(act, DetailActivity.class);
		intent.putExtra(KEY1, petId);
		act.startActivity(intent);
	}


	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.btn_back)finish();
		if(view.getId()==R.id.btn_share){
			// The share button's root view is the whole window, so the screenshot covers both
			// charts; CutScreen returns the saved image path for ShareActivity.
			View iv = view.getRootView();
			String iconPathString = new CutScreen().getBitmappath(iv);
			Intent intent = new Intent(act, ShareActivity.class);
			intent.putExtra("iconpathString", iconPathString);
			act.startActivity(intent);
		}
	}

}
