/*
 * Keeps a pet's sport records, each tied to one of that pet's Day rows, in the local ORMLite
 * database and moves them to and from the server. Downloads go through network2Local, which stores
 * every returned entry with saveFromNetworkResponse inside one transaction and marks it synced.
 * Uploads go through local2Network, which sends the current pet's unsynced rows; setSyncOK then
 * flags those same rows as synced. The sync flag on Day and Sport is the state both directions
 * share. getLatestSport builds its three step counts from windowed queries made by getTargetSport.
 */
package com.ixdevia.pet.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.DatabaseHelper;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.Sport;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.CommitSportData;
import com.ixdevia.pet.network.request.LoadSportData;
import com.ixdevia.pet.network.response.SportListdata;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.TimeUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 运动数据表相关操作
 */
public class SportServer {
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * These DAOs are fetched once here, while getTargetSport, getFirstSport and updateSport fetch
     * the sport DAO from the helper again on each call.
     */
    private Dao<Day, Integer> dayDao;
    private Dao<Sport, Integer> sportDao;

    /**
     * Throws if the helper cannot supply either DAO, so the constructor never returns an instance
     * without both.
     */
    public SportServer(Context context) throws SQLException {
        this.context = context;
        dbHelper = DatabaseHelper.getDataBaseHelper(context);
        dayDao = dbHelper.getDayDao();
        sportDao = dbHelper.getSportDao();
    }

    public void addSportData(Sport sd) throws SQLException {
        // createOrUpdate inserts when the record's id has no row yet and updates the existing row
        // otherwise.
        sportDao.createOrUpdate(sd);
    }

    /**
     * 查询最后15分钟运动量
     * @param pet
     * @param day 节点所属的天
     * @param node 节点时间
     * @return 节点前3包的步数，查询失败时，返回null
     * @throws SQLException
     */
    public List<Integer> getLatestSport(Pet pet, Date day, Date node) throws SQLException {
        List<Integer> sp = new ArrayList<Integer>();
        // The pet must have a Day row with exactly this date value. If it has none, the method
        // returns null rather than an empty list.
        Day d = dayDao.queryBuilder().where().eq("pet_id", pet.getId()).and().eq("date",day).queryForFirst();
        if (d == null)
            sp = null;
        else {
            Calendar c = Calendar.getInstance();
            c.setTime(node);
            // Example: a node of 10:07 gives a start of 9:52 and the buckets 9:52–9:57, 9:57–10:02
            // and 10:02–10:07.
            c.add(Calendar.MINUTE, -15);

            /** 不能早于第一天的0*/
            if (!c.getTime().after(TimeUtil.getDateWithoutTime(day)))
                c.setTime(TimeUtil.getDateWithoutTime(day));

            // After clamping, a node of 00:05 starts at 00:00, so the three buckets run to 00:15
            // and reach past the node.
            Calendar begin = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            begin.setTime(c.getTime());
            end.setTime(c.getTime());
            // end moves ahead before the query and begin moves after it, so each pass covers
            // [begin, begin + 5 minutes) and the windows meet without overlap. The list always
            // gets three entries, oldest first.
            for (int i=0;i<3;i++) {
                end.add(Calendar.MINUTE, 5);
                int step = 0;
                List<Sport> lst = getTargetSport(d, begin.getTime(), end.getTime());
                begin.add(Calendar.MINUTE, 5);
                // A failed query gives null and an empty window gives no rows. Both count as 0
                // steps for that bucket.
                if (lst != null && lst.size() != 0) {
                    for (Sport s : lst) {
                        step += s.getStepCount();
                    }
                }
                sp.add(step);
            }
        }
        return sp;
    }

    /**
     * Sums the exercise value of every sport in the day's collection; a day with no sports gives
     * 0.
     */
    public int getExerciseByDay(Day day){
        int count = 0;
        for (Sport sport : day.getSports()){
            count += sport.getExercise();
        }
        return count;
    }

