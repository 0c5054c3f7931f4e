/*
 * Shows one pet's activity as swipeable pages, one page per calendar day, with page index counted
 * in days from dateRange[0]. onCreate reads the pet id and the date to show, loads the pet, then
 * initDate sizes the page range, initView wires the buttons and initViewPager jumps to that date.
 * Pages are built only when the pager first asks for them: initMainViewIndex inflates the view and
 * sets the pet photo, then update loads that day's Day record and fills the chart, images and time
 * table. Built pages are cached by position in contentViewIndexArray. currentCalendar holds the
 * day in the header and is what onSaveInstanceState keeps.
 */
package com.ixdevia.pet.ui.home_content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.SportServer;
import com.ixdevia.pet.server.SyncCtrlServer;
import com.ixdevia.pet.ui.Share.ShareActivity;
import com.ixdevia.pet.ui.home_detail.DetailActivity;
import com.ixdevia.pet.utils.CutScreen;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.RoundPicUtil;
import com.ixdevia.pet.utils.TimeUtil;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import dolphin.tools.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 首页的分页内容详情显示ACTIVITY
 * 
 */
public class HomecontentActivity extends Activity implements OnClickListener {

	/**
	 * The activity itself, used as the Context for the database servers and intents and reachable
	 * from the anonymous listeners.
	 */
	private Activity act;
	/** 分享的截屏图片路径 */
	private String iconPathString;
	
	// ===============================================
	// 标题头显示
	// ===============================================
	private TextView content_date;// 头部日期显示
	private TextView content_week;// 头部周日显示
	private ImageButton btn_back;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1; DAY_OF_WEEK runs from SUNDAY = 1, so index 0 is Sunday.
	 */
	public String[] week = { "日", "一", "二", "三", "四", "五", "六" };
	
	// ===============================================
	// 页面滚动显示
	// ===============================================
	private ViewPager contentViewPager;
	/** 已创建的页面视图缓存 */
	private SparseArray<ContentViewIndex> contentViewIndexArray;
	
	/**
	 * Page count, set by initDate and read by initViewPager when it builds the adapter.
	 */
	private int allSize;
	/**
	 * First and last day bounds read from DayServer.getRange; index 0 is day offset 0 for every
	 * page position.
	 */
	private Date[] dateRange;
	/**
	 * Day shown in the header; replaced on each page selection and written to the saved state
	 * under "date".
	 */
	private Calendar currentCalendar;
	
	private PetDBServer petDBServer;
	/**
	 * Loaded once in onCreate; initDate, initMainViewIndex and the chart and image choices all
	 * read this instance.
	 */
	private Pet pet;
	/**
	 * Sport query server used by updateChart for the first synced record and for each 5-minute
	 * step window.
	 */
	private SportServer server;
	
