/*
 * Formats millisecond durations as minutes and seconds, builds fixed lists of artist models, and
 * redirects service URLs based on a JVM system property. Both artist getters clear and refill one
 * static list, then return that same object. As a result, a list obtained from one call changes
 * whenever either getter runs again. The artist data is written into the code, and nothing is
 * fetched.
 */
package com.pelnotra.musicana.utils;

import com.pelnotra.musicana.models.ArtistsModel;

import java.util.ArrayList;

public class Utility {

    /**
     * Shared by getArtists and getFirstSixArtists. A reference kept from getArtists drops from 30
     * entries to 6 once getFirstSixArtists runs, because both methods mutate and return this
     * object.
     */
    private static ArrayList<ArtistsModel> ArtistsList = new ArrayList<>();

    public static String convertDuration(long duration) {
        // Integer division truncates. For example, 185999 ms gives min 3 and sec 5, so the result
        // is "3:05". Minutes never roll over into hours, so 3725000 ms gives "62:05".
        long min = duration / 1000 / 60;
        long sec = duration / 1000 % 60;
        return String.format("%d:%02d", min, sec);
    }

    public static ArrayList<ArtistsModel> getArtists() {
        // Without this clear, each call would append to the earlier contents, and a second call
        // would return 60 entries.
        ArtistsList.clear();
        // Thirty entries, all with the id "123", so they differ by name and image URL, not by id.
        ArtistsList.add(new ArtistsModel("123","Ed Sheeran","https://lastfm-img2.akamaized.net/i/u/300x300/8b7b5dfd1ab9a226b99a3bdf8c4a8aa0.png"));
        ArtistsList.add(new ArtistsModel("123","Ariana Grande","https://lastfm-img2.akamaized.net/i/u/300x300/ed454ab2d36847308829b9f808934328.png"));
        ArtistsList.add(new ArtistsModel("123","Bruno Mars","https://lastfm-img2.akamaized.net/i/u/300x300/0613244127af0a22c9708c3c47e0d07f.png"));
        ArtistsList.add(new ArtistsModel("123","Maroon 5","https://lastfm-img2.akamaized.net/i/u/300x300/b52cbd4385188218d2e810bb2f472a39.png"));
        ArtistsList.add(new ArtistsModel("123","Twenty One Pilots","https://lastfm-img2.akamaized.net/i/u/300x300/869a7ebc336fd39b2cad95db9f8748c1.png"));
        ArtistsList.add(new ArtistsModel("123","Eminem","https://lastfm-img2.akamaized.net/i/u/300x300/bd5954353d11e3954d39aa238315a9b1.png"));
        ArtistsList.add(new ArtistsModel("123","Camila Cabello","https://lastfm-img2.akamaized.net/i/u/300x300/8b33b621c7e4f68f2771d5f9966aaf05.png"));
        ArtistsList.add(new ArtistsModel("123","Drake","https://lastfm-img2.akamaized.net/i/u/300x300/c128db7554505879c9dc4da25c1edb24.png"));
        ArtistsList.add(new ArtistsModel("123","Taylor Swift","https://lastfm-img2.akamaized.net/i/u/300x300/79922cd91fef43340156f8eec51a2615.png"));
        ArtistsList.add(new ArtistsModel("123","The Weeknd","https://lastfm-img2.akamaized.net/i/u/300x300/5e2ae8b921286cae40d5e68f3cdfcd57.png"));
        ArtistsList.add(new ArtistsModel("123","Selena Gomez","https://lastfm-img2.akamaized.net/i/u/300x300/080d71bfcacc6049e95916f9ba2bd8e1.png"));
        ArtistsList.add(new ArtistsModel("123","Imagine Dragons","https://lastfm-img2.akamaized.net/i/u/300x300/1eb801e05f94c5981da3b3f546cc9cd6.png"));
        ArtistsList.add(new ArtistsModel("123","The Chainsmokers","https://lastfm-img2.akamaized.net/i/u/300x300/2b2db61472e1c0e0e093f272a1fe7aff.png"));
        ArtistsList.add(new ArtistsModel("123","David Guetta","https://lastfm-img2.akamaized.net/i/u/300x300/53ceb25e60f5df4a95bf6805e8dec859.png"));
        ArtistsList.add(new ArtistsModel("123","Coldplay","https://lastfm-img2.akamaized.net/i/u/300x300/3aa0fd17bc58e2a125f8008520415053.png"));
        ArtistsList.add(new ArtistsModel("123","Linkin Park","https://lastfm-img2.akamaized.net/i/u/300x300/299d2d8dcfe43deaee108f1c4790e877.png"));
        ArtistsList.add(new ArtistsModel("123","Clean Bandit","https://lastfm-img2.akamaized.net/i/u/300x300/86a2148d3315e69820af83da7297d05f.png"));
        ArtistsList.add(new ArtistsModel("123","Chris Brown","https://lastfm-img2.akamaized.net/i/u/300x300/2fb9d179ddc64c2cbaaa177a04e516a6.png"));
        ArtistsList.add(new ArtistsModel("123","Katy Perry","https://y.gtimg.cn/music/photo_new/T001R300x300M000004PTEQR3C16SV.jpg"));
        ArtistsList.add(new ArtistsModel("123","Calvin Harris","https://lastfm-img2.akamaized.net/i/u/300x300/8bee6447be65b154bceb7ed26a35e177.png"));
        ArtistsList.add(new ArtistsModel("123","Dua Lipa","https://lastfm-img2.akamaized.net/i/u/300x300/ddf63724430bec8230927e052e25e839.png"));
        ArtistsList.add(new ArtistsModel("123","Martin Garrix","https://lastfm-img2.akamaized.net/i/u/300x300/377dc91ffe8573ba3be7ac1fc056533e.png"));
        ArtistsList.add(new ArtistsModel("123","6ix9ine","https://lastfm-img2.akamaized.net/i/u/300x300/eaf4c57ad2c0359cb1e60bdb899a687c.png"));
        ArtistsList.add(new ArtistsModel("123","Post Malone","https://lastfm-img2.akamaized.net/i/u/300x300/3f614bae6b45496c00b8c9c776106a7d.png"));
        ArtistsList.add(new ArtistsModel("123","Cardi B","https://y.gtimg.cn/music/photo_new/T001R300x300M000003KiJMA3QCdjW.jpg"));
        ArtistsList.add(new ArtistsModel("123","Halsey","https://y.gtimg.cn/music/photo_new/T001R300x300M000001cH2lT4Uh8QS.jpg?max_age=2592000"));
        ArtistsList.add(new ArtistsModel("123","Shawn Mendes","https://lastfm-img2.akamaized.net/i/u/300x300/a107ca58bf35ea4782138b06ebf75c63.png"));
        ArtistsList.add(new ArtistsModel("123","Charlie Puth","https://lastfm-img2.akamaized.net/i/u/300x300/0b1d0eaf6263b09f08e7c8224643841b.png"));
        ArtistsList.add(new ArtistsModel("123","Kendrick Lamar","https://lastfm-img2.akamaized.net/i/u/300x300/f909173b9120ae424d24b875e7563cf2.png"));
        ArtistsList.add(new ArtistsModel("123","Bebe Rexha","https://lastfm-img2.akamaized.net/i/u/300x300/0d44316aae16aa63b95c025a9de21432.png"));

        // Returns the shared field itself, not a copy. A caller's edits show through every
        // reference from either getter until the next call clears the list.
        return ArtistsList;
    }