    public void print() throws SQLException {
        // Logs every sport row of every pet, with its day's date and step count.
        List<Sport> lst = sportDao.queryForAll();
        for (int i=0;i<lst.size();i++) {
            Sport s = lst.get(i);
            LogUtil.i(" date = "+s.getDay().getDate() +" step ="+s.getStepCount());
        }
    }

    /**
     * 查询运动数据
     */
    public void network2Local(String strDtStart, String strDtEnd, final MyJsonHttpResponseHandler callback,String petId){
        // Without stored login info no request is sent, and callback is never called.
        LoginInfoServer loginInfoServer = new LoginInfoServer(context);
        final LoginInfoServer.LoginInfo loginInfo = loginInfoServer.getLoginInfo();
        if(loginInfo != null) {
            LoadSportData param = new LoadSportData();
            param.setUsername(loginInfo.getAccount());
            param.setStartDate(strDtStart);
            param.setEndDate(strDtEnd);
            param.setPetId(petId);
            LogUtil.i("下载运动数据："+strDtStart+"-----"+strDtEnd+"-----petid:"+petId);
            // The inner handler stores the download first and only then reports to callback, so
            // callback.onSuccess means the data is already in the database.
            Api1.loadSportData(context, param, new MyJsonHttpResponseHandler(context, true){

                @Override
                public void onSuccess(final Context context, String response) {
                    // A blank body returns here without calling callback at all.
                    if(StringUtil.isBlank(response)){
                        return;
                    }
                    final List<SportListdata> entities = JSON.parseArray(response, SportListdata.class);

                    // All entries are saved in one transaction, so an exception from any of them
                    // rolls back every entry of this response.
                    try {
                        //save data to database
                        TransactionManager.callInTransaction(dbHelper.getConnectionSource(),
                                new Callable<Void>() {
                                    public Void call() throws Exception {
                                        UserInfoServer userServer = new UserInfoServer(context);
                                        User user = userServer.getUserInfo();
                                        // Without a stored user nothing is saved, yet the
                                        // transaction ends normally and callback still receives
                                        // success.
                                        if(user != null){
                                            PetDBServer ps = new PetDBServer(context);
                                            // lastPet caches the pet of the previous entry. It
                                            // starts as the current pet and is looked up again
                                            // only when an entry's pet id differs, so a run of
                                            // entries for one pet needs a single lookup.
                                            Pet lastPet = ps.getTheCurrentPet();

                                            for(SportListdata entity:entities){
                                                if(lastPet == null || !entity.getPetid().equals(lastPet.getPid())){
                                                    lastPet = ps.getPetByPID(entity.getPetid());
                                                }
                                                // An entry of a pet that is not stored here is skipped.
                                                if(lastPet != null){
                                                    saveFromNetworkResponse(lastPet, entity);
                                                }
                                            }

                                            DayServer dayServer = new DayServer(context);
                                            // saveSportTableDate runs only for lastPet. That is
                                            // the pet of the final entry, or the current pet when
                                            // the response was empty. It is skipped when the final
                                            // entry's pet was not found.
                                            if(lastPet != null){
                                                dayServer.saveSportTableDate(lastPet);
                                            }
                                        }
                                        return null;
                                    }
                                });
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // Nothing was stored: the caller hears of a failure.
                        callback.onFailure(context, null, "保存运动数据失败");
                        return;
                    }
                    // Reached only after the transaction has committed; the raw response text is
                    // passed on unchanged.
                    callback.onSuccess(context, response);
                }

                @Override
                public void onFailure(Context context, String stateCode, String msg) {
                    // A failed request goes to the base handler first, then to callback with the
                    // same code and message.
                    super.onFailure(context, stateCode, msg);
                    callback.onFailure(context, stateCode, msg);
                }

            });
        }
    }

