/*
 * Stand-in for the app's data service, USJ_Waiter/UsjWaiterService.svc (interface
 * IUsjWaiterService), and for the public /app/waittime/waittime.json, neither of which can be had
 * here. Every answer is worked out from its data file (stubs/usj_waiter.json: park hours,
 * attractions, shows), read again on each request, and from the wait reports posted to it, which
 * it keeps in memory.
 *
 * Start: usjwaiter.UsjWaiterStub [servicePort (8080)] [waittime.json port] [data file]
 */
package usjwaiter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.arnx.jsonic.JSON;

/**
 * Answers HTTP requests with JSON built from the data file, which handle decodes anew for every
 * request, and from the reports list, which SetWaitTime appends to and DelWaitTime removes the
 * first exact match from. handle is synchronized, so requests on every port served by the same
 * instance share that list one at a time; main serves one instance on one or two ports. A request
 * path equal to WAITTIME goes to waitTimeJson, and a path under SERVICE goes to call with the
 * form-decoded body. Any other path gets a 404, and any exception gets a 500 whose body is the
 * exception text. GetWaitTime shows the latest report from today for each attraction.
 */
public class UsjWaiterStub implements HttpHandler {
	static final String SERVICE = "/USJ_Waiter/UsjWaiterService.svc/IUsjWaiterService/";
	static final String WAITTIME = "/app/waittime/waittime.json";

	private final File dataFile;
	/** 投稿された待ち時間（NAME, TIME, ONEDAY_ID, INPUT_TIME yyyyMMddHHmmssSSS） */
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Random random = new Random();

	public UsjWaiterStub(File dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws IOException {
		UsjWaiterStub stub = new UsjWaiterStub(new File(args.length > 2 ? args[2] : "stubs/usj_waiter.json"));
		stub.serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			stub.serve(Integer.parseInt(args[1]));
		}
		System.out.println("UsjWaiterStub started");
	}

	public HttpServer serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
		return server;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		try (InputStream in = Files.newInputStream(dataFile.toPath())) {
			Map<String, Object> data = JSON.decode(in);
			if (WAITTIME.equals(path)) {
				body = waitTimeJson(data);
			} else if (path.startsWith(SERVICE)) {
				body = call(path.substring(SERVICE.length()), form(exchange), data);
			} else {
				status = 404;
				body = "not found: " + path;
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String call(String method, Map<String, String> p, Map<String, Object> data) {
		switch (method) {
		case "GetWaitTime":
			return getWaitTime(data);
		case "SetWaitTime":
			return setWaitTime(data, p.get("attraction"), p.get("time"), p.get("onedayId"));
		case "DelWaitTime":
			return delWaitTime(p.get("inputTime"), p.get("attraction"), p.get("onedayId"));
		case "GetArchiveAttractionNames":
			Set<String> names = new LinkedHashSet<String>();
			for (Map<String, String> report : reports) {
				if (report.get("INPUT_TIME").startsWith(p.get("targetDate"))) {
					names.add(report.get("NAME"));
				}
			}
			return JSON.encode(names);
		case "GetArchiveWaitTime":
			return getArchiveWaitTime(data, p.get("attraction"), p.get("targetDate"));
		case "GetSchedule":
			return getSchedule(data);
		default:
			throw new IllegalArgumentException("unknown operation: " + method);
		}
	}

	private String getWaitTime(Map<String, Object> data) {
		String today = format("yyyyMMdd", new Date());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> a : list(data, "Attractions")) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("NAME", text(a.get("NAME")));
			row.put("WAIT", waitText(a.get("WAIT")));
			if (a.get("WAIT") != null) {
				row.put("OFFICIAL_WAIT", a.get("WAIT").toString());
			}
			row.put("AREA", text(a.get("AREA")));
			row.put("URL2", text(a.get("URL2")));
			row.put("CAN_SETTIME", "1");
			row.put("ADD_FLG", a.containsKey("ADD_FLG") ? text(a.get("ADD_FLG")) : "0");
			Map<String, String> latest = new HashMap<String, String>();
			for (Map<String, String> report : reports) {
				if (report.get("NAME").equals(row.get("NAME")) && report.get("INPUT_TIME").startsWith(today)) {
					latest = report;
				}
			}
			row.put("SUB_WAIT", latest.isEmpty() ? "" : waitText(latest.get("TIME")));
			row.put("SUB_DATE", latest.isEmpty() ? "" : clock(latest) + " 投稿");
			row.put("ONEDAY_ID", text(latest.get("ONEDAY_ID")));
			row.put("INPUT_TIME", text(latest.get("INPUT_TIME")));
			rows.add(row);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("DateString", format("【HH時mm分現在】", new Date()));
		result.put("IsAdChange", data.get("IsAdChange"));
		result.put("DataList", rows);
		return JSON.encode(result);
	}

	private String setWaitTime(Map<String, Object> data, String attraction, String time, String onedayId) {
		boolean known = false;
		for (Map<String, Object> a : list(data, "Attractions")) {
			known |= text(a.get("NAME")).equals(attraction);
		}
		if (!known) {
			return "ERR:unknown attraction " + attraction;
		}
		try {
			Integer.parseInt(time);
		} catch (NumberFormatException e) {
			return "ERR:time is not a number " + time;
		}
		if (onedayId == null || "".equals(onedayId) || "null".equals(onedayId)) {
			onedayId = format("yyyyMMddHHmmss", new Date()) + String.format("%09d", random.nextInt(1000000000));
		}
		Map<String, String> report = new HashMap<String, String>();
		report.put("NAME", attraction);
		report.put("TIME", time);
		report.put("ONEDAY_ID", onedayId);
		report.put("INPUT_TIME", format("yyyyMMddHHmmssSSS", new Date()));
		reports.add(report);
		return onedayId;
	}

	private String delWaitTime(String inputTime, String attraction, String onedayId) {
		for (Iterator<Map<String, String>> it = reports.iterator(); it.hasNext();) {
			Map<String, String> report = it.next();
			if (report.get("INPUT_TIME").equals(inputTime) && report.get("NAME").equals(attraction)
					&& report.get("ONEDAY_ID").equals(onedayId)) {
				it.remove();
				return "1";
			}
		}
		return "ERR:no such report";
	}

	private String getArchiveWaitTime(Map<String, Object> data, String attraction, String targetDate) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> report : reports) {
			if (report.get("NAME").equals(attraction) && report.get("INPUT_TIME").startsWith(targetDate)) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("NAME", attraction);
				row.put("WAIT", waitText(report.get("TIME")));
				row.put("DATE", clock(report));
				rows.add(row);
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("IsAdChange", data.get("IsAdChange"));
		result.put("DataList", rows);
		return JSON.encode(result);
	}

