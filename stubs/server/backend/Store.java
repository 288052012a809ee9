// Stands in for the app's backend, which can't be had here: its data, its state and what each endpoint answers.
package backend;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * In-memory state seeded from data.json. Each public-facing method takes the request parameters
 * and the request's Host (for image URLs) and returns a Map or List that becomes the JSON reply.
 * Every scalar in a reply is a String. Refusals are thrown as {@link Refusal}.
 */
final class Store {
    static final String NO_ICON = "http://www.dealapp.example/logos/noicon.png";
    static final int PAGE = 10;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    static final String[] NEARBY_KEYS = {"logo", "locid", "busid", "busname", "address", "city", "prov", "distance", "offers", "newestoffer", "hits", "lastchance", "rating", "redeemedsCnt", "latitude", "longitude"};
    static final String[] FAV_KEYS = {"logo", "locid", "busid", "busname", "address", "city", "prov", "distance", "offers", "lastchance", "hasnewdeal", "rating", "redeemedsCnt", "icouponid", "couponname", "Latitude", "Longitude"};
    static final String[] OTHER_KEYS = {"busid", "busname", "locid", "logo", "address", "city", "prov", "distance", "offers", "lastchance", "hasnewdeal", "rating", "redeemedsCnt", "icouponid", "couponname", "Latitude", "Longitude"};
    static final String[] CATEGORY_KEYS = {"logo", "locid", "busid", "busname", "address", "city", "prov", "distance", "offers", "lastchance", "hasnewdeal", "latitude", "longitude", "rating", "redeemedsCnt", "icouponid", "couponname", "totallocations"};
    static final String[] SEARCH_KEYS = {"busid", "busname", "locid", "slogo", "address", "city", "prov", "distance", "offers", "lastchance", "hasnewdeal", "icouponid", "couponname", "totallocations", "Latitude", "Longitude", "rating", "redeemedsCnt"};

    /** A request the server turns down, answered with an HTTP error status. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A deal stolen by one device. */
    static final class Holding {
        String dealId, locid, code;
        Date time;
        boolean redeemed;
    }

    /** A favourite of one device. */
    static final class Fav {
        String favId, sUUID, locid, notify = "1";
    }

    private final Seed seed;
    private final Map<String, Seed.Location> locations = new LinkedHashMap<>();
    private final Map<String, Seed.Deal> deals = new HashMap<>();
    /** Deal id to remaining count, -1 for unlimited. */
    private final Map<String, Integer> remaining = new HashMap<>();
    /** sUUID + "|" + deal id to the steal. */
    private final Map<String, Holding> holdings = new LinkedHashMap<>();
    private final Map<String, Fav> favs = new LinkedHashMap<>();
    /** busid to (sUUID + "|" + rated deal id, or "L" + locid) to stars. */
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final List<String> alerts = new ArrayList<>();
    private final Random random = new Random();
    private int nextFavId = 1;

    Store(Seed seed) {
        this.seed = seed;
        for (Seed.Business b : seed.businesses) {
            for (Seed.Location l : b.locations) {
                l.business = b;
                locations.put(l.locid, l);
                for (Seed.Deal d : l.deals) {
                    d.location = l;
                    deals.put(d.id, d);
                    remaining.put(d.id, "UNLIMITED".equals(d.remaining) ? -1 : Integer.parseInt(d.remaining));
                }
            }
        }
    }

    // ---- endpoints ----

