// Stand-in for the fleet servers the app talks to (they can't be had here): a plain HTTP server on
// 127.0.0.1 that answers, by host and path, the requests the app sends through the JVM proxy
// (http.proxyHost/http.proxyPort). Its data lives in memory, loaded from stubs/fleet/fleet-data.json;
// every answer is computed from the request and that data, and commands change the data.
// A plain socket server rather than com.sun.net.httpserver: the app sends some URLs with raw spaces,
// which that server cuts off at the first space.
package fleet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FleetServer {
    public JSONObject data;
    private final ServerSocket socket;

    private static final String BASE = "apps.fleettrack.example/sekuritmanagment/";
    private static final String IMAGES = "http://installer.relayhost.example/RelayImage/";
    private static final String REFUSED = "Invalid User";
    private static final String[] VEHICLE_FIELDS = {"UserNick", "PlateNumber", "Make", "ModelName", "ModelYear", "Color", "VIN"};
    private static final String[] OBD_FIELDS = {"VehicleID", "UserNick", "GVIMEI", "BtAddress", "Make", "PlateNumber", "LastCommand", "Mileage"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
    private static final Pattern DATE = Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*");
    private static final Pattern TARGET = Pattern.compile("(?i)(?:http://([^/?]*))?([^?]*)(?:\\?(.*))?");
    private static final Pattern MILEAGE = Pattern.compile("111111\\*AT\\+MIL=(\\d+)");

    private FleetServer() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/fleet/fleet-data.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static FleetServer start() throws IOException {
        final FleetServer server = new FleetServer();
        Thread accept = new Thread(new Runnable() {
            public void run() {
                server.serve();
            }
        }, "fleet-server");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void main(String[] args) throws Exception {
        FleetServer server = start();
        System.out.println("fleet server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        exchange(client);
                    }
                }, "fleet-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads one request (request line, headers, Content-Length body), answers it and closes. */
    private void exchange(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            if (a < 0 || b <= a) return;
            // The target is everything between the method and the version, raw spaces included.
            Matcher m = TARGET.matcher(line.substring(a + 1, b));
            m.matches();
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) ;
            String host = m.group(1) != null ? m.group(1) : headers.getOrDefault("host", "");
            String path = m.group(2).startsWith("/") ? m.group(2) : "/" + m.group(2);
            Map<String, String> query = new HashMap<>();
            // Passwords count only in a form body: one in the URL's query is ignored.
            String form = headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")
                    ? new String(body, StandardCharsets.UTF_8) : "";
            for (String kv : ((m.group(3) == null ? "" : m.group(3).replaceAll("(?i)(^|&)[a-z]*password=[^&]*", "")) + "&" + form).split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty())
                    query.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)).toLowerCase(Locale.ROOT), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
            String key = (host.replaceFirst(":\\d+$", "") + path).toLowerCase(Locale.ROOT);
            String answer;
            int status = 200;
            try {
                answer = answer(key.startsWith(BASE) ? key.substring(BASE.length()) : key, query, new String(body, StandardCharsets.UTF_8));
                if (answer == null) {
                    status = 404;
                    answer = "Not Found";
                }
            } catch (Exception e) {
                status = 500;
                answer = String.valueOf(e);
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            String type = key.endsWith(".asmx") && status == 200 ? "text/xml" : "text/plain";
            OutputStream o = c.getOutputStream();
            o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                    + "; charset=utf-8\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(out);
            o.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read())
            if (ch != '\r') line.write(ch);
        return line.toString("ISO-8859-1");
    }

    /** Decodes a query part as a form value: '+' is a space, "%2B" a plus. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The answer for host+path (BASEIP's part cut off), or null for an unknown one. */
    private synchronized String answer(String key, Map<String, String> q, String body) throws Exception {
        JSONObject u = user(q.containsKey("username") ? q.get("username") : q.get("id"), q.get("partnerid"));
        JSONObject v = u == null ? null : vehicle(u, q.containsKey("vehicleid") ? q.get("vehicleid") : "");
        String command = q.getOrDefault("commandname", "");
        switch (key) {
            case "apps.fleetapi.example/getappversion.aspx":
                return new JSONArray().put(new JSONObject().put("Androidversion", data.getString("version"))
                        .put("androidflag", data.getString("androidflag"))).toString();
            case "apps.fleetapi.example/checkuseraggrementstatus.aspx":
                return u == null ? "" : new JSONArray().put(new JSONObject().put("MEULA", u.get("MEULA"))).toString();
            case "apps.fleettrack.example/updatemeulastatus.aspx":
                if (u == null) return "";
                u.put("MEULA", 1).put("MEULAAcceptTime", q.getOrDefault("meulaaccepttime", ""));
                return "ok";
            case "getpermissionbyusername.aspx":
                return u == null ? "" : u.getString("Permission");
            case "updateiphonetoken.aspx":
                if (u == null) return REFUSED;
                u.put("Token", q.getOrDefault("token", ""));
                return "ok";
            case "login.aspx":
                if (u == null || !u.getString("Password").equals(q.get("password"))) return "Invalid Username or Password";
                return new JSONArray().put(new JSONObject().put("UserName", u.getString("UserName"))
                        .put("PartnerID", u.getString("PartnerID")).put("OBDCount", "" + obdVehicles(u).length())).toString();
            case "changepass.aspx":
                if (u == null || !u.getString("Password").equals(q.get("password"))) return "Invalid Current Password";
                u.put("Password", q.getOrDefault("newpassword", ""));
                return "Password Updated Successfully";
            case "alertlist.aspx": {
                if (u == null) return REFUSED;
                boolean filter = "Filter".equalsIgnoreCase(q.get("searchtype"));
                LocalDateTime from = date(q.get("fromdate"), false), to = date(q.get("todate"), true);
                JSONArray out = new JSONArray();
                for (JSONObject a : list("alerts"))
                    if (owns(u, a) && (!filter || (a.getString("VehicleNickname").equals(q.getOrDefault("usernick", ""))
                            && within(a.getString("Time"), from, to))))
                        out.put(a);
                return out.toString();
            }
            case "getvehiclebyusernamejson.aspx":
            case "getvehiclebyusernameforstaterjson.aspx":
            case "getvehicleforlocatejson.aspx":
            case "getarmdisarmvehicle.aspx": {
                if (u == null) return REFUSED;
                JSONArray out = new JSONArray();
                for (JSONObject w : vehicles(u))
                    if (!key.equals("getarmdisarmvehicle.aspx") || w.getString("ArmDisarm").equalsIgnoreCase(q.get("type")))
                        out.put(w);
                return out.length() == 0 ? "No HistoryModel Found" : out.toString();
            }
            case "gethistorydatajson.aspx":
            case "apps.tracking.example/gethistorydatawithfilter.aspx": {
                List<JSONObject> points = history(v, q);
                return points.isEmpty() ? "Data Not Found" : new JSONArray(points).toString();
            }
            case "gethistorydata.aspx": {
                // newest first: the locate screen shows the first record as the vehicle's spot
                List<JSONObject> points = history(v, q);
                StringBuilder out = new StringBuilder();
                for (int i = points.size() - 1; i >= 0; i--) {
                    JSONObject p = points.get(i);
                    out.append(String.join("|", p.getString("vehiclename"), p.getString("Latitude"), p.getString("Longitude"),
                            p.getString("VehicleDirection"), p.getString("Ignition"), p.getString("GroundSpeed"), p.getString("imageUrl"),
                            p.getString("Id"), p.getString("LocalTime"), p.getString("location"))).append("@@");
                }
                return points.isEmpty() ? "Data Not Found" : out.toString();
            }
            case "sendsvractivatecommand.aspx":
            case "sendsvrdeactivatecommand.aspx": {
                if (v == null) return "Command Failed";
                boolean on = key.equals("sendsvractivatecommand.aspx");
                v.put("SVR", on ? "true" : "false");
                return on ? "svr Activated" : "svr Deactivated";
            }
            case "sendcommand.aspx":
                if (v == null) return "Command Failed";
                if (command.equals("arm") || command.equals("disarm")) v.put("ArmDisarm", command);
                else if (command.equals("StandardImmobilizerOn") || command.equals("StandardImmobilizerOff"))
                    v.put("EnableStatus", command.endsWith("On"));
                else return "Command Failed";
                return "Command sent successfully";
            case "addvehicle.aspx": {
                if (u == null) return REFUSED;
                int id = 0;
                for (JSONObject w : list("vehicles")) id = Math.max(id, Integer.parseInt(w.getString("VehicleID")));
                JSONObject w = new JSONObject(data.getJSONObject("vehicleDefaults").toString())
                        .put("username", u.getString("UserName")).put("VehicleID", "" + (id + 1));
                for (String f : VEHICLE_FIELDS) w.put(f, q.getOrDefault(f.toLowerCase(Locale.ROOT), ""));
                data.getJSONArray("vehicles").put(w.put("vehicleName", w.getString("UserNick")));
                return "Vehicle Added Successfully";
            }
            case "updatevehicle.aspx":
                if (v == null) return "Vehicle Update Failed";
                for (String f : VEHICLE_FIELDS)
                    if (q.containsKey(f.toLowerCase(Locale.ROOT))) v.put(f, q.get(f.toLowerCase(Locale.ROOT)));
                v.put("vehicleName", v.getString("UserNick"));
                return "Vehicle Updated Successfully";
            case "sampleservice.asmx":
            case "apps.tracking.example/sampleservice.asmx":
                return soap(body);
            case "apps.fleet-server.example/teldatoobd/setspeedlimt.aspx":
                if (v == null) return "Over Speed Set Failed";
                v.put("overspeed", q.getOrDefault("speed", ""));
                return "Over Speed Set Successfully";
            case "apps.fleet-server.example/sendsms.aspx": {
                if (v == null || command.isEmpty()) return "Command sending failed";
                v.put("LastCommand", command);
                Matcher m = MILEAGE.matcher(command);
                if (m.matches()) v.put("Mileage", m.group(1));
                return "Command sent successfully";
            }
            case "apps.fleet-server.example/teldatoobd/getvehiclebyusernamejson.aspx": {
                if (u == null) return "Please try again";
                JSONArray out = obdVehicles(u);
                return out.length() == 0 ? "No Vehicle Found" : out.toString();
            }
            case "apps.fleet-server.example/teldatoobd/updatelocation.aspx":
                return v == null ? "failed" : addPoint(v, Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            default:
                return null;
        }
    }

    private JSONObject user(String name, String partner) throws JSONException {
        for (JSONObject u : list("users"))
            if (u.getString("UserName").equalsIgnoreCase(name) && (partner == null || u.getString("PartnerID").equals(partner)))
                return u;
        return null;
    }

    private boolean owns(JSONObject user, JSONObject item) throws JSONException {
        return item.getString("username").equalsIgnoreCase(user.getString("UserName"));
    }

    private List<JSONObject> vehicles(JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : list("vehicles"))
            if (owns(user, v)) out.add(v);
        return out;
    }

    private JSONObject vehicle(JSONObject user, String id) throws JSONException {
        for (JSONObject v : vehicles(user))
            if (v.getString("VehicleID").equals(id)) return v;
        return null;
    }

    private JSONArray obdVehicles(JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : vehicles(user))
            if (!v.optString("BtAddress").isEmpty()) out.put(new JSONObject(v, OBD_FIELDS));
        return out;
    }

    /** The vehicle's points, in stored (time) order, within FromDate..ToDate when given. */
    private List<JSONObject> history(JSONObject vehicle, Map<String, String> q) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        if (vehicle == null) return out;
        LocalDateTime from = date(q.get("fromdate"), false), to = date(q.get("todate"), true);
        for (JSONObject p : list("history"))
            if (p.getString("VehicleID").equals(vehicle.getString("VehicleID")) && within(p.getString("LocalTime"), from, to))
                out.add(p);
        return out;
    }

    /** Appends a point at the reported spot, now, heading from the vehicle's last point. */
    private String addPoint(JSONObject vehicle, double lat, double lng) throws JSONException {
        int id = 0;
        String heading = "N";
        for (JSONObject p : list("history")) {
            id = Math.max(id, Integer.parseInt(p.getString("Id")));
            if (p.getString("VehicleID").equals(vehicle.getString("VehicleID"))) {
                double deg = Math.toDegrees(Math.atan2(lng - Double.parseDouble(p.getString("Longitude")), lat - Double.parseDouble(p.getString("Latitude"))));
                heading = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[(int) Math.round((deg + 360) / 45) % 8];
            }
        }
        data.getJSONArray("history").put(new JSONObject().put("Id", "" + (id + 1)).put("VehicleID", vehicle.getString("VehicleID"))
                .put("vehiclename", vehicle.getString("UserNick")).put("Latitude", String.format(Locale.US, "%.6f", lat))
                .put("Longitude", String.format(Locale.US, "%.6f", lng)).put("VehicleDirection", heading).put("Ignition", "On")
                .put("GroundSpeed", "0").put("imageUrl", IMAGES + "stopIgnitionOn.png")
                .put("LocalTime", TIME.format(LocalDateTime.now())).put("location", ""));
        return "ok";
    }

    /** Answers the SOAP 1.1 call in body (Addtripdata or UpdateHistorylocation); null for another. */
    private String soap(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        Node call = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        while (call != null && call.getNodeType() != Node.ELEMENT_NODE) call = call.getNextSibling();
        if (call == null) return null;
        String name = call.getLocalName(), result = "Ok";
        if (name.equals("Addtripdata")) {
            try {
                JSONObject trip = new JSONObject(text((Element) call, "tripjson"));
                boolean known = false;
                for (JSONObject v : list("vehicles")) known |= v.getString("VehicleID").equals(trip.optString("VehicleId"));
                if (known) data.getJSONArray("trips").put(trip);
                else result = "Failed";
            } catch (JSONException e) {
                result = "Failed";
            }
        } else if (name.equals("UpdateHistorylocation")) {
            try {
                JSONArray locations = new JSONObject(text((Element) call, "locationjson")).getJSONArray("locations");
                for (int i = 0; i < locations.length(); i++)
                    for (JSONObject p : list("history"))
                        if (p.getString("Id").equals(locations.getJSONObject(i).getString("id")))
                            p.put("location", locations.getJSONObject(i).getString("location"));
            } catch (JSONException e) {
                result = "Failed";
            }
        } else return null;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + result + "</" + name + "Result></"
                + name + "Response></soap:Body></soap:Envelope>";
    }

    private static String text(Element call, String child) {
        Node n = call.getElementsByTagNameNS("*", child).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    /** Parses "y-M-d[ H:m[:s]]" leniently; null (no bound) for a blank or date-less value. */
    private static LocalDateTime date(String s, boolean end) {
        Matcher m = DATE.matcher(s == null ? "" : s);
        if (!m.matches()) return null;
        boolean noTime = m.group(4) == null;
        return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                noTime ? (end ? 23 : 0) : Integer.parseInt(m.group(4)), noTime ? (end ? 59 : 0) : Integer.parseInt(m.group(5)),
                m.group(6) != null ? Integer.parseInt(m.group(6)) : end ? 59 : 0);
    }

    private static boolean within(String time, LocalDateTime from, LocalDateTime to) {
        LocalDateTime t = LocalDateTime.parse(time, TIME);
        return (from == null || !t.isBefore(from)) && (to == null || !t.isAfter(to));
    }
}
