/*
 * Reads and writes a pet's per-day Day rows through the ORMLite day DAO and turns each day's Sport
 * step records into minutes of excited, calm, nap and sleep time. saveSportTableDate walks the day
 * in 15-minute slots, asks SportServer for the steps in each 5-minute third of a slot, scores the
 * slot with MathUtil and stores the four totals back on the Day row. Runs of zero-score slots are
 * held back until an active slot or the end of the day decides how much of the run is nap and how
 * much is sleep. getDay and getRange look up single days and the date span of a pet's records.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.TimeUtil;
import com.j256.ormlite.dao.Dao;

import dolphin.tools.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayServer {

    private Context context;
    private DatabaseHelper dbHelper;
    public Dao<Day, Integer> dayDao;
    public Dao<User, Integer> userDao;
    /**
     * Supplies the per-window Sport lists and the pet's first sport used by the activity
     * calculation.
     */
    public SportServer server;


    public DayServer(Context context) throws SQLException {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);
        dayDao = dbHelper.getDayDao();
        userDao = dbHelper.getUserDao();
        server = new SportServer(context);


    }

    /**
     * createOrUpdate inserts the row when its id is not yet stored and updates the existing row
     * otherwise.
     */
    public void addDay(Day day) throws SQLException {
        dayDao.createOrUpdate(day);
    }

    /**
     * Logs every stored Day with its date and number of sports, across all pets.
     */
    public void print() throws SQLException {
        List<Day> lst = dayDao.queryForAll();

        for (int i = 0; i < lst.size(); i++) {
            Day day = lst.get(i);
            LogUtil.i(day.getDate() + " size " + "=" + day.getSports().size());
        }
    }

    /**
     * The probe Day carries only the pet and date set here; the first row matching it is returned,
     * and null when the list is empty or pet is null.
     */
    public Day getDay(Pet pet, Date date) throws SQLException {

        Day temp = null;
        if (pet == null) {
            return temp;
        }
        Day d = new Day();
        d.setPet(pet);
        d.setDate(date);
        List<Day> dayList = dayDao.queryForMatchingArgs(d);
        if (dayList == null || dayList.size() <= 0) {
        } else {

            temp = dayList.get(0);

        }

        return temp;

    }

    /**
     * Returns {earliest, latest} dates of the pet's Day rows by sorting on date both ways and
     * taking the first row of each. With no rows both entries are the same current time; a null
     * pet gives null instead of an array.
     */
    public Date[] getRange(Pet pet) throws Exception {
        if (pet == null) {
            return null;
        }
        Date[] date = new Date[2];

        // 每个pet 创建的unique（date）,查到最小一个就可以了，
        Day min_day = dayDao.queryBuilder().orderBy("date", true).where().eq("pet_id", pet.getId()).queryForFirst();

        if (min_day == null) {
            date[0] = date[1] = new Date();
            return date;
        }
        date[0] = min_day.getDate();

        // Reached only after the ascending query found a row, so the same filter finds one here
        // too.
        Day max_day = dayDao.queryBuilder().orderBy("date", false).where().eq("pet_id", pet.getId()).queryForFirst();

        date[1] = max_day.getDate();

        return date;
    }


    /**
     * 某一个宠物的哪一天的数据变更了。通知计算这一个宠物的这一天 的活动量
     */
    public void saveSportTableDate(Pet pet) throws SQLException {
        // Recomputes the totals for every Day in the pet's collection, one database update per
        // day.
        List<Day> days = pet.getDays();
        for (Day d : days) {
            saveSportTableDate(pet, d);
        }
    }

    /**
     * 某一个宠物的哪一天的数据变更了。通知计算这一个宠物的这一天 的活动量
     */
    public void saveSportTableDate(Pet pet, Day day) throws SQLException {
        // The four named totals are in minutes; sleep_time instead counts consecutive 15-minute
        // slots scored zero that are not yet assigned to nap or sleep.
        int excitTime = 0;
        int calmTime = 0;
        int napTime = 0;
        int sleepTime = 0;
        int sleep_time = 0;
        // A day without sports returns early, so its stored totals are not reset to zero.
        if (day.getSports() == null || day.getSports().size() == 0) {
            return;
        }

        Calendar tempbegin = Calendar.getInstance();
        Calendar tempend = Calendar.getInstance();
        tempbegin.setTime(day.getDate());
        tempend.setTime(day.getDate());
        // The window runs from 00:00 to 23:59 of the Day's date; stepping 15 minutes gives 96
        // slots, 00:00 through 23:45, after which tempbegin sits at the next day's 00:00.
        tempbegin.set(Calendar.HOUR_OF_DAY, 0);
        tempbegin.set(Calendar.MINUTE, 0);
        tempend.set(Calendar.HOUR_OF_DAY, 23);
        tempend.set(Calendar.MINUTE, 59);

        for (; tempbegin.getTime().compareTo(tempend.getTime()) <= 0; ) {

            List<Integer> sp = new ArrayList<>();
            Calendar begin = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            begin.setTime(tempbegin.getTime());
            end.setTime(tempbegin.getTime());
            List<Sport> lst;
            // Splits the slot into three 5-minute windows: end moves ahead before the query and
            // begin after it, so each query covers one window and sp ends with three step sums,
            // zeros included for empty windows.
            for (int i = 0; i < 3; i++) {
                end.add(Calendar.MINUTE, 5);

                int temp = 0;
                lst = server.getTargetSport(day, begin.getTime(), end.getTime());
                begin.add(Calendar.MINUTE, 5);
                if (lst == null || lst.size() == 0) {
                } else {
                    for (Sport sport : lst) {
                        temp += sport.getStepCount();
                    }

                }
                sp.add(temp);
            }

            // The three sums, the pet's size and the bonus give one activity score; a score of
            // exactly zero marks the slot as idle.
            double value = MathUtil.getSportActivity(pet.getSize(), sp, MainActivity.bonus_temp);

            if (value == 0) {
                sleep_time++;
            } else {
                // An active slot closes the idle run before it. With sleep_time_temp at 4 and a
                // run of 10 slots, the first 4 give 60 minutes of nap and the other 6 give 90
                // minutes of sleep; a run of 4 or fewer is all nap.
                if (sleep_time > MainActivity.sleep_time_temp) {
                    for (int a = 0; a < MainActivity.sleep_time_temp; a++) {
                        napTime += 15;
                        sleep_time--;
                    }
                    for (; sleep_time > 0; sleep_time--) {
                        sleepTime += 15;
                    }
                } else if (sleep_time > 0) {
                    for (; sleep_time > 0; sleep_time--) {
                        napTime += 15;
                    }
                }
                // Grades an active slot: below CALMHEIGHT times the type factor is nap, below
                // EXCITHEIGHT is calm, otherwise excited.
                if (value < MathUtil.CALMHEIGHT * MathUtil.getFactor(Integer.parseInt(pet.getType()))) {
                    // 小于脱管值。并且有数据增长。为休息
                    napTime += 15;

                } else if (value < MathUtil.EXCITHEIGHT) {
                    // 3次计数的平局值。都在0.*到1.0之间。属于安静
                    calmTime += 15;
                } else {
                    // 属于兴奋
                    excitTime += 15;
                }
            }

            tempbegin.add(Calendar.MINUTE, 15);
        }
        // An idle run still open after the 23:45 slot is settled here with the same nap-then-sleep
        // split.
        if (sleep_time > 0) {
            //超过当前时刻的不加算进去
            Date syncTime = SyncCtrlServer.getSyncTime(context);
            // Only when the last sync is later than 23:59 of this day is the whole run counted.
            if (syncTime.after(tempend.getTime())) {
                if (sleep_time > MainActivity.sleep_time_temp) {
                    for (int a = 0; a < MainActivity.sleep_time_temp; a++) {
                        napTime += 15;
                        sleep_time--;
                    }
                    for (; sleep_time > 0; sleep_time--) {
                        sleepTime += 15;
                    }
                } else {
                    for (; sleep_time > 0; sleep_time--) {
                        napTime += 15;
                    }
                }
            } else {
                // Moves tempbegin from the next midnight back to the start of the idle run, then
                // counts whole 15-minute slots (900000 ms) from there to the sync time. A run
                // starting at 20:00 with a sync at 21:10 counts 4 slots; a sync before the run
                // gives zero or less and adds nothing.
                tempbegin.add(Calendar.MINUTE, -15 * sleep_time);
                int temp2 = (int) ((syncTime.getTime() - tempbegin.getTime().getTime()) / (900 * 1000));
                if (temp2 > MainActivity.sleep_time_temp) {
                    for (int a = 0; a < MainActivity.sleep_time_temp; a++) {
                        napTime += 15;
                        temp2--;
                    }
                    for (; temp2 > 0; temp2--) {
                        sleepTime += 15;
                    }
                } else {
                    for (; temp2 > 0; temp2--) {
                        napTime += 15;
                    }
                }
            }

        }

        // Minutes before the pet's first sport's start are taken off sleep, never below zero. A start at
        // 06:30 removes 390 minutes.
        Sport firstSport = server.getFirstSport(pet);
        // The first sport is looked up for the pet, not for this day, so the cut applies only when
        // that start falls after this day's midnight.
        Date beginDate = TimeUtil.getDateWithoutTime(day.getDate());
        if (firstSport != null && firstSport.getStartTime().after(beginDate)) {
            int temp = (int) ((firstSport.getStartTime().getTime() - beginDate.getTime()) / (1000 * 60));
            sleepTime -= temp;
            if (sleepTime < 0) {
                sleepTime = 0;
            }
        }


        // These setters overwrite any earlier totals; an update failure is only printed, and the
        // log line below still runs.
        day.setExcitTime(excitTime);
        day.setCalmTime(calmTime);
        day.setNapTime(napTime);
        day.setSleepTime(sleepTime);
        try {
            dayDao.update(day);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LogUtil.i("保存运动计算数据:" + "excitTime = " + excitTime + "||calmTime = " + calmTime + "||napTime = " + napTime + "||sleepTime = " + sleepTime);

    }


}