    synchronized Object nearby(Map<String, String> p, String host) {
        final double lat = num(p, "Latitude"), lon = num(p, "Longitude");
        String order = req(p, "order");
        int page = (int) num(p, "limit");
        int offset = p.containsKey("offset") ? (int) num(p, "offset") : 0;
        final String device = opt(p, "sUUID");
        List<Seed.Location> list = new ArrayList<>(locations.values());
        Comparator<Seed.Location> byDistance = Comparator.comparingDouble(l -> distance(l, lat, lon));
        Comparator<Seed.Location> c;
        if (order.equals("nearest")) {
            c = byDistance;
        } else if (order.equals("tophits")) {
            c = Comparator.comparingInt((Seed.Location l) -> -Integer.parseInt(l.business.hits)).thenComparing(byDistance);
        } else if (order.equals("newest")) {
            c = Comparator.comparing((Seed.Location l) -> newestOffer(l)).reversed().thenComparing(byDistance);
        } else if (order.equals("topDeals")) {
            c = Comparator.comparingDouble((Seed.Location l) -> -average(l.business)).thenComparing(byDistance);
        } else {
            throw new Refusal(400, "unknown order " + order);
        }
        list.sort(c);
        List<Object> rows = new ArrayList<>();
        for (int i = offset + page * PAGE; i >= 0 && i < list.size() && rows.size() < PAGE; i++) {
            rows.add(row(list.get(i), lat, lon, device, host, NEARBY_KEYS));
        }
        List<Object> reply = new ArrayList<>();
        reply.add(rows);
        return reply;
    }

    synchronized Object ads(Map<String, String> p, String host) {
        String type = req(p, "TypeOfAd");
        int limit = p.containsKey("limit") ? (int) num(p, "limit") : Integer.MAX_VALUE;
        String today = LocalDate.now().toString();
        List<Object> list = new ArrayList<>();
        for (Seed.Ad a : seed.ads) {
            if (list.size() < limit && a.type.equalsIgnoreCase(type) && a.ExpirationDate.compareTo(today) >= 0) {
                list.add(map("AdID", a.AdID, "Title", a.Title, "URL", a.URL, "ExpirationDate", a.ExpirationDate, "image", image(host, a.image)));
            }
        }
        return map("ads_start_place", seed.adsStartPlace, "adsList", list);
    }

    synchronized Object fav(Map<String, String> p) {
        if (p.containsKey("FavID")) {
            Fav f = favs.get(p.get("FavID"));
            if (f == null) {
                throw new Refusal(404, "no favourite " + p.get("FavID"));
            }
            f.notify = req(p, "notify_flag");
            return map("fav_id", f.favId, "notify_flag", f.notify);
        }
        String action = req(p, "actionMode"), device = req(p, "sUUID");
        Seed.Location l = location(req(p, "locationID"));
        Fav existing = null;
        for (Fav f : favs.values()) {
            if (f.sUUID.equals(device) && f.locid.equals(l.locid)) {
                existing = f;
            }
        }
        if (action.equals("insertFav")) {
            if (existing == null) {
                existing = new Fav();
                existing.favId = String.valueOf(nextFavId++);
                existing.sUUID = device;
                existing.locid = l.locid;
                favs.put(existing.favId, existing);
            }
            return map("fav_id", existing.favId, "locid", l.locid);
        } else if (action.equals("deleteFav")) {
            if (existing != null) {
                favs.remove(existing.favId);
            }
            return map("locid", l.locid, "deleted", existing != null ? "1" : "0");
        }
        throw new Refusal(400, "unknown actionMode " + action);
    }

    synchronized Object favServer(Map<String, String> p, String host) {
        double lat = num(p, "Latitude"), lon = num(p, "Longitude");
        String device = req(p, "sUUID");
        List<Object> rows = new ArrayList<>();
        for (Fav f : favs.values()) {
            if (f.sUUID.equals(device)) {
                rows.add(row(locations.get(f.locid), lat, lon, device, host, FAV_KEYS));
            }
        }
        return rows;
    }

