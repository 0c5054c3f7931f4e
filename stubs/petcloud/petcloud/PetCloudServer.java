// Stand-in for the pet cloud server that com.ixdevia.pet.network.Api1 talks to: a small HTTP server
// (JDK HttpServer on 127.0.0.1, an ephemeral port) that keeps its state in memory (accounts, profiles,
// pets, band MACs, sport records, tips, shares, versions and their files) and answers every request
// from that state. Requests are the JSON bodies Api1 posts to <baseUrl()><method>; answers are the
// envelope MyJsonHttpResponseHandler reads:
//   {"state":"0000","success":"true","message":{"CHmsg":..,"ENmsg":..},"data":<json>}
// Errors: "0001" wrong login, "0002" unknown pet, "0003" name taken (success "false", no data).
// Files (firmware, app, pet photos, shared pictures) are served by GET /files/<name>.
// Use: PetCloudServer s = PetCloudServer.start(); System.setProperty("petcloud.url", s.baseUrl()); ... s.stop();
package petcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PetCloudServer {

	private final HttpServer server;
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, JSONObject> profiles = new HashMap<>();
	private final Map<String, JSONObject> pets = new LinkedHashMap<>();
	/** petid -> out-of-range alarm setting (disconn_alarm) that login returns. */
	private final Map<String, Integer> alarms = new HashMap<>();
	/** petid -> startTime (yyyyMMddHHmmss) -> SportListdata-shaped record; a re-upload replaces. */
	private final Map<String, TreeMap<String, JSONObject>> sports = new HashMap<>();
	private final List<JSONObject> tips = new ArrayList<>();
	private final List<JSONObject> shares = new ArrayList<>();
	/** gtype -> latest DeviceVer-shaped entry. */
	private final Map<String, JSONObject> versions = new TreeMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextPetId = 1;

	private PetCloudServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/petcloud/", this::handleApi);
		server.createContext("/files/", this::handleFile);
	}

	public static PetCloudServer start() {
		try {
			PetCloudServer s = new PetCloudServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return host() + "/petcloud/";
	}

	private String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// ---- seeding and reading (tests, the start) ----

	public synchronized void addAccount(String username, String passwdHash) {
		accounts.put(username, passwdHash);
	}

	/** Stores username's profile (nickname, sexCode, birthday, address, tel) as commitUserInfo does. */
	public synchronized void putProfile(String username, JSONObject profile) {
		profile.put("username", username);
		commitUserInfo(profile);
	}

	/** Adds a pet (the AddPet fields, username and mac among them) as CommitPet does; returns its petid. */
	public synchronized String addPet(JSONObject pet) {
		return commitPet(pet).getJSONObject("data").getString("petid");
	}

	public synchronized void setAlarm(String petid, int disconnAlarm) {
		alarms.put(petid, disconnAlarm);
	}

	/** The stored password hash, or null. */
	public synchronized String account(String username) {
		return accounts.get(username);
	}

	/** The profile commitUserInfo stored, or null. */
	public synchronized JSONObject profile(String username) {
		return profiles.get(username);
	}

	/** The pet (petid, username, nickname, sexCode, birthday, breed, weight, pettype, sn, mac, photo url), or null. */
	public synchronized JSONObject petOf(String petid) {
		return pets.get(petid);
	}

	/** The pet's uploaded records (petid, startTime, endTime, sportTypeCode, pace, quantity), by start time. */
	public synchronized List<JSONObject> sportRecords(String petid) {
		TreeMap<String, JSONObject> records = sports.get(petid);
		return records == null ? new ArrayList<JSONObject>() : new ArrayList<>(records.values());
	}

	/** The shares posted (sUserid, ptPetid, picFile, content). */
	public synchronized List<JSONObject> shares() {
		return new ArrayList<>(shares);
	}

	public synchronized void addTip(int pettype, String content) {
		JSONObject tip = new JSONObject();
		tip.put("pettype", pettype);
		tip.put("content", content);
		tips.add(tip);
	}

	/** Registers a file under /files/<name> and returns its URL. */
	public synchronized String putFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return host() + "/files/" + name;
	}

	/** Publishes version ver of gtype ("02" band firmware, "03" app) with its file. */
	public synchronized void putVersion(String gtype, int ver, String name, byte[] file, String explains) {
		JSONObject v = new JSONObject();
		v.put("gtype", gtype);
		v.put("ver", ver);
		v.put("appname", name);
		v.put("appurl", putFile(name, file));
		v.put("explains", explains);
		v.put("md5", md5(file));
		versions.put(gtype, v);
	}

	// ---- HTTP ----

	private void handleFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] bytes;
		synchronized (this) {
			bytes = files.get(name);
		}
		if (bytes == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, bytes, "application/octet-stream");
		}
	}

	private void handleApi(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/petcloud/".length());
		JSONObject req;
		try (InputStream is = ex.getRequestBody()) {
			req = JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject answer;
		synchronized (this) {
			answer = answer(method, req == null ? new JSONObject() : req);
		}
		if (answer == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private JSONObject answer(String method, JSONObject req) {
		switch (method) {
		case "login1": return login(req);
		case "register": return register(req);
		case "commitUserInfo": return commitUserInfo(req);
		case "CommitPet": return commitPet(req);
		case "modifyPet": return modifyPet(req);
		case "commitMac": return commitMac(req);
		case "commitSportData": return commitSportData(req);
		case "loadSportData": return loadSportData(req);
		case "loadTips": return ok(one("tips", new JSONArray(new ArrayList<Object>(tips))));
		case "loadVersion": return ok(one("deviceVer", new JSONArray(new ArrayList<Object>(versions.values()))));
		case "commitShare": return commitShare(req);
		case "loadRank": return loadRank();
		default: return null;
		}
	}

	private JSONObject login(JSONObject req) {
		String username = req.getString("username");
		String passwd = accounts.get(username);
		if (passwd == null || !passwd.equals(req.getString("passwd"))) {
			return error("0001", "用户名或密码错误", "Wrong username or password");
		}
		JSONArray petList = new JSONArray();
		JSONArray macs = new JSONArray();
		JSONArray setting = new JSONArray();
		for (JSONObject pet : pets.values()) {
			if (username.equals(pet.getString("username"))) {
				petList.add(pet);
				if (pet.getString("mac") != null) {
					JSONObject mac = one("petid", pet.getString("petid"));
					mac.put("mac", pet.getString("mac"));
					macs.add(mac);
				}
				if (alarms.containsKey(pet.getString("petid"))) {
					JSONObject alarm = one("petid", pet.getString("petid"));
					alarm.put("disconn_alarm", alarms.get(pet.getString("petid")));
					setting.add(alarm);
				}
			}
		}
		JSONObject data = new JSONObject();
		JSONObject info = profiles.get(username);
		data.put("info", info == null ? new JSONObject() : info);
		data.put("pets", petList);
		data.put("macs", macs);
		data.put("setting", setting);
		return ok(data);
	}

	private JSONObject register(JSONObject req) {
		String username = req.getString("username");
		if (accounts.containsKey(username)) {
			return error("0003", "用户名已存在", "Username already exists");
		}
		accounts.put(username, req.getString("passwd"));
		return ok(null);
	}

	private JSONObject commitUserInfo(JSONObject req) {
		profiles.put(req.getString("username"), req);
		return ok(null);
	}

	private JSONObject commitPet(JSONObject req) {
		String petid = String.valueOf(nextPetId++);
		req.put("petid", petid);
		storePhoto(req);
		pets.put(petid, req);
		return ok(one("petid", petid));
	}

	private JSONObject modifyPet(JSONObject req) {
		String petid = req.getString("petid");
		if (!pets.containsKey(petid)) {
			return error("0002", "宠物不存在", "No such pet");
		}
		storePhoto(req);
		pets.put(petid, req);
		return ok(null);
	}

	/** Turns the Base64 photo the app sends into a served file; the pet keeps its URL. */
	private void storePhoto(JSONObject pet) {
		String photo = pet.getString("photo");
		if (photo != null && !photo.isEmpty()) {
			pet.put("photo", putFile("pet_" + pet.getString("petid") + ".png", Base64.getMimeDecoder().decode(photo)));
		}
	}

	private JSONObject commitMac(JSONObject req) {
		JSONObject pet = pets.get(req.getString("petid"));
		if (pet == null) {
			return error("0002", "宠物不存在", "No such pet");
		}
		pet.put("mac", req.getString("mac"));
		return ok(null);
	}

	private JSONObject commitSportData(JSONObject req) {
		String petid = req.getString("petId");
		TreeMap<String, JSONObject> records = sports.computeIfAbsent(petid, k -> new TreeMap<>());
		JSONArray days = req.getJSONArray("sportdata");
		for (int i = 0; days != null && i < days.size(); i++) {
			JSONArray details = days.getJSONObject(i).getJSONArray("detail");
			for (int j = 0; details != null && j < details.size(); j++) {
				JSONObject d = details.getJSONObject(j);
				JSONObject record = one("petid", petid);
				record.put("startTime", d.getString("startTime"));
				record.put("endTime", d.getString("endTime"));
				record.put("sportTypeCode", d.getIntValue("sportTypeCode"));
				record.put("pace", d.getIntValue("pace"));
				record.put("quantity", d.getIntValue("quantity"));
				records.put(d.getString("startTime"), record);
			}
		}
		return ok(null);
	}

	private JSONObject loadSportData(JSONObject req) {
		String start = req.getString("startDate");
		String end = req.getString("endDate");
		JSONArray list = new JSONArray();
		for (JSONObject record : sportRecords(req.getString("petId"))) {
			String day = record.getString("startTime").substring(0, 8);
			if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
				list.add(record);
			}
		}
		return ok(list);
	}

	private JSONObject commitShare(JSONObject req) {
		if (!accounts.containsKey(req.getString("sUserid"))) {
			return error("0002", "用户不存在", "No such user");
		}
		req.put("picFile", putFile("share_" + shares.size() + ".png", Base64.getMimeDecoder().decode(req.getString("picFile"))));
		shares.add(req);
		return ok(null);
	}

	/** All pets by the sum of their uploaded pace, highest first. */
	private JSONObject loadRank() {
		List<JSONObject> rank = new ArrayList<>();
		for (JSONObject pet : pets.values()) {
			int activity = 0;
			for (JSONObject record : sportRecords(pet.getString("petid"))) {
				activity += record.getIntValue("pace");
			}
			JSONObject item = one("petid", pet.getString("petid"));
			item.put("nickname", pet.getString("nickname"));
			item.put("pettype", pet.getString("pettype"));
			item.put("activity", activity);
			rank.add(item);
		}
		rank.sort((a, b) -> b.getIntValue("activity") - a.getIntValue("activity"));
		return ok(new JSONArray(new ArrayList<Object>(rank)));
	}

	// ---- envelope ----

	private static JSONObject ok(Object data) {
		JSONObject env = envelope("0000", "true", "成功", "OK");
		env.put("data", data);
		return env;
	}

	private static JSONObject error(String state, String chMsg, String enMsg) {
		return envelope(state, "false", chMsg, enMsg);
	}

	private static JSONObject envelope(String state, String success, String chMsg, String enMsg) {
		JSONObject message = one("CHmsg", chMsg);
		message.put("ENmsg", enMsg);
		JSONObject env = one("state", state);
		env.put("success", success);
		env.put("message", message);
		return env;
	}

	private static JSONObject one(String key, Object value) {
		JSONObject o = new JSONObject();
		o.put(key, value);
		return o;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
