/*
 * Read-only holder for one letter record with fifteen string fields. The constructor stores each
 * argument by position, and the getters return them unchanged with no setters, checks or
 * conversions. Null or empty values pass through as given.
 */
package com.pelderio.desapandean;

public class MsuratKetKades {
    /**
     * Field order does not match constructor order. For example, table_name and nosurat are the
     * eighth and ninth constructor arguments, and nohp and nama are the last two.
     */
    private String id, table_name, tgl, status_surat, jenis, acc_petugas, ktp, nosurat, acc_kades, acc_link, nama_kades ,nama_petugas,alasan_ditolak_petugas, nohp, nama;

    /**
     * Argument order differs from field order: acc_petugas comes before acc_kades. Callers must
     * follow this positional order.
     */
    public MsuratKetKades(String id, String tgl, String status_surat , String jenis, String acc_petugas, String acc_kades, String acc_link, String table_name, String nosurat, String alasan_ditolak_petugas, String ktp, String nama_kades, String nama_petugas, String nohp, String nama) {
        this.id = id;
        this.tgl = tgl;
        this.status_surat = status_surat;
        this.jenis = jenis;
        this.acc_kades = acc_kades;
        this.acc_petugas = acc_petugas;
        this.acc_link = acc_link;
        this.table_name = table_name;
        this.nosurat = nosurat;
        this.alasan_ditolak_petugas = alasan_ditolak_petugas;
        this.ktp = ktp;
        this.nama_kades = nama_kades;
        this.nama_petugas = nama_petugas;
        this.nohp = nohp;
        this.nama = nama;
    }

    public String getNama() {
        return nama;
    }

    public String getNohp() {
        return nohp;
    }

    public String getNama_kades() {
        return nama_kades;
    }

    public String getNama_petugas() {
        return nama_petugas;
    }

    public String getAlasan_ditolak_petugas() {
        return alasan_ditolak_petugas;
    }

    /**
     * getStatus_surat and getStatusSurat both return status_surat, so either name reads the same
     * value.
     */
    public String getStatus_surat() {
        return status_surat;
    }

    public String getKtp() {
        return ktp;
    }




    public String getNosurat() {
        return nosurat;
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

    public String getTable_name() {
        return table_name;
    }
}