    synchronized Object dealList(Map<String, String> p, String host) {
        String device = req(p, "sUUID");
        Seed.Location l = location(req(p, "locID"));
        List<Object> list = new ArrayList<>();
        for (Seed.Deal d : visibleDeals(l, device)) {
            Map<String, Object> m = map("id", d.id, "title", d.title, "offer", d.offer, "redeem", d.redeem, "restrict", d.restrict,
                    "startdate", d.startdate, "active", d.active, "lastchance", d.lastchance, "hasnewdeal", d.hasnewdeal,
                    "logo", "0".equals(d.logo) ? "0" : image(host, d.logo));
            if (list.isEmpty()) {
                boolean fav = false;
                for (Fav f : favs.values()) {
                    fav |= f.sUUID.equals(device) && f.locid.equals(l.locid);
                }
                m.put("applyNow", l.business.applyNow);
                m.put("Applynow_description", l.business.Applynow_description);
                m.put("isFavOrNot", fav ? "1" : "0");
                m.put("otherLocCheck", String.valueOf(l.business.locations.size()));
            }
            list.add(m);
        }
        return list;
    }

    synchronized Object businessView(Map<String, String> p, String host) {
        String action = req(p, "action");
        if (!action.startsWith("BusDir_")) {
            throw new Refusal(400, "action must be BusDir_<locid>");
        }
        Seed.Business b = location(action.substring("BusDir_".length())).business;
        List<Object> images = new ArrayList<>();
        for (String name : b.images) {
            images.add(image(host, name));
        }
        return map("sdesc", b.sdesc, "images", images, "surl", b.surl, "facebook", b.facebook, "twitter", b.twitter,
                "instagram", b.instagram, "menu", b.menu, "email", b.email, "phone", b.phone, "video", b.video);
    }

    synchronized Object otherLocations(Map<String, String> p, String host) {
        final double lat = num(p, "Latitude"), lon = num(p, "Longitude");
        Seed.Location here = location(req(p, "LocID"));
        List<Seed.Location> list = new ArrayList<>(here.business.locations);
        list.remove(here);
        return rows(list, lat, lon, opt(p, "sUUID"), host, OTHER_KEYS);
    }

    synchronized Object categories(Map<String, String> p, String host) {
        double lat = num(p, "Latitude"), lon = num(p, "Longitude");
        String sec = req(p, "secID");
        boolean known = false;
        List<Seed.Location> list = new ArrayList<>();
        for (Seed.Category c : seed.categories) {
            known |= c.id.equals(sec);
        }
        if (!known) {
            throw new Refusal(404, "no category " + sec);
        }
        for (Seed.Location l : locations.values()) {
            if (l.business.category.equals(sec)) {
                list.add(l);
            }
        }
        return rows(list, lat, lon, opt(p, "sUUID"), host, CATEGORY_KEYS);
    }

    synchronized Object search(Map<String, String> p, String host) {
        double lat = num(p, "Latitude"), lon = num(p, "Longitude");
        String text = req(p, "searchString").trim().toLowerCase(Locale.ROOT);
        List<Seed.Location> list = new ArrayList<>();
        for (Seed.Location l : locations.values()) {
            if (!text.isEmpty() && (l.business.busname.toLowerCase(Locale.ROOT).contains(text) || l.address.toLowerCase(Locale.ROOT).contains(text))) {
                list.add(l);
            }
        }
        return rows(list, lat, lon, opt(p, "sUUID"), host, SEARCH_KEYS);
    }

    synchronized Object remain(Map<String, String> p, String host) {
        String device = req(p, "sUUID"), action = req(p, "action");
        if (!action.startsWith("CouponInfo_")) {
            throw new Refusal(400, "action must be CouponInfo_<id>");
        }
        Seed.Deal d = deal(action.substring("CouponInfo_".length()));
        int left = remaining.get(d.id);
        Integer mine = ratingsOf(d.location.business).get(device + "|" + d.id);
        return map("remaining", left < 0 ? "UNLIMITED" : "ONLY " + left + " REMAINING",
                "userRatedCnt", String.valueOf(mine == null ? 0 : mine),
                "avgRating", formatRating(d.location.business), "NoofRatedByCnt", String.valueOf(ratingCount(d.location.business)),
                "logo", "0".equals(d.logo) ? NO_ICON : image(host, d.logo));
    }

