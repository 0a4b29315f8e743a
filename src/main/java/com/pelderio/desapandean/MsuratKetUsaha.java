/*
 * Read-only holder for one letter record with twelve string fields. They are filled by position in
 * the constructor and read back through getters with no checks, so null or empty values pass
 * through as given.
 */
package com.pelderio.desapandean;

public class MsuratKetUsaha {
    /**
     * Unlike MsuratKetKades it has no table_name, nosurat, nohp or nama, and keeps a phone number
     * as nohp_petugas. alasan_ditolak_petugas is the eighth constructor argument and ktp the
     * ninth.
     */
    private String id, tgl, status_surat, jenis, acc_petugas, ktp, acc_kades, acc_link, nama_kades, nama_petugas, nohp_petugas, alasan_ditolak_petugas;

    /**
     * Argument order differs from field order: acc_petugas precedes acc_kades. Callers rely on
     * this positional order.
     */
    public MsuratKetUsaha(String id, String tgl, String status_surat , String jenis, String acc_petugas, String acc_kades, String acc_link, String alasan_ditolak_petugas, String ktp, String nama_kades, String nama_petugas, String nohp_petugas) {
        this.id = id;
        this.tgl = tgl;
        this.status_surat = status_surat;
        this.jenis = jenis;
        this.acc_kades = acc_kades;
        this.acc_petugas = acc_petugas;
        this.acc_link = acc_link;
        this.alasan_ditolak_petugas = alasan_ditolak_petugas;
        this.ktp = ktp;
        this.nama_kades = nama_kades;
        this.nama_petugas = nama_petugas;
        this.nohp_petugas = nohp_petugas;
    }

    public String getNama_kades() {
        return nama_kades;
    }

    public String getNohp_petugas() {
        return nohp_petugas;
    }

    public String getNama_petugas() {
        return nama_petugas;
    }

    public String getAlasan_ditolak_petugas() {
        return alasan_ditolak_petugas;
    }

    public String getKtp() {
        return ktp;
    }


    /**
     * getStatus_surat and getStatusSurat return the same status_surat field.
     */
    public String getStatus_surat() {
        return status_surat;
    }

    public String getAcc_kades() {
        return acc_kades;
    }

    public String getAcc_petugas() {
        return acc_petugas;
    }

    public String getAcc_link() {
        return acc_link;
    }

    public String getId() {
        return id;
    }
    public String getTgl() {
        return tgl;
    }

    public String getStatusSurat() {
        return status_surat;
    }
    public String getJenis() {
        return jenis;
    }
}
