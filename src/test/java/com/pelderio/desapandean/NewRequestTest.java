/*
 * Walks a resident through filing a letter request. The path runs from the request list to the
 * template list, then through the generated form: validation, NIK picker autofill, the date
 * picker, Rupiah formatting and the photo pick. It ends by reading the saved request back from the
 * backend over plain HTTP. Helpers open a form for a template and wait for its field count, fetch
 * a field's EditText by hint, and choose a person through the picker's search dialog. A separate
 * test checks toTitleCase directly.
 */
package com.pelderio.desapandean;

import static com.pelderio.desapandean.RequestsTest.field;
import static com.pelderio.desapandean.RequestsTest.row;
import static com.pelderio.desapandean.RequestsTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class NewRequestTest extends BackendTest {

    /**
     * fields is the number of views the form builds for that template. Waiting for that count
     * makes sure the template's fields have arrived before the test touches them.
     */
    static MainAddPengajuanActivity form(String templateId, int fields) throws Exception {
        Intent intent = new Intent(context(), MainAddPengajuanActivity.class).putExtra("id", templateId).putExtra("pilih_tombol", "0");
        MainAddPengajuanActivity form = open(intent);
        waitUntil(() -> ((ViewGroup) form.findViewById(R.id.layoutContainer)).getChildCount() == fields);
        return form;
    }

    /**
     * Finds the field by its hint through RequestsTest.field and returns its inner EditText.
     */
    static EditText input(Activity activity, String hint) {
        return field(activity, hint).getEditText();
    }

    /** Opens the NIK picker at that position of the form and chooses the one member the query finds. */
    static void pick(MainAddPengajuanActivity form, int position, String query) throws InterruptedException {
        ((ViewGroup) form.findViewById(R.id.layoutContainer)).getChildAt(position).performClick();
        // The picker opens as the newest dialog, and setting the query filters its list of people.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView people = dialog.findViewById(R.id.recyclerView);
        ((SearchView) dialog.findViewById(R.id.searchView)).setQuery(query, false);
        // Waits for exactly one match and for its row to exist, since filtering and binding may
        // land on later looper turns.
        waitUntil(() -> people.getAdapter().getItemCount() == 1 && people.findViewHolderForAdapterPosition(0) != null);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a person must close the picker.
        assertFalse(dialog.isShowing());
    }

    /**
     * Fetches a backend URL directly and returns the body as UTF-8 text, bypassing the app.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void residentFilesALetterRequest() throws Exception {
        saveBudi();
        MainActivity main = open(new Intent(context(), MainActivity.class).putExtra("pilih_tombol", "0"));
        // Budi's two existing requests must be listed before the new-request button is used.
        waitForList(main, 2);
        main.findViewById(R.id.ln_pengajuan).performClick();
        TemplatePengajuanActivity types = next(main);
        waitForList(types, 3);
        row(types, 0).performClick();
        MainAddPengajuanActivity form = next(types);
        ViewGroup fields = form.findViewById(R.id.layoutContainer);
        // Thirteen children: the NIK picker followed by twelve numbered fields.
        waitUntil(() -> fields.getChildCount() == 13);

        // fields in the order of their numbers, the picker first, hints without the numbers
        assertEquals(R.id.spiner, fields.getChildAt(0).getId());
        assertEquals(field(form, "nama penduduk"), fields.getChildAt(1));
        assertEquals(field(form, "kepala desa"), fields.getChildAt(12));

        // Saving the empty form must be refused, with a toast and an error on a required field.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Harap lengkapi semua data dengan benar", ShadowToast.getTextOfLatestToast());
        assertEquals("nama usaha harus diisi", String.valueOf(field(form, "nama usaha").getError()));

        // Picking Siti puts her NIK into the picker, fills her name and job, and locks the name
        // field.
        pick(form, 0, "siti");
        assertEquals("3509014506850002", ((AutoCompleteTextView) fields.getChildAt(0)).getText().toString());
        assertEquals("Siti Aminah", input(form, "nama penduduk").getText().toString());
        assertFalse(input(form, "nama penduduk").isEnabled());
        assertEquals("Ibu Rumah Tangga", input(form, "pekerjaan penduduk").getText().toString());

        input(form, "tanggal mulai usaha").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 is January, and 5 January 2026 shows as "Senin, 05 Januari
        // 2026".
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Senin, 05 Januari 2026", input(form, "tanggal mulai usaha").getText().toString());

        // The Rupiah watcher regroups 1500000 into 1.500.000, and that grouped text is what gets
        // saved.
        input(form, "penghasilan").setText("1500000");
        assertEquals("1.500.000", input(form, "penghasilan").getText().toString());
        input(form, "nama usaha").setText("Toko Kue");
        input(form, "keperluan").setText("Pinjaman modal");

        // A 40x40 PNG is registered under a content URI so the gallery result can be read back as
        // if picked on a device.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The form must start an ACTION_PICK for a result; replying with RESULT_OK and the URI
        // hands it the image.
        form.choosePhotoFromGallary();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

        form.findViewById(R.id.btnSave).performClick();
        // A dialog with a close button marks that the save round trip has finished.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        // The new request is expected under id 6 of the seed data, stored as pending with its
        // uploaded photo.
        JSONObject saved = new JSONObject(get(backend.baseUrl() + "get_detail_pengajuan.php?id=6"));
        assertEquals("pending", saved.getString("status"));
        assertEquals("uploads/ktp_6.jpg", saved.getString("ktp"));
        JSONObject input = new JSONObject(saved.getString("input_data"));
        // Saved input keys join the field name and its number, for example nik_penduduk_1 and
        // penghasilan_10. desa_asal_12 holds Pandean without the test typing it.
        assertEquals("3509014506850002", input.getString("nik_penduduk_1"));
        assertEquals("1.500.000", input.getString("penghasilan_10"));
        assertEquals("Pandean", input.getString("desa_asal_12"));
        get(backend.baseUrl() + saved.getString("ktp"));

        // Closing the dialog returns to MainActivity, which now lists three requests.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        MainActivity after = next(form);
        waitForList(after, 3);
    }

    @Test
    public void autofillFillsTheFieldsOfThePickersPrefix() throws Exception {
        saveBudi();
        // Template 2 builds 14 views, and the picker at position 7 belongs to the parent's fields.
        MainAddPengajuanActivity form = form("2", 14);
        pick(form, 7, "andi");
        assertEquals("Andi Pratama", input(form, "nama orang tua").getText().toString());
        assertEquals("Pelajar", input(form, "pekerjaan orang tua").getText().toString());
        // Only the fields sharing that picker's prefix are filled, so the resident's own name
        // stays empty.
        assertEquals("", input(form, "nama penduduk").getText().toString());
    }

    @Test
    public void toTitleCaseCapitalisesEachWord() {
        // Every word keeps its first letter upper case and the rest lower case, including words
        // after a comma. An empty string stays empty, and null gives null.
        assertEquals("Kepala Desa", MainAddPengajuanActivity.toTitleCase("KEPALA DESA"));
        assertEquals("Jember, 12-03-1980", MainAddPengajuanActivity.toTitleCase("JEMBER, 12-03-1980"));
        assertEquals("", MainAddPengajuanActivity.toTitleCase(""));
        assertNull(MainAddPengajuanActivity.toTitleCase(null));
    }
}