    synchronized Object stealIT(Map<String, String> p) {
        String device = req(p, "sUUID");
        Seed.Deal d = deal(req(p, "CID"));
        if (p.containsKey("LID") && !p.get("LID").equals(d.location.locid)) {
            throw new Refusal(400, "deal " + d.id + " is not at location " + p.get("LID"));
        }
        if (holdings.containsKey(device + "|" + d.id)) {
            throw new Refusal(409, "this device already holds deal " + d.id);
        }
        int left = remaining.get(d.id);
        if (left == 0) {
            throw new Refusal(409, "no deal " + d.id + " remains");
        }
        if (left > 0) {
            remaining.put(d.id, left - 1);
        }
        Holding h = new Holding();
        h.dealId = d.id;
        h.locid = d.location.locid;
        h.code = newCode();
        h.time = new Date();
        holdings.put(device + "|" + d.id, h);
        return map("redeemcode", h.code, "stealItDateTime", now(h.time));
    }

    synchronized Object redeemIT(Map<String, String> p) {
        String device = req(p, "sUUID");
        Seed.Deal d = deal(req(p, "CID"));
        Holding h = holdings.get(device + "|" + d.id);
        if (h == null) {
            throw new Refusal(404, "this device has not stolen deal " + d.id);
        }
        if (h.redeemed) {
            throw new Refusal(409, "deal " + d.id + " is already redeemed");
        }
        if (System.currentTimeMillis() - h.time.getTime() >= DAY_MS) {
            throw new Refusal(410, "the 24 hours to redeem deal " + d.id + " are over");
        }
        h.redeemed = true;
        return map("redeemcode", h.code, "redeemed", "1");
    }

    synchronized Object serverTimer() {
        return map("gDateTime", now(new Date()));
    }

    /** dealRating (CouponID, LocID) and rating (locationID, no CouponID) alike. */
    synchronized Object rate(Map<String, String> p) {
        String device = req(p, "sUUID");
        int stars = (int) num(p, "Rating_Cnt");
        if (stars < 1 || stars > 5) {
            throw new Refusal(400, "Rating_Cnt must be 1 to 5");
        }
        Seed.Business b;
        String key;
        if (p.containsKey("CouponID")) {
            Seed.Deal d = deal(p.get("CouponID"));
            b = d.location.business;
            key = d.id;
        } else {
            Seed.Location l = location(p.containsKey("locationID") ? p.get("locationID") : req(p, "LocID"));
            b = l.business;
            key = "L" + l.locid;
            for (Map.Entry<String, Holding> e : holdings.entrySet()) {
                if (e.getKey().startsWith(device + "|") && e.getValue().locid.equals(l.locid)) {
                    key = e.getValue().dealId; // the deal this device stole there, as the Active Deal tab rates it
                }
            }
        }
        ratingsOf(b).put(device + "|" + key, stars);
        return map("userRatedCnt", String.valueOf(stars), "avgRating", formatRating(b), "NoofRatedByCnt", String.valueOf(ratingCount(b)));
    }

    synchronized Object alert(Map<String, String> p) {
        String msg = req(p, "msg");
        alerts.add(msg);
        System.out.println("[backend] alert #" + alerts.size() + ":\n" + msg);
        return map("received", "1", "alerts", String.valueOf(alerts.size()));
    }

    // ---- helpers ----

    private List<Object> rows(List<Seed.Location> list, final double lat, final double lon, String device, String host, String[] keys) {
        list.sort(Comparator.comparingDouble(l -> distance(l, lat, lon)));
        List<Object> rows = new ArrayList<>();
        for (Seed.Location l : list) {
            rows.add(row(l, lat, lon, device, host, keys));
        }
        return rows;
    }