    /**
     * Stores one downloaded entry as a synced Sport under the pet's Day row. It replaces any
     * stored sport of that day that has the same start time.
     */
    public void saveFromNetworkResponse(Pet pet, SportListdata entity) throws Exception{
        //find date in day table
        String dateStr = StringUtil.subString(entity.getStartTime(), 0, 8);

        // The day comes from the first eight characters of the start time, parsed with
        // timeFormat10. A start time that will not parse throws here, which aborts the caller's
        // whole transaction.
        Date date = SystemContant.timeFormat10.parse(dateStr);
        Day day = new DayServer(context).getDay(pet, date);
        // A missing Day is created first. An existing Day first loses its sports whose start time
        // equals this entry's, so downloading the same entry twice still leaves one row.
        if(day == null){
            day = new Day();
            day.setPet(pet);
            day.setDate(date);
            dayDao.createOrUpdate(day);
        }
        else{
            Sport param = new Sport();
            param.setDay(day);
            param.setStartTime(SystemContant.timeFormat9.parse(entity.getStartTime()));
            List<Sport> sports = sportDao.queryForMatchingArgs(param);
            sportDao.delete(sports);
        }

        Sport sport = new Sport();
        sport.setDay(day);
        // Inside this try, a bad start or end time is only logged and the record is still created
        // with that time unset. The literal text "null" counts as no value.
        try{
            if(!StringUtil.isBlank(entity.getStartTime()) && !"null".equals(entity.getStartTime()))
                sport.setStartTime(SystemContant.timeFormat9.parse(entity.getStartTime()));

            if(!StringUtil.isBlank(entity.getEndTime()) && !"null".equals(entity.getEndTime()))
                sport.setEndTime(SystemContant.timeFormat9.parse(entity.getEndTime()));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        sport.setMode(entity.getSportTypeCode());
        sport.setStepCount(entity.getPace());

        // Exercise is derived from the pet's size and the step count, then truncated to int.
        sport.setExercise((int) MathUtil.getSportAmount(pet.getSize(), sport.getStepCount()));

        // Marked synced because it came from the server, so local2Network does not send it back.
        sport.setSync(true);
        sportDao.create(sport);
    }

    /**
     * 上传当前登卡宠物，未上传的运动数据
     *
     * @param handler
     * @throws SQLException
     */
    public void local2Network(final MyJsonHttpResponseHandler handler) throws SQLException {

        // Nothing is sent unless both a stored user and a current pet exist. Otherwise handler is
        // never called.
        UserInfoServer uis = new UserInfoServer(context);
        User user = uis.getUserInfo();
        if(user != null){

            CommitSportData param = new CommitSportData();
            // The upload names the user by uid, while network2Local sends the login account.
            param.setUsername(user.getUid());
            param.setSportdata(new ArrayList<CommitSportData.Day>());
            param.setBind(new ArrayList<>());

            Pet pet = new PetDBServer(context).getTheCurrentPet();
            if(pet != null){
                param.setPetId(pet.getPid());

                // A Day with only pet and sync set serves as a query example: queryForMatchingArgs
                // returns this pet's days that match the set fields. The same is done for each
                // day's sports.
                Day day = new Day();
                day.setPet(pet);
                day.setSync(false);
                List<Day> dayList = dayDao.queryForMatchingArgs(day);
                for(Day dayData:dayList){
                    Sport sport = new Sport();
                    sport.setDay(dayData);
                    sport.setSync(false);
                    List<Sport> sportList = sportDao.queryForMatchingArgs(sport);
                    // A day with no unsynced sport adds nothing to the request.
                    if(sportList.size() == 0){
                        //no need to upload
                    }
                    else{
                        CommitSportData.Day uploadDay = new CommitSportData.Day();
                        param.getSportdata().add(uploadDay);
                        // Dates and times are written with timeFormat10 and timeFormat9, the same
                        // formats saveFromNetworkResponse parses, so both directions use one pair
                        // of formats.
                        uploadDay.setGdate(SystemContant.timeFormat10.format(dayData.getDate()));
                        uploadDay.setDetail(new ArrayList<CommitSportData.Detail>());

                        for(Sport sportData:sportList){
                            CommitSportData.Detail uploadDetail = new CommitSportData.Detail();
                            uploadDay.getDetail().add(uploadDetail);
                            uploadDetail.setPace(sportData.getStepCount());
                            uploadDetail.setSportTypeCode(sportData.getMode());
                            uploadDetail.setQuantity(sportData.getExercise());
                            uploadDetail.setStartTime(SystemContant.timeFormat9.format(sportData.getStartTime()));
                            uploadDetail.setEndTime(SystemContant.timeFormat9.format(sportData.getEndTime()));
                        }
                    }
                }

                // With nothing to upload, only a log line is written and handler is never called.
                if(param.getSportdata().size() == 0){
                    LogUtil.i("无新运动数据");
                }
                else{
                    Api1.commitSportData(context, param, handler);
                }
            }
        }
    }

    /**
     * Repeats local2Network's query for the current pet, then flags every sport it finds, and
     * afterwards that sport's day, as synced so the next upload skips them. It needs the same
     * current pet as the upload it follows.
     */
    public void setSyncOK() throws SQLException {
        Pet pet = new PetDBServer(context).getTheCurrentPet();
        if(pet != null){

            Day day = new Day();
            day.setPet(pet);
            day.setSync(false);
            List<Day> dayList = dayDao.queryForMatchingArgs(day);
            for(Day dayData:dayList){
                Sport sport = new Sport();
                sport.setDay(dayData);
                sport.setSync(false);
                List<Sport> sportList = sportDao.queryForMatchingArgs(sport);
                if(sportList.size() == 0){
                    //no need to upload
                }
                else{
                    for(Sport sportData:sportList){
                        sportData.setSync(true);
                        sportDao.createOrUpdate(sportData);
                    }
                    // A day is flagged only when it had unsynced sports. A day with none keeps its
                    // flag and is matched again next time.
                    dayData.setSync(true);
                    dayDao.createOrUpdate(dayData);
                }
            }

        }
    }

    /**
     * 获取当天运动数据
     * @param day
     * @param startTime
     * @param endTime
     * @return
     */
    public List<Sport> getTargetSport(Day day, Date startTime, Date endTime) {
        // From startTime up to, not including, endTime, so a record on the edge of two windows
        // counts once. Rows come back in ascending start time, and the result is null if the
        // query fails.
        DatabaseHelper helper = null;
        List<Sport> list = null;
        try {
            helper = DatabaseHelper.getDataBaseHelper(context);
            Dao<Sport, Integer> dao = helper.getSportDao();
            QueryBuilder<Sport, Integer> builder = dao.queryBuilder();

            list = builder.orderBy("startTime", true).where()
                    .eq("day_id", day.getId())
                    .and().ge("startTime", startTime).and().lt("startTime", endTime).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取该宠物最早的一条 运动数据
     * @return
     */
    public Sport getFirstSport(Pet pet){
        // Earliest row of the pet's days. Returns null when it has none or the query failed.
        DatabaseHelper helper = null;
        Sport sport = null;
        try {
            helper = DatabaseHelper.getDataBaseHelper(context);
            Dao<Sport, Integer> dao = helper.getSportDao();
            QueryBuilder<Sport, Integer> builder = dao.queryBuilder();
            // A subquery of the ids of this pet's days. The sport query keeps the rows whose
            // day_id is in it, then takes the one with the earliest start time.
            QueryBuilder<Day, Integer> days = dayDao.queryBuilder().selectColumns("id");
            days.where().eq("pet_id", pet.getId());
            builder.where().in("day_id", days);

            sport = builder.orderBy("startTime", true).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sport;
    }

    /**
     * Writes a stored sport's fields to its row by id. A database error is only printed, and the
     * caller is not told.
     */
    public void updateSport(Sport sport){
        DatabaseHelper helper = null;
        try {
            helper = DatabaseHelper.getDataBaseHelper(context);
            Dao<Sport, Integer> dao = helper.getSportDao();
            dao.update(sport);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
