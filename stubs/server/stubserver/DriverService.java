/*
 * Stand-in for the driver app's web service, a PHP backend that can't be had. It serves the calls
 * the app makes (../shared/ENDPOINTS.md) over HTTP on a loopback address, keeping real state:
 * drivers, bookings, cities, vendor codes, contact details, stored images, OTPs, fares, feedback,
 * complaints, duty and one-way status, loaded from stubs/seed.json and the files under
 * stubs/files, and changed as each call asks. What the real service would send by SMS it prints
 * and keeps in sms. It also answers the Directions call FindRoute makes, under /directions/json.
 *
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=stubserver.DriverService -Dexec.args=8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverService {

    static final String DRIVER_PATH = "/webservices/driver/";
    static final String IMAGE_PATH = DRIVER_PATH + "DriverImage/";
    static final String[] PROFILE_KEYS = {"Dname", "dmobile", "Demail", "DLnumber", "ExpiryDate", "Address", "City",
            "PinCode", "State", "JoinDate", "vehicle", "vehicleCategory", "Model", "image", "police_verification",
            "contact_carriage_permit", "registration_certificate", "motor_insurance_certificate",
            "pollution_certificate", "address_proof", "accountstatus", "ducumentstatus"};
    static final String[] ROW_KEYS = {"PNR", "pickUpAddress", "pickUpDate", "pickUpTime", "noOfPassenger",
            "DropOffAddress", "tripType", "travellerName", "VehicleNo", "vehicle", "mobile", "PickupCity",
            "advancePayment", "t_amount"};
    static final String[] FARE_KEYS = {"PNR", "travellerName", "mobile", "email", "PickupCity", "pickUpAddress",
            "DropOffAddress", "distance", "pickUpDate", "pickUpTime", "noOfPassenger", "tripType", "mode",
            "advancePayment", "t_amount", "VehicleNo", "vehicle", "identityType", "identity", "fixedFare", "minKm",
            "driverCharge", "farePerKm", "stateEntryTax", "days", "nightCharge", "minHours", "perHourCharge",
            "serviceTax", "travelMinutes", "waitingTime", "waitingTimeCharge", "perMinuteCharge", "via",
            "extraHours", "tolltax", "othercharge", "parking"};

    // The state: drivers and bookings hold the fields the app reads, beside the service's own
    // (driverCode, password, vendorCode, inviteCode, onDuty, oneWay; status, pickup, drop, otp, fare, feedback)
    public final List<JSONObject> drivers = new ArrayList<JSONObject>();
    public final List<JSONObject> bookings = new ArrayList<JSONObject>();
    public final List<String> cities = new ArrayList<String>();
    public final List<String> vendorCodes = new ArrayList<String>();
    public final List<JSONObject> complaints = new ArrayList<JSONObject>();
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    public final List<String> sms = new ArrayList<String>();
    public JSONObject contact;

    final LocalDate today = LocalDate.now();
    final SecureRandom random = new SecureRandom();
    final File files;
    HttpServer server;

    public DriverService(File stubsDir) throws IOException, JSONException {
        files = new File(stubsDir, "files");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(stubsDir, "seed.json").toPath()), StandardCharsets.UTF_8));
        contact = seed.getJSONObject("contact");
        for (int i = 0; i < seed.getJSONArray("cities").length(); i++) {
            cities.add(seed.getJSONArray("cities").getString(i));
        }
        for (int i = 0; i < seed.getJSONArray("vendorCodes").length(); i++) {
            vendorCodes.add(seed.getJSONArray("vendorCodes").getString(i));
        }
        for (int i = 0; i < seed.getJSONArray("drivers").length(); i++) {
            JSONObject driver = seed.getJSONArray("drivers").getJSONObject(i);
            driver.put("onDuty", "0");
            drivers.add(driver);
        }
        JSONObject defaults = seed.getJSONObject("bookingDefaults");
        for (int i = 0; i < seed.getJSONArray("bookings").length(); i++) {
            JSONObject booking = seed.getJSONArray("bookings").getJSONObject(i);
            Iterator<String> keys = defaults.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!booking.has(key)) {
                    booking.put(key, defaults.get(key));
                }
            }
            // seed dates count in days from the day the service starts
            booking.put("pickUpDate", today.plusDays(booking.getInt("day")).toString());
            if (booking.has("cancelDay")) {
                booking.put("DriverCancelDate", today.plusDays(booking.getInt("cancelDay")).toString());
            }
            bookings.add(booking);
        }
        File[] stored = new File(files, IMAGE_PATH.substring(1)).listFiles();
        if (stored != null) {
            for (File image : stored) {
                images.put(image.getName(), Files.readAllBytes(image.toPath()));
            }
        }
    }

    /** Serves on the loopback address at port (0: any free port). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /** Host and port, as the app's server_name setting takes them. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        DriverService service = new DriverService(new File("stubs"));
        service.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Driver web service stand-in on http://" + service.address() + "/");
    }

    void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        JSONObject json = null;
        if (contentType != null && contentType.startsWith("application/json") && body.length > 0) {
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        if (path.startsWith(IMAGE_PATH)) {
            byte[] image;
            synchronized (this) {
                image = images.get(path.substring(IMAGE_PATH.length()));
            }
            if (image == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "image/" + (image[0] == (byte) 0x89 ? "png" : "jpeg"), image);
            }
            return;
        }
        if (path.startsWith("/assets/")) {
            File file = new File(files, path.substring(1));
            if (file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }

        JSONObject answer;
        synchronized (this) {
            answer = answer(path, params, json);
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject answer(String path, Map<String, String> p, JSONObject json) throws JSONException {
        if (path.equals("/directions/json")) {
            return directions(p.get("origin"), p.get("destination"));
        }
        if (path.equals("/webservices/customer/customer-contact-details.php")) {
            return new JSONObject().put("status", "true").put("data", contact);
        }
        if (!path.startsWith(DRIVER_PATH)) {
            return null;
        }
        JSONObject driver = driver("driverCode", p.get("DriverUid"));
        switch (path.substring(DRIVER_PATH.length())) {
            case "driver-password.php":
                return login(p.get("userName"), p.get("Dpassword"));
            case "driver-get-profile-data.php":
                return profile(driver);
            case "driver-signup.php":
                return signUp(p);
            case "driver-vendor-availability.php":
                return new JSONObject().put("status", vendorCodes.contains(p.get("vendorCode")));
            case "driver-city-multiple-use.php":
                return cityList();
            case "forgot-password.php":
                return forgotPassword(p.get("dmobile"));
            case "driver-change-password.php":
                return changePassword(driver, p.get("password"), p.get("cpassword"));
            case "driver-sign-out.php":
                if (driver == null) {
                    return message("Driver not found.");
                }
                driver.put("onDuty", "0");
                return message("Logout Successfull.");
            case "driver-on-duty-status.php":
            case "driver-off-duty-status.php":
                if (driver == null) {
                    return status("false");
                }
                driver.put("onDuty", path.endsWith("on-duty-status.php") ? "1" : "0");
                return status("true");
            case "driver-oneway-status-available.php":
                if (driver == null) {
                    return message("Driver not found.");
                }
                driver.put("oneWay", new JSONObject().put("pickupCity", p.get("pickupCity")).put("dropCity", p.get("dropCity"))
                        .put("pickupCitymulti", p.get("pickupCitymulti")).put("dropCitymulti", p.get("dropCitymulti")));
                return message("Status Updated successfully!");
            case "driver-oneway-status-unavailable.php":
                if (driver == null) {
                    return status("false");
                }
                driver.remove("oneWay");
                return status("true");
            case "driver-insurance-certificate.php":
                return insuranceCertificate(json.getJSONObject("cab"));
            case "driver-complaint.php":
                return complaint(p);
            case "driver-new-booking.php":
                return rows(driver, "new", 0);
            case "driver-activebooking.php":
                return rows(driver, "accepted", 1);
            case "driver-current-booking.php":
                return rows(driver, "accepted", -1);
            case "driver-done-booking.php":
                return rows(driver, "done", 0);
            case "driver-cancelled-booking.php":
                return rows(driver, "cancelled", 0);
            case "driver-accept-booking.php":
                return acceptOrCancel(driver, booking(p.get("pnrno")), p.get("acceptvalue"), p.get("reason"));
            case "driver-booking-fare-details.php":
                return fareDetails(booking(p.get("pnrno")));
            case "driver-booking-source-destination-cordinates.php":
                JSONObject booking = booking(p.get("pnrno"));
                if (booking == null) {
                    return status("false");
                }
                return status("true").put("pickUpAddress", booking.getString("pickup")).put("DropOffAddress", booking.getString("drop"));
            case "driver-fare-submit-otp.php":
                return fareOtp(json.getJSONObject("cab"));
            case "driver-lastbooking-data.php":
                return submitFare(booking(p.get("pnrno")), p);
            case "driver-feedback-last-1.php":
                return feedback(booking(p.get("pnrno")), p);
            default:
                return null;
        }
    }

    JSONObject login(String mobile, String password) throws JSONException {
        JSONObject driver = driver("dmobile", mobile);
        if (driver == null || !driver.getString("password").equals(password)) {
            return message("Invalid mobile number or password.");
        }
        return message("Login Successfull.").put("driverCode", driver.getString("driverCode"));
    }

    JSONObject profile(JSONObject driver) throws JSONException {
        if (driver == null) {
            return message("0 Records Found in Database");
        }
        return copy(driver, PROFILE_KEYS, message("1 Records Found in Database"));
    }

    JSONObject signUp(Map<String, String> p) throws JSONException {
        String vendorCode = p.get("vendorCode");
        if (driver("dmobile", p.get("mobile")) != null) {
            return message("This mobile number is already registered.");
        }
        if (vendorCode != null && !vendorCode.isEmpty() && !vendorCodes.contains(vendorCode)) {
            return message("Unknown vendor code.");
        }
        String code = "D" + (1001 + drivers.size());
        JSONObject driver = new JSONObject().put("driverCode", code).put("password", p.get("password"))
                .put("vendorCode", vendorCode).put("inviteCode", p.get("inviteCode")).put("onDuty", "0")
                .put("Dname", (p.get("firtName") + " " + p.get("lastName")).trim()).put("dmobile", p.get("mobile"))
                .put("Demail", p.get("driverEmail")).put("City", p.get("cityName")).put("JoinDate", today.toString())
                .put("accountstatus", "1").put("ducumentstatus", "0");
        for (String key : PROFILE_KEYS) {
            if (!driver.has(key)) {
                driver.put(key, "");
            }
        }
        drivers.add(driver);
        return message("Driver added successfully!").put("data", new JSONObject().put("driverCode", code));
    }

    JSONObject cityList() throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < cities.size(); i++) {
            data.put(new JSONObject().put("sNo", String.valueOf(i + 1)).put("cityName", cities.get(i)));
        }
        return status("true").put("data", data);
    }

    JSONObject forgotPassword(String mobile) throws JSONException {
        JSONObject driver = driver("dmobile", mobile);
        if (driver == null) {
            return message("This mobile number is not registered.");
        }
        String password = String.valueOf(100000 + random.nextInt(900000));
        driver.put("password", password);
        sendSms(mobile, "Your new driver app password is " + password);
        return message("Password Updated.");
    }

    JSONObject changePassword(JSONObject driver, String password, String confirm) throws JSONException {
        if (driver == null) {
            return message("Driver not found.");
        }
        if (password == null || password.isEmpty() || !password.equals(confirm)) {
            return message("Password and confirm password do not match.");
        }
        driver.put("password", password);
        return message("Password Updated Successfull.");
    }

    JSONObject insuranceCertificate(JSONObject cab) throws JSONException {
        JSONObject driver = driver("driverCode", cab.optString("DriverUid"));
        if (driver == null) {
            return message("Driver not found.");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(cab.optString("image_base64"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return message("No image received.");
        }
        String name = "insurance_" + driver.getString("driverCode") + "_" + (images.size() + 1) + ".jpg";
        images.put(name, image);
        driver.put("motor_insurance_certificate", name);
        return message("Motor insurance certificate uploaded.").put("status", new JSONObject().put("motoinsuranceCertificate", name));
    }

    JSONObject complaint(Map<String, String> p) throws JSONException {
        if (booking(p.get("pnrNo")) == null) {
            return status("false").put("message", "No booking found for this PNR.");
        }
        complaints.add(new JSONObject().put("pnrNo", p.get("pnrNo")).put("phone", p.get("phone"))
                .put("cName", p.get("cName")).put("Remark", p.get("Remark")));
        return status("true").put("message", "Your complaint is registered.");
    }

    /** The driver's bookings in a status; for accepted ones, when is 1 for a pickup after today, -1 for the others. */
    JSONObject rows(JSONObject driver, String bookingStatus, int when) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject booking : bookings) {
            if (driver == null || !booking.getString("driverCode").equals(driver.getString("driverCode"))
                    || !booking.getString("status").equals(bookingStatus)) {
                continue;
            }
            boolean later = LocalDate.parse(booking.getString("pickUpDate")).isAfter(today);
            if ((when == 1 && !later) || (when == -1 && later)) {
                continue;
            }
            JSONObject row = copy(booking, ROW_KEYS, new JSONObject());
            if (bookingStatus.equals("cancelled")) {
                copy(booking, new String[]{"CancelReason", "DriverCancelDate"}, row);
            }
            data.put(row);
        }
        if (data.length() == 0) {
            return status("false").put("message", "No booking found.");
        }
        return status("true").put("data", data);
    }

    JSONObject acceptOrCancel(JSONObject driver, JSONObject booking, String acceptValue, String reason) throws JSONException {
        if (driver == null || booking == null || !booking.getString("driverCode").equals(driver.getString("driverCode"))) {
            return message("Booking not found.");
        }
        String bookingStatus = booking.getString("status");
        if ("1".equals(acceptValue) && bookingStatus.equals("new")) {
            booking.put("status", "accepted");
            return message("Booking Accepted.");
        }
        if ("2".equals(acceptValue) && (bookingStatus.equals("new") || bookingStatus.equals("accepted"))) {
            booking.put("status", "cancelled");
            booking.put("CancelReason", reason == null ? "" : reason);
            booking.put("DriverCancelDate", today.toString());
            return message("Cancellation Reason Updated.");
        }
        return message("This booking can not be changed.");
    }

    JSONObject fareDetails(JSONObject booking) throws JSONException {
        if (booking == null) {
            return status("false").put("data", new JSONObject());
        }
        JSONObject data = copy(booking, FARE_KEYS, new JSONObject());
        JSONObject driver = driver("driverCode", booking.getString("driverCode"));
        data.put("drivername", driver == null ? "" : driver.getString("Dname"));
        data.put("DriverMobile", driver == null ? "" : driver.getString("dmobile"));
        return status("true").put("data", data);
    }

    JSONObject fareOtp(JSONObject cab) throws JSONException {
        JSONObject booking = booking(cab.optString("pnrnumber"));
        if (booking == null) {
            return new JSONObject().put("status", false);
        }
        if (cab.optString("action").equals("generate")) {
            String otp = String.valueOf(1000 + random.nextInt(9000));
            booking.put("otp", otp);
            sendSms(booking.getString("mobile"), "OTP " + otp + " ends your trip " + booking.getString("PNR")
                    + " of Rs " + cab.optString("totalamount") + "; share it with your driver.");
            return new JSONObject().put("status", true);
        }
        boolean match = cab.optString("action").equals("match") && booking.has("otp")
                && booking.getString("otp").equals(cab.optString("otp"));
        return new JSONObject().put("status", match);
    }

    JSONObject submitFare(JSONObject booking, Map<String, String> p) throws JSONException {
        if (booking == null) {
            return status("false").put("message", "No booking found for this PNR.");
        }
        JSONObject fare = new JSONObject();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            fare.put(entry.getKey(), entry.getValue());
        }
        booking.put("fare", fare);
        booking.put("tolltax", p.get("tolltax")).put("othercharge", p.get("othercharge")).put("parking", p.get("parking"));
        booking.put("status", "done");
        return status("true").put("message", "Fare submitted successfully.");
    }

    JSONObject feedback(JSONObject booking, Map<String, String> p) throws JSONException {
        if (booking == null) {
            return status("false").put("message", "No booking found for this PNR.");
        }
        booking.put("feedback", new JSONObject().put("driverRating", p.get("driverRating")).put("carRating", p.get("carRating"))
                .put("serviceRating", p.get("serviceRating")).put("custRemark", p.get("custRemark"))
                .put("signature", p.get("image_base64")));
        return status("true").put("message", "Thank you for your feedback.");
    }

    /** A straight route from origin to destination ("lat,lng" each), as the Directions service answers. */
    JSONObject directions(String origin, String destination) throws JSONException {
        // Only "lat,lng" text is read here, unlike the real Directions service, which also takes
        // addresses or place names; any other text makes Double.parseDouble throw here, and the
        // handler set up in start then answers 500.
        String[] from = origin.split(",");
        String[] to = destination.split(",");
        String points = encodePolyline(new double[][]{
                {Double.parseDouble(from[0]), Double.parseDouble(from[1])},
                {Double.parseDouble(to[0]), Double.parseDouble(to[1])}});
        JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", points));
        JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
        // The real Directions answer also carries a top-level status such as OK, an overview
        // polyline and each leg's distance, duration and addresses, with steps that follow roads;
        // this stub gives none of these, only one straight step holding its encoded polyline.
        return new JSONObject().put("routes", new JSONArray().put(route));
    }

    // The encoded polyline format: each coordinate's change times 1e5, zig-zag signed, in 5-bit chunks
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    void sendSms(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        sms.add(line);
        System.out.println(line);
    }

    JSONObject driver(String key, String value) throws JSONException {
        for (JSONObject driver : drivers) {
            if (value != null && driver.optString(key).equals(value)) {
                return driver;
            }
        }
        return null;
    }

    JSONObject booking(String pnr) throws JSONException {
        for (JSONObject booking : bookings) {
            if (booking.getString("PNR").equals(pnr)) {
                return booking;
            }
        }
        return null;
    }

    static JSONObject copy(JSONObject from, String[] keys, JSONObject to) throws JSONException {
        for (String key : keys) {
            to.put(key, from.optString(key));
        }
        return to;
    }

    static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
