package com.pelderio.desapandean;

public class Koneksi {
    /**
     * Base address; the photo URL is built from this plus "uploads/" plus the stored file name.
     * The system property desapandean.kon points it elsewhere (a local stand-in backend).
     */
    String kon = System.getProperty("desapandean.kon", "https://api.village-portal.example/");
    String kon1 = "http://192.168.1.2/test/";
}