    /** One business row with the given keys, in that order. */
    private Map<String, Object> row(Seed.Location l, double lat, double lon, String device, String host, String[] keys) {
        Seed.Business b = l.business;
        List<Seed.Deal> visible = visibleDeals(l, device);
        String lastchance = "0", hasnew = "0";
        for (Seed.Deal d : visible) {
            lastchance = "1".equals(d.lastchance) ? "1" : lastchance;
            hasnew = "1".equals(d.hasnewdeal) ? "1" : hasnew;
        }
        Map<String, Object> all = map("logo", image(host, b.logo), "slogo", image(host, b.logo), "locid", l.locid, "busid", b.busid,
                "busname", b.busname, "address", l.address, "city", l.city, "prov", l.prov,
                "distance", String.format(Locale.US, "%.2f", distance(l, lat, lon)), "offers", String.valueOf(visible.size()),
                "newestoffer", newestOffer(l), "hits", b.hits, "lastchance", lastchance, "hasnewdeal", hasnew,
                "rating", formatRating(b), "redeemedsCnt", String.valueOf(ratingCount(b)),
                "icouponid", visible.isEmpty() ? "" : visible.get(0).id, "couponname", visible.isEmpty() ? "" : visible.get(0).title,
                "totallocations", String.valueOf(b.locations.size()),
                "latitude", l.latitude, "longitude", l.longitude, "Latitude", l.latitude, "Longitude", l.longitude);
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : keys) {
            row.put(k, all.get(k));
        }
        return row;
    }

    /** Active deals of a location that this device has not stolen. */
    private List<Seed.Deal> visibleDeals(Seed.Location l, String device) {
        List<Seed.Deal> list = new ArrayList<>();
        for (Seed.Deal d : l.deals) {
            if ("1".equals(d.active) && !holdings.containsKey(device + "|" + d.id)) {
                list.add(d);
            }
        }
        return list;
    }

    private static String newestOffer(Seed.Location l) {
        String newest = "";
        for (Seed.Deal d : l.deals) {
            newest = d.startdate.compareTo(newest) > 0 ? d.startdate : newest;
        }
        return newest;
    }

    private Map<String, Integer> ratingsOf(Seed.Business b) {
        return ratings.computeIfAbsent(b.busid, k -> new HashMap<>());
    }

    private int ratingCount(Seed.Business b) {
        return b.ratingCount + ratingsOf(b).size();
    }

    private double average(Seed.Business b) {
        int sum = b.ratingSum;
        for (int stars : ratingsOf(b).values()) {
            sum += stars;
        }
        int count = ratingCount(b);
        return count == 0 ? 0 : (double) sum / count;
    }

    private String formatRating(Seed.Business b) {
        return ratingCount(b) == 0 ? "0" : String.format(Locale.US, "%.1f", average(b));
    }

    /** Haversine distance in km. */
    static double distance(Seed.Location l, double lat, double lon) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(l.latitude));
        double dLat = la2 - la1, dLon = Math.toRadians(Double.parseDouble(l.longitude) - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private String newCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            boolean used = false;
            for (Holding h : holdings.values()) {
                used |= h.code.equals(sb.toString());
            }
            if (!used) {
                return sb.toString();
            }
        }
    }

    private static String now(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String image(String host, String name) {
        return "http://" + host + "/img/" + name + ".png";
    }

    private Seed.Location location(String locid) {
        Seed.Location l = locations.get(locid);
        if (l == null) {
            throw new Refusal(404, "no location " + locid);
        }
        return l;
    }

    private Seed.Deal deal(String id) {
        Seed.Deal d = deals.get(id);
        if (d == null) {
            throw new Refusal(404, "no deal " + id);
        }
        return d;
    }

    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) {
            throw new Refusal(400, "missing parameter " + name);
        }
        return v;
    }

    private static String opt(Map<String, String> p, String name) {
        return p.containsKey(name) ? p.get(name) : "";
    }

    private static double num(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(req(p, name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "parameter " + name + " is not a number");
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
