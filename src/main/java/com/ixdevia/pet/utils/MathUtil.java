/*
 * Scores pet activity from lists of per-minute step counts: each minute is weighted by a pet-type
 * factor and a step tier, the weighted minutes sum into an activity value, and the peak minute
 * becomes a happiness rate clamped to 40–100. getAvgHappyRate scores a whole day instead, and the
 * last helpers split a minute count into hours and remainder.
 */
package com.ixdevia.pet.utils;

import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Sport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MathUtil {
	public static final double TARGETACTIVITY = 20;//目标运动量 
	public static final double TARGETHAPPY = 2.7;//目标幸福值
	public static double CALMHEIGHT = 0.8;//平静高度 
	public static final int EXCITHEIGHT = 24;//兴奋高度
	
	
	
	public static long getAvgStepCount(Sport sport){
		// A record within one minute counts as one minute.
		return sport.getStepCount() / Math.max(1, getSportDur(sport));
	}
	
	/**
	 * 运动时长（分钟）
	 * @param sport
	 */
	public static long getSportDur(Sport sport){
		// Each time is truncated to whole minutes before subtracting, so 10:00:59 to 10:01:00
		// counts 1 and 10:00:00 to 10:00:59 counts 0.
		long timeDur = sport.getEndTime().getTime() / (1000 * 60) - sport.getStartTime().getTime() / (1000 * 60);
		return timeDur;
	}
	
	/**
	 * 得到膨胀（加权）后的运动量
	 * 
	 * sp:Sport分钟步数list
	 */
	public static List<Double> getBonus(int petType,List<Integer> sp,int humanType){
		List<Double> bonus = new ArrayList<Double>();
		double factor = getFactor(petType);
		for (int step : sp) {
			// E.g. with factor 1 and humanType 100: 700 steps give 2100, 150 give 300 and 50 give
			// 50; a humanType above 700 leaves the middle tier unreachable.
			if(step >= 700) {
				bonus.add(step * 3 * factor);
			}else if(step >= humanType) {
				bonus.add(step * 2 * factor);
			}else{
				bonus.add(step * factor);
			}
		}
		return bonus;
	}
	
	/**
	 * 运动激活值
	 */
	public static double getSportActivity(int petType,List<Integer> sp, int humanType) {
		double sportAmount = 0;
		List<Double> bonus = getBonus(petType,sp,humanType);
		for (double myBonus : bonus) {
			sportAmount += myBonus;
		}
		// E.g. those three minutes sum to 2450, giving 122.5.
		return sportAmount/TARGETACTIVITY;
	}
	
	/**
	 * 根据宠物的类型得到运动量系数
	 * @param typeid
	 */
	public static double getFactor(int typeid){
		// Unknown type ids keep 0, which zeroes every weighted amount built from it.
		double factor = 0;
		if(typeid == 0){
			factor = 0.43;
		}else if(typeid == 1){
			factor = 0.69;
		}else if(typeid == 2){
			factor = 1;
		}else if(typeid == 3){
			factor = 1.34;
		}else if(typeid == 4){
			factor = 3;
		}
			
		
		
		return factor;
	}
	
	
	/**
	 * 得到 幸福值 
	 */
	public static int getHappyRate(int petType, List<Integer> sp,int humanType) {
		int rateSample = 0;
		double maxSportAmount = 0;
		double sportActivity = getSportActivity(petType,sp,humanType);
		// The calm threshold scales with the same pet factor; below it the rate is a fixed 60 and
		// the peak is not examined.
		if(sportActivity < CALMHEIGHT*getFactor(petType))
			return 60;
		List<Double> bonus = getBonus(petType,sp,humanType);
		for (double myBonus:bonus) {
			if(maxSportAmount < myBonus)
				maxSportAmount = myBonus;
		}
		// Peak weighted minute over TARGETHAPPY, truncated: a peak of 2100 gives 777, clamped to
		// 100, and a peak of 50 gives 18, raised to 40.
		rateSample = (int)(maxSportAmount/TARGETHAPPY);
		if(rateSample >= 100){
			rateSample = 100;
		}else if(rateSample < 40){
			rateSample = 40;
		}
	
		return rateSample;
	}
	
	
	public static int getAvgHappyRate(int petType, Date firstSport, Date lastSport, Day currentDay) {

		double amount = 0;
		long sportActive = 0;//分钟
		
		Date zeroDate = TimeUtil.getDateWithoutTime(currentDay.getDate());
		Date endZeroDate = TimeUtil.getDateWithoutTimeEnd(currentDay.getDate());
		double factor = getFactor(petType);

		for(Sport sport : currentDay.getSports()){
			long dur = getSportDur(sport);
			sportActive += dur;
			// Mode 0 scores a flat 60 per minute; other modes use average steps per minute times
			// factor over 2, capped at 100 per minute, floored at 40 per minute, and scored by the
			// raw step total times factor over 2 in between.
			if(sport.getMode() == 0){
				amount+=dur * 60;
			}else{
				double clac = getAvgStepCount(sport) * factor / 2;
				if(clac > 100) {
					amount += dur * 100;
				}else if(clac >= 40){
					amount += sport.getStepCount() * factor / 2;
				}else{
					amount += dur * 40;
				}
			}
		}
        long masterActive = 0;
		// These branches shorten the 24-hour day by the time before firstSport or after lastSport
		// when those fall within it, then count the remaining non-sport minutes at 60 each; a
		// bound exactly equal to either date matches no branch and leaves masterActive at 0.
		if(zeroDate.after(firstSport) && endZeroDate.before(lastSport)){
			//不含第一次运动，不含最后一次运动
			masterActive = 24*60-sportActive;
		}else if(zeroDate.after(firstSport) && endZeroDate.after(lastSport)){
			//不含第一次运动，含最后一次运动
			masterActive = (86400000-(endZeroDate.getTime()-lastSport.getTime())) / (60 * 1000) - sportActive;
			
		}else if(zeroDate.before(firstSport) && endZeroDate.before(lastSport)){
			//含第一次运动，不含最后一次运动
			masterActive = (86400000-(firstSport.getTime()-zeroDate.getTime())) / (60 * 1000) - sportActive;
							
		}else if(zeroDate.before(firstSport) && endZeroDate.after(lastSport)){
			//含第一次运动，含最后一次运动
			masterActive = (86400000-(firstSport.getTime()-zeroDate.getTime())-(endZeroDate.getTime()-lastSport.getTime())) / (60 * 1000) - sportActive;
		}
		amount+=masterActive * 60;
		sportActive+=masterActive;
		
		return (int) (amount / sportActive);
	}
	
	public static double getSportAmount(int petType, int typealterValue) {
		double factor = MathUtil.getFactor(petType);
		return typealterValue * factor;
	}
	
	/**
	 * 获取时的Str，采用60进制，即60显示 1,0。
	 * @param time
	 */
	public static String getTimeFormatStringH(Integer time) {
		String timeString ;
		if(time == null)
			timeString = "0";
		else{
			int timeH = time / 60;
			timeString = "" + timeH;
		}
		return timeString;
	}
	
	/**
	 * 获取分的Str，采用60进制，即60显示 1,0。
	 * @param time
	 */
	public static String getTimeFormatStringM(Integer time) {
		String timeString ;
		if(time == null)
			timeString = "0";
		else{
			int timeH = time / 60;
			// E.g. 135 gives "2" from the hour method and "15" here.
			timeString = "" + (time - timeH * 60);
		}
		return timeString;
	}
}