	private String getSchedule(Map<String, Object> data) {
		int open = minutes(data.get("Open"));
		int close = minutes(data.get("Close"));
		Map<String, String> eigyo = new LinkedHashMap<String, String>();
		eigyo.put("NAME", "営業時間");
		eigyo.put("TIME", data.get("Open") + "～" + data.get("Close"));
		eigyo.put("TIME_RANGE", "0/" + (close - open));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// 休園日（開園時刻が閉園時刻以降）はショーなし
		for (Map<String, Object> show : open < close ? list(data, "Shows") : new ArrayList<Map<String, Object>>()) {
			int length = ((Number) show.get("LENGTH")).intValue();
			StringBuilder time = new StringBuilder();
			StringBuilder range = new StringBuilder();
			for (Object start : (List<?>) show.get("TIMES")) {
				int from = minutes(start) - open;
				time.append(time.length() == 0 ? "" : "/").append(start);
				range.append(range.length() == 0 ? "" : "/").append(from).append("/").append(from + length);
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("NAME", text(show.get("NAME")));
			row.put("SUBTITLE", text(show.get("SUBTITLE")));
			row.put("TIME", time.toString());
			row.put("TIME_RANGE", range.toString());
			row.put("URL2", text(show.get("URL2")));
			rows.add(row);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("OpenMinute", open);
		result.put("CloseMinute", close);
		result.put("EigyoInfo", eigyo);
		result.put("DateString", format("yyyy/MM/dd'のショースケジュール'", new Date()));
		result.put("DataList", rows);
		return JSON.encode(result);
	}

	/** 公開の waittime.json：営業中なら待ち時間ごとにまとめた一覧 */
	private String waitTimeJson(Map<String, Object> data) {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		boolean isOpen = minutes(data.get("Open")) <= minute && minute < minutes(data.get("Close"));
		Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, Object> a : list(data, "Attractions")) {
			String wait = waitText(a.get("WAIT"));
			if (!groups.containsKey(wait)) {
				groups.put(wait, new ArrayList<Map<String, String>>());
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("text", text(a.get("NAME")));
			row.put("area", text(a.get("AREA")));
			groups.get(wait).add(row);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, String>>> group : groups.entrySet()) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("wait", group.getKey());
			entry.put("rows", group.getValue());
			list.add(entry);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("status", isOpen ? "0" : "1");
		result.put("update", format("yyyy/MM/dd HH:mm", now.getTime()));
		result.put("list", list);
		return JSON.encode(result);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> data, String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	/** 待ち時間の表示（分、-1以下は休止中、なしは公式情報なし） */
	private static String waitText(Object minutes) {
		if (minutes == null) {
			return "[公式情報なし]";
		}
		int wait = Integer.parseInt(minutes.toString());
		return wait < 0 ? "休止中" : wait + "分";
	}

	/** "HH:mm" を0時からの分に */
	private static int minutes(Object time) {
		String[] hm = time.toString().split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	/** 投稿の時刻 HH:mm */
	private static String clock(Map<String, String> report) {
		String t = report.get("INPUT_TIME");
		return t.substring(8, 10) + ":" + t.substring(10, 12);
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
