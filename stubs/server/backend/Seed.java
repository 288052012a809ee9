// Stands in for the app's backend, which can't be had here: the shape of its seed data, data.json.
package backend;

import java.util.List;

/** data.json as Gson reads it. Field names are the JSON keys. */
final class Seed {
    String adsStartPlace;
    List<Category> categories;
    List<Business> businesses;
    List<Ad> ads;

    static final class Category {
        String id, name;
    }

    static final class Business {
        String busid, category, busname, logo, sdesc, surl, facebook, twitter, instagram, menu, email, phone, video;
        String applyNow, Applynow_description, hits;
        List<String> images;
        int ratingSum, ratingCount;
        List<Location> locations;
    }

    static final class Location {
        String locid, address, city, prov, latitude, longitude;
        List<Deal> deals;
        transient Business business;
    }

    static final class Deal {
        /** remaining is a count or "UNLIMITED". */
        String id, title, offer, redeem, restrict, startdate, active, lastchance, hasnewdeal, logo, remaining;
        transient Location location;
    }

    static final class Ad {
        /** type is "Native" or "Interstitial"; image is a name served under /img/. */
        String AdID, type, Title, URL, ExpirationDate, image;
    }
}