    public static ArrayList<ArtistsModel> getFirstSixArtists() {
        // Rebuilds the same first six entries as getArtists, in the same order, after clearing. It
        // does not reuse an earlier getArtists result.
        ArtistsList.clear();
        ArtistsList.add(new ArtistsModel("123","Ed Sheeran","https://lastfm-img2.akamaized.net/i/u/300x300/8b7b5dfd1ab9a226b99a3bdf8c4a8aa0.png"));
        ArtistsList.add(new ArtistsModel("123","Ariana Grande","https://lastfm-img2.akamaized.net/i/u/300x300/ed454ab2d36847308829b9f808934328.png"));
        ArtistsList.add(new ArtistsModel("123","Bruno Mars","https://lastfm-img2.akamaized.net/i/u/300x300/0613244127af0a22c9708c3c47e0d07f.png"));
        ArtistsList.add(new ArtistsModel("123","Maroon 5","https://lastfm-img2.akamaized.net/i/u/300x300/b52cbd4385188218d2e810bb2f472a39.png"));
        ArtistsList.add(new ArtistsModel("123","Twenty One Pilots","https://lastfm-img2.akamaized.net/i/u/300x300/869a7ebc336fd39b2cad95db9f8748c1.png"));
        ArtistsList.add(new ArtistsModel("123","Eminem","https://lastfm-img2.akamaized.net/i/u/300x300/bd5954353d11e3954d39aa238315a9b1.png"));
        return ArtistsList;
    }

    /**
     * Points an online service's URL at the musicana.server stand-in when set; unset, the URL stays.
     * Spaces are sent as %20, as the device's HTTP stack does and the JVM's does not.
     */
    public static String online(String url) {
        // The property is read on every call, so a new value takes effect on the next call.
        String server = System.getProperty("musicana.server");
        return server == null ? url : server + "/" + url.replaceFirst("^https?://", "").replace(" ", "%20");
    }
}
