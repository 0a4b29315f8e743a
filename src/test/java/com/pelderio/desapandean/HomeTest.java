package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends BackendTest {

    private FragmentActivity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        FragmentActivity home = open(launch);
        TextView penduduk = home.findViewById(R.id.txtJumlahPenduduk);
        waitUntil(() -> penduduk.getText().length() > 0);
        return home;
    }

    @Test
    public void guestSeesVillageFiguresAndLogin() throws Exception {
        FragmentActivity home = launch();
        assertEquals("6", ((TextView) home.findViewById(R.id.txtJumlahPenduduk)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.txtJumL)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.txtJumP)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.txtJumKK)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtLogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btApprove).getVisibility());
    }
}
