/*
 * Holds one template's id and nama_surat exactly as given, exposed through getters with no
 * setters.
 */
package com.pelderio.desapandean;

public class Mtemplate {
    private String id, nama_surat;

    public Mtemplate(String id, String nama_surat) {
        this.id = id;
        this.nama_surat = nama_surat;
    }

    public String getId() {
        return id;
    }

    public String getNama_surat() {
        return nama_surat;
    }
}