	public final float FLOAT_SLEEP = 1.0f;
	public final float FLOAT_NIP = 1.0f;
	/**
	 * Pet id from the intent extra "id"; 0 when the extra is missing.
	 */
	private int petid; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		
		Intent intent = getIntent();
		this.petid = intent.getIntExtra("id", 0);
		act = this;
		// The servers must exist before getPetByID below. If construction throws, the exception is
		// only printed.
		try {
			petDBServer = new PetDBServer(act);
			server = new SportServer(act);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// A saved "date" wins over the launch extra, so a recreated activity reopens on the page
		// that was showing, not on the day it was started with.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			Date date = (Date) bundle.getSerializable("date");
			currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(date);
		} else {
			Date date = (Date) savedInstanceState.get("date");
			currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(date);
		}
		try {
			pet = petDBServer.getPetByID(petid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		contentViewPager = (ViewPager) findViewById(R.id.content_viewPager);
		// Order matters: initDate needs pet for getRange, and initViewPager writes to the header
		// views that initView looks up.
		initDate();
		initView();
		initViewPager();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 重建时恢复当前显示的日期
		outState.putSerializable("date", currentCalendar.getTime());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	/**
	 * Reads the day bounds for the pet, then widens a copy of them to include today so the pager
	 * can always reach today.
	 */
	private void initDate() {
		try {
			DayServer dayServer = new DayServer(act);
			dateRange = dayServer.getRange(pet);
		} catch (Exception e) {
			LogUtil.i("读取数据库Day出现异常：" + e);
		}
		
		// 日期显示的处理
		Calendar today = Calendar.getInstance();
		// Midnight of the current day, so it compares with the bounds at day precision.
		today.setTimeInMillis(System.currentTimeMillis());
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long timetoday = today.getTime().getTime();
		long timedata1 = dateRange[1].getTime();
		long timedata0 = dateRange[0].getTime();
		// Only one bound is widened. If today is on or after the last bound, the range ends at
		// today; otherwise, if today is before the first bound, the range starts at today.
		if (timetoday >= timedata1){
			timedata1 = timetoday; 
		} else if (timetoday < timedata0) {
			// 用户校时的异常时间轴
			timedata0 = timetoday; 
		}
		// Page count is the number of days between the two bounds' midnights, inclusive, rounded
		// because a day of a clock change is an hour short or long. Example: bounds three days
		// apart give 4 pages. Only this count uses the widened bounds. dateRange stays as read, so
		// page 0 still maps to dateRange[0].
		allSize = (int) (Math.round((TimeUtil.getDateWithoutTime(new Date(timedata1)).getTime()
				- TimeUtil.getDateWithoutTime(new Date(timedata0)).getTime()) / (1000.0 * 3600 * 24)) + 1);
	}

	private void initView() {
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		content_date = (TextView) findViewById(R.id.tv_content_time);
		content_week = (TextView) findViewById(R.id.tv_content_week);
		findViewById(R.id.btn_share).setOnClickListener(this);
	}
	/**
	 * Creates the adapter from allSize, creates the page cache that instantiateItem reads, and
	 * selects the page for currentCalendar.
	 */
	private void initViewPager() {
		MyPagerAdapter adapter = new MyPagerAdapter(allSize);
		contentViewPager.setAdapter(adapter);
		contentViewIndexArray = new SparseArray<ContentViewIndex>(allSize);
		// Page index is the number of days from dateRange[0], the day offset that onPageSelected
		// and update use.
		int currentPos = (int) Math.round((TimeUtil.getDateWithoutTime(currentCalendar.getTime()).getTime()
				- TimeUtil.getDateWithoutTime(dateRange[0]).getTime()) / (1000.0 * 3600 * 24));
		// Example: a date two days after dateRange[0] gives position 2. The change listener is
		// attached after this call, so the header is filled directly below rather than by
		// onPageSelected.
		contentViewPager.setCurrentItem(currentPos);

		contentViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Turns the page index back into a date by adding that many days to dateRange[0],
				// the inverse of currentPos above.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateRange[0]);
				calendar.add(Calendar.DATE, arg0);
				currentCalendar = calendar;
				content_date.setText(SystemContant.timeFormat6
						.format(currentCalendar.getTime()));
				content_week.setText("周"
						+ week[currentCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// First header fill for the initial page, because the listener did not run for
		// setCurrentItem.
		content_date.setText(SystemContant.timeFormat6.format(currentCalendar
				.getTime()));
		content_week.setText("周"
				+ week[currentCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/**
	 * Builds a fresh page view. The photo is a Base64 string that is decoded to a bitmap and
	 * rounded. If it decodes to null, the layout's own image stays. Without a photo, type 1 gets
	 * the cat picture and any other type the dog picture.
	 */
	public ContentViewIndex initMainViewIndex(int pos) {
		ContentViewIndex viewIndex = new ContentViewIndex(this, null);
		if (pet.getPhoto() != null && !"".equals(pet.getPhoto())) {
			try {
				byte[] picturedata = Base64.decodeBase64(pet.getPhoto().getBytes()); 
				Bitmap cutOutput = BitmapFactory.decodeByteArray(picturedata, 0,
						picturedata.length);
				if (cutOutput != null) {
					viewIndex.iv_petPic.setImageBitmap(RoundPicUtil
							.toRoundBitmap(cutOutput));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(Integer.parseInt(pet.getType()) == 1){
				viewIndex.iv_petPic
				.setImageResource(R.drawable.cat_default);
			}else{
				viewIndex.iv_petPic
				.setImageResource(R.drawable.dog_default);
			}
		}
		return viewIndex;
	}


	/**
	 * Fills one page for the day at dateRange[0] plus position days. The Day is looked up with
	 * newly made servers and a freshly read pet. If any step throws, day stays null, so the table
	 * keeps its layout text and the chart stays empty.
	 */
	public void update(int position, ContentViewIndex viewIndex) {
		Day day = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateRange[0]);
			calendar.add(Calendar.DATE, position);
			Date d = TimeUtil.getDateWithoutTime(calendar.getTime());
			
	
			DayServer dayServer = new DayServer(act);
			PetDBServer petDBServer = new PetDBServer(act);
			Pet pet = petDBServer.getPetByID(petid);
			day = dayServer.getDay(pet, d);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Only type "2" gets the dog images; every other type value gets the cat set.
		if(this.pet.getType().equals("2")){
			viewIndex.iv_pic1.setBackgroundResource(R.drawable.dog_content_1);
			viewIndex.iv_pic2.setBackgroundResource(R.drawable.dog_content_2);
			viewIndex.iv_pic3.setBackgroundResource(R.drawable.dog_content_3);
			viewIndex.iv_pic4.setBackgroundResource(R.drawable.dog_content_4);
		}else{
			viewIndex.iv_pic1.setBackgroundResource(R.drawable.cat_content_1);
			viewIndex.iv_pic2.setBackgroundResource(R.drawable.cat_content_2);
			viewIndex.iv_pic3.setBackgroundResource(R.drawable.cat_content_3);
			viewIndex.iv_pic4.setBackgroundResource(R.drawable.cat_content_4);
		}
		
		
		// The chart goes first and the table second; each one tolerates a null day on its own.
		updateChart(day, viewIndex, position);
		
		updateTable(day, viewIndex);
		
		// The report button opens the detail screen for the same pet id, whichever day the page
		// shows.
		viewIndex.iv_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailActivity.gotoActivity(act, petid);
			}
		});
	}
	/**
	 * 修改日报中的时间
	 * @param day
	 * @param viewIndex
	 */
	private void updateTable(Day day,ContentViewIndex viewIndex) {
		// Each _1 view shows the hours part and each _3 view the minutes part of the same
		// duration.
		if (day != null) {
			viewIndex.time1_1.setText(MathUtil.getTimeFormatStringH(day.getExcitTime()));
			viewIndex.time1_3.setText(MathUtil.getTimeFormatStringM(day.getExcitTime()));

			viewIndex.time2_1.setText(MathUtil.getTimeFormatStringH(day.getCalmTime()));
			viewIndex.time2_3.setText(MathUtil.getTimeFormatStringM(day.getCalmTime()));

			viewIndex.time3_1.setText(MathUtil.getTimeFormatStringH(day.getNapTime()));
			viewIndex.time3_3.setText(MathUtil.getTimeFormatStringM(day.getNapTime()));

			viewIndex.time4_1.setText(MathUtil.getTimeFormatStringH(day.getSleepTime()));
			viewIndex.time4_3.setText(MathUtil.getTimeFormatStringM(day.getSleepTime()));
		}
	}

	/**
	 * 更新活动图表
	 * @param day
	 * @param viewIndex
	 * @param position
	 */
	private void updateChart(Day day, ContentViewIndex viewIndex, int position) {
		// Builds one bar per 15-minute slot. A slot's activity comes from step sums over three
		// 5-minute windows. Zero-activity slots pile up in temp and are drawn once activity
		// resumes. The first sleep_time_temp of them become green height-1 bars and the rest
		// become blue ones. Example: if sleep_time_temp were 4, six quiet slots before an active
		// one give 4 green, 2 blue, then the active bar. A run exactly sleep_time_temp long stays
		// all green.
		Sport firstSport = server.getFirstSport(pet);// 第一份同步的数据

		if (day == null) {
			return;
		}
		
		Date dayBegin = TimeUtil.getDateWithoutTime(day.getDate()); // 当天的0点
		// If the first synced record started before this day's midnight, the whole day is charted
		// from 00:00. Otherwise the hours before syncing began are padded, in the else branch.
		if (firstSport.getStartTime().before(dayBegin)) {
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
			List<Integer> colors = new ArrayList<Integer>();
			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
	
			int temp = 0;
			int count = 0;
	
			// Slot bounds are set to 00:00 and 23:59 by hour and minute only, so the seconds come
			// from dateRange[0]. On an ordinary day the loop covers 96 slots, from 00:00 to 23:45.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateRange[0]);
			calendar.add(Calendar.DATE, position);
			
			Calendar todayStart = Calendar.getInstance();
			Calendar todayEnd =  Calendar.getInstance();
			todayStart.setTime(calendar.getTime());
			todayEnd.setTime(calendar.getTime());
			todayStart.set(Calendar.HOUR_OF_DAY, 0);
			todayStart.set(Calendar.MINUTE, 0);
			todayEnd.set(Calendar.HOUR_OF_DAY, 23);
			todayEnd.set(Calendar.MINUTE, 59);

			while (todayStart.getTime().compareTo(todayEnd.getTime()) <= 0) {
				List<Integer> sp = new ArrayList<Integer>();
				Calendar tempcal1 = Calendar.getInstance();
				Calendar tempcal2 =  Calendar.getInstance();
				tempcal1.setTime(todayStart.getTime());
				tempcal2.setTime(todayStart.getTime());
				List<Sport> query;
				// Windows are [start, +5), [+5, +10), [+10, +15). tempcal2 moves before the query
				// and tempcal1 after it, so each query spans exactly one window.
				for(int z = 0; z < 3; z++){
					tempcal2.add(Calendar.MINUTE,5);
					int a = 0;
					query = server.getTargetSport(day, tempcal1.getTime(), tempcal2.getTime());
					tempcal1.add(Calendar.MINUTE,5);
					if(query != null && query.size() != 0){
						for(Sport sport : query){
							a=a+sport.getStepCount();
						}
					}
					sp.add(a);
				}
				// Activity comes from the pet size, the three window sums and the shared bonus
				// value; a result of exactly 0 counts as rest.
				double activity = MathUtil.getSportActivity(this.pet.getSize(), sp,MainActivity.bonus_temp);
				
				if(activity == 0){
					temp++;
				}else{
					// A pending rest run is flushed before this slot's own bar, so bars stay in
					// time order.
					if(temp > MainActivity.sleep_time_temp){
						for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#23cf5f"));
							temp--;
						}
						while(temp>0){
		
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#065fb9"));
							temp--;
						}
					}else if(temp > 0){
						while(temp>0){
		
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#23cf5f"));
							temp--;
						}
					}

					// A slot at or below the calm threshold for this pet type is drawn as a
					// height-1 green bar, like rest. A higher slot uses its real activity value:
					// teal below EXCITHEIGHT, red from it up.
					if(activity <= MathUtil.CALMHEIGHT * MathUtil.getFactor(Integer.parseInt(pet.getType()))){
						xVals.add("x");
						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
					}else{
						xVals.add("x");
						BarEntry entry = new BarEntry((float)activity, count++);
						yVals.add(entry);
						if(activity < MathUtil.EXCITHEIGHT){
							colors.add(Color.parseColor("#42ccb9"));
						}else{
							colors.add(Color.parseColor("#e9573f"));
						}
					}
	
				}
				todayStart.add(Calendar.MINUTE, 15);
			}
			// A rest run still open at day end is drawn here. If the last sync is after the day's
			// end, the whole run is known and is split as above. Otherwise only the slots before
			// the sync time count as rest, and the rest get zero-height bars.
			if(temp > 0){
					Date syncTime = SyncCtrlServer.getSyncTime(this);
					if(syncTime.after(todayEnd.getTime())){
					// 切分睡眠
					if(temp > MainActivity.sleep_time_temp){
						for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#23cf5f"));
							temp--;
						}
						
						 while(temp>0){
		
								xVals.add("x");
		
								BarEntry entry = new BarEntry(1, count++);
								yVals.add(entry);
								colors.add(Color.parseColor("#065fb9"));
								temp--;
							}
					}else{
						while(temp>0){
						xVals.add("x");

						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
						temp--;
						}
						}
					}else{
						// The loop left todayStart at the next midnight, and stepping back temp
						// slots lands on the start of the run. Example: temp 8 rewinds to 22:00;
						// with a sync at 23:10 that is 70 minutes, which truncates to tempSync 4
						// and gives nodate 4.
						todayStart.add(Calendar.MINUTE,temp*-15);
						int tempSync = (int)((syncTime.getTime() - todayStart.getTime().getTime())/(15*60*1000));
						int nodate = temp - tempSync;

						if(tempSync > MainActivity.sleep_time_temp){
							for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
								xVals.add("x");
		
								BarEntry entry = new BarEntry(1, count++);
								yVals.add(entry);
								colors.add(Color.parseColor("#23cf5f"));
								tempSync--;
							}
							while(tempSync>0){
			
								xVals.add("x");
		
								BarEntry entry = new BarEntry(1, count++);
								yVals.add(entry);
								colors.add(Color.parseColor("#065fb9"));
								tempSync--;
							}
						}else{
							while(tempSync>0){
			
								xVals.add("x");
		
								BarEntry entry = new BarEntry(1, count++);
								yVals.add(entry);
								colors.add(Color.parseColor("#23cf5f"));
								tempSync--;
							}
						}
						// Slots after the last sync get zero-height bars, so the bar count still
						// covers the full day.
						while(nodate>0){
							xVals.add("x");

							BarEntry entry = new BarEntry(0f, count++);
							yVals.add(entry);
							nodate--;
						}
					}
			}
			
			// Touch, zoom, legend, right axis and labels are all off. The left axis is fixed at
			// 120, so every page uses the same vertical scale.
			viewIndex.chartView.setDrawBarShadow(false);
			viewIndex.chartView.setDrawValueAboveBar(false);
			viewIndex.chartView.setTouchEnabled(false);
			viewIndex.chartView.setPinchZoom(false);
			viewIndex.chartView.setDrawGridBackground(false);
			// y轴右侧的刻度隐掉
			YAxis rightAxis = viewIndex.chartView.getAxisRight();
			rightAxis.setEnabled(false);
			// 不显示图例 隐掉
			Legend legend = viewIndex.chartView.getLegend();
			legend.setEnabled(false);
			// 隐藏右下角 description字样
			viewIndex.chartView.setDescription("");
	
			// y轴设置
			YAxis leftAxis = viewIndex.chartView.getAxisLeft();
			leftAxis.setEnabled(true); // 显示左侧坐标轴
			leftAxis.setDrawGridLines(true); // 设置GridLine是否绘制
			leftAxis.setDrawLabels(false); // 设置是否绘制label，即刻度字体、位置
			leftAxis.setAxisMaxValue(120);
			leftAxis.setAxisLineColor(Color.TRANSPARENT); // 设置轴色
			leftAxis.setLabelCount(3);// 设置label的数目
	
			XAxis xAxis = viewIndex.chartView.getXAxis();
			xAxis.setSpaceBetweenLabels(0);
			xAxis.setDrawLabels(false); // 设置是否绘制label，即刻度字体、位置
			xAxis.setDrawGridLines(false); // 设置GridLine是否绘制
			xAxis.setEnabled(true);
			xAxis.setPosition(XAxisPosition.BOTTOM);
			xAxis.setAxisLineColor(Color.BLACK);
	
			BarDataSet set;
			set = new BarDataSet(yVals, "");
			set.setColors(colors);
			set.setDrawValues(false);
			dataSets.add(set);
	
			// Every x label is "x" and labels are not drawn, so only the count matters. It must
			// match yVals, and colors is matched to the bars by index.
			BarData data = new BarData(xVals, dataSets);
			viewIndex.chartView.setData(data);
		}else{
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
			List<Integer> colors = new ArrayList<Integer>();
			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
	
			int temp = 0;
			int count = 0;
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateRange[0]);
			calendar.add(Calendar.DATE, position);
			
			Calendar todayStart = Calendar.getInstance();
			Calendar todayEnd =  Calendar.getInstance();
			todayStart.setTime(calendar.getTime());
			todayEnd.setTime(calendar.getTime());
			todayStart.set(Calendar.HOUR_OF_DAY, 0);
			todayStart.set(Calendar.MINUTE, 0);
			todayEnd.set(Calendar.HOUR_OF_DAY, 23);
			todayEnd.set(Calendar.MINUTE, 59);
			// Padding ends one slot before the first record's start. Example: a first record at
			// 08:07 gives 07:52, so slots 00:00 to 07:45 (32 bars) are padded and measuring
			// resumes at 08:00.
			Calendar todayTemp = Calendar.getInstance();
			todayTemp.setTime(firstSport.getStartTime());
			todayTemp.add(Calendar.MINUTE, -15);
			// Slots that end before the first synced record get transparent zero-height bars, so
			// the later bars keep their position in the day.
			while(todayStart.getTime().compareTo(todayTemp.getTime()) <= 0){

				xVals.add("x");

			
				BarEntry entry = new BarEntry(0, count++);
				yVals.add(entry);

				colors.add(Color.TRANSPARENT);// 未同步时间色
				
				todayStart.add(Calendar.MINUTE, 15);
			}
			while (todayStart.getTime().compareTo(todayEnd.getTime()) <= 0) {
				List<Integer> sp = new ArrayList<Integer>();
				Calendar tempcal1 = Calendar.getInstance();
				Calendar tempcal2 =  Calendar.getInstance();
				tempcal1.setTime(todayStart.getTime());
				tempcal2.setTime(todayStart.getTime());
				List<Sport> query;
				for(int z = 0; z < 3; z++){
					tempcal2.add(Calendar.MINUTE,5);
					int a = 0;
					query = server.getTargetSport(day, tempcal1.getTime(), tempcal2.getTime());
					tempcal1.add(Calendar.MINUTE,5);
					if(query != null && query.size() != 0){
						for(Sport sport : query){
							a=a+sport.getStepCount();
						}
					}
					sp.add(a);
				}
				double activity = MathUtil.getSportActivity(this.pet.getSize(), sp,MainActivity.bonus_temp);
				
				if(activity == 0){
					temp++;
				}else{
					if(temp > MainActivity.sleep_time_temp){
						for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#23cf5f"));
							temp--;
						}
						while(temp>0){
		
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#065fb9"));
							temp--;
						}
					}else if(temp > 0){
						while(temp>0){
		
							xVals.add("x");
	
							BarEntry entry = new BarEntry(1, count++);
							yVals.add(entry);
							colors.add(Color.parseColor("#23cf5f"));
							temp--;
						}
					}

					if(activity <= MathUtil.CALMHEIGHT * MathUtil.getFactor(Integer.parseInt(pet.getType()))){
						xVals.add("x");
						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
					}else{
						xVals.add("x");
						BarEntry entry = new BarEntry((float)activity, count++);
						yVals.add(entry);
						if(activity < MathUtil.EXCITHEIGHT){
							colors.add(Color.parseColor("#42ccb9"));
						}else{
							colors.add(Color.parseColor("#e9573f"));
						}
					}
	
				}
				todayStart.add(Calendar.MINUTE, 15);
			}
			// Same end-of-day handling as the branch above.
			if(temp > 0){
				Date syncTime = SyncCtrlServer.getSyncTime(this);
				if(syncTime.after(todayEnd.getTime())){
				// 切分睡眠
				if(temp > MainActivity.sleep_time_temp){
					for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
						xVals.add("x");

						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
						temp--;
					}
					
					while(temp>0){
		
						xVals.add("x");
		
						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#065fb9"));
						temp--;
					}
				}else{
					while(temp>0){
					xVals.add("x");

					BarEntry entry = new BarEntry(1, count++);
					yVals.add(entry);
					colors.add(Color.parseColor("#23cf5f"));
					temp--;
					}
				}
			}else{
				// Rewinds to the first slot of the open rest run before counting whole 15-minute
				// slots up to the sync time.
				todayStart.add(Calendar.MINUTE,temp*-15);
				int tempSync = (int)((syncTime.getTime() - todayStart.getTime().getTime())/(15*60*1000));
				int nodate = temp - tempSync;

				if(tempSync > MainActivity.sleep_time_temp){
					for (int i = 0; i < MainActivity.sleep_time_temp; i++) {
						xVals.add("x");

						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
						tempSync--;
					}
					while(tempSync>0){
	
						xVals.add("x");
	
						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#065fb9"));
						tempSync--;
					}
				}else{
					while(tempSync>0){
	
						xVals.add("x");
	
						BarEntry entry = new BarEntry(1, count++);
						yVals.add(entry);
						colors.add(Color.parseColor("#23cf5f"));
						tempSync--;
					}
				}
				// Slots after the last sync are zero-height bars with their own color entry.
				while(nodate>0){
					xVals.add("x");

					BarEntry entry = new BarEntry(0f, count++);
					yVals.add(entry);
					colors.add(Color.BLACK);
					nodate--;
				}
			}
	}
			
			// Same fixed chart setup as the other branch, applied to the padded series.
			viewIndex.chartView.setDrawBarShadow(false);
			viewIndex.chartView.setDrawValueAboveBar(false);
			viewIndex.chartView.setTouchEnabled(false);
			viewIndex.chartView.setPinchZoom(false);
			viewIndex.chartView.setDrawGridBackground(false);
			// y轴右侧的刻度隐掉
			YAxis rightAxis = viewIndex.chartView.getAxisRight();
			rightAxis.setEnabled(false);
			// 不显示图例 隐掉
			Legend legend = viewIndex.chartView.getLegend();
			legend.setEnabled(false);
			// 隐藏右下角 description字样
			viewIndex.chartView.setDescription("");
	
			// y轴设置
			YAxis leftAxis = viewIndex.chartView.getAxisLeft();
			leftAxis.setEnabled(true); // 显示左侧坐标轴
			leftAxis.setDrawGridLines(true); // 设置GridLine是否绘制
			leftAxis.setDrawLabels(false); // 设置是否绘制label，即刻度字体、位置
			leftAxis.setAxisMaxValue(120);
			leftAxis.setAxisLineColor(Color.TRANSPARENT); // 设置轴色
			leftAxis.setLabelCount(3);// 设置label的数目
	
			XAxis xAxis = viewIndex.chartView.getXAxis();
			xAxis.setSpaceBetweenLabels(0);
			xAxis.setDrawLabels(false); // 设置是否绘制label，即刻度字体、位置
			xAxis.setDrawGridLines(false); // 设置GridLine是否绘制
			xAxis.setEnabled(true);
			xAxis.setPosition(XAxisPosition.BOTTOM);
			xAxis.setAxisLineColor(Color.BLACK);
	
			BarDataSet set;
			set = new BarDataSet(yVals, "");
			set.setColors(colors);
			set.setDrawValues(false);
			dataSets.add(set);
	
			BarData data = new BarData(xVals, dataSets);
			viewIndex.chartView.setData(data);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_share://分享
			View rootView = v.getRootView();
			CutScreen cs = new CutScreen();
			iconPathString = cs.getBitmappath(rootView);
			Intent iShare = new Intent(act, ShareActivity.class);
			iShare.putExtra("iconpathString", iconPathString);
			act.startActivity(iShare);
			break;

		}

	}

	/**
	 * Page count is fixed when the adapter is built. Pages are the cached views themselves, which
	 * is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private int size;

		public MyPagerAdapter(int size) {
			this.size = size;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ContentViewIndex viewIndex;
			// Only the first request for a position builds and fills the page. Later requests
			// reuse the cached view without querying again, so a page keeps the data it was built
			// with for as long as the activity lives.
			if (contentViewIndexArray.get(position) == null) {
				viewIndex = initMainViewIndex(position);
				update(position, viewIndex);
				contentViewIndexArray.put(position, viewIndex);
			} else {
				viewIndex = contentViewIndexArray.get(position);
			}
			View view = viewIndex.rootView;
			// A View can have only one parent, and addView throws if the cached view is still
			// attached, so it is detached first.
			ViewGroup vp = (ViewGroup) view.getParent();
			if (vp != null) {
				vp.removeAllViews();
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the cache entry stays so instantiateItem can add it back
			// later.
			container.removeView((View) object);
		}

	}

}
