/*
 * Robolectric tests of the news screen against the backend stub. The first test pages the list: it
 * shows a featured row then ordinary rows, lets the pictures load, fails the next page while the
 * stub is stopped, restarts the stub on the same port so the app's base URL still works, and
 * checks that a short second page ends paging. It then opens the first item's detail screen. The
 * other two tests leave the screen before a slow 500 reply arrives, and open it with the backend
 * down.
 */
package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import backendstub.BackendStub;

public class NewsTest extends BackendTest {

    @Test
    public void beritaPagesNewsNewestFirstAndOpensDetail() throws Exception {
        FragmentActivity home = launch();
        home.findViewById(R.id.btBerita).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The first page holds exactly 10 items. Position 0 must also be bound, because the next
        // lines read its views.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10
                && list.findViewHolderForAdapterPosition(0) != null);
        // View type 0 is the featured layout used only for the first row, and type 1 is every
        // later row.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sosialisasi pajak bumi dan bangunan", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals("12 Desember 2026", ((TextView) first.findViewById(R.id.news_date)).getText().toString());
        ImageView featured = first.findViewById(R.id.news_image);
        ImageView listed = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_image);
        // Pictures arrive asynchronously, so the test polls instead of asserting straight away.
        waitUntil(() -> isPicture(featured) && isPicture(listed));

        // page 2 fails while the backend is down and is asked again at the next end; its 2 items end the paging
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        // Reaching the last of the 10 rows asks for page 2, which fails and raises the toast while
        // the stub is down.
        list.scrollToPosition(9);
        waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast so the check at the end sees only toasts raised after this point.
        ShadowToast.reset();
        backend = new BackendStub(port);
        // The end of the list has to be left and reached again before the failed page is requested
        // once more.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // With the stub stopped again, any request for a third page would fail and toast "Tidak
        // ada data". The assertion below shows no such request is made after the 2-item page.
        backend.stop();
        list.scrollToPosition(11);
        waitUntil(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertNotEquals("Tidak ada data", ShadowToast.getTextOfLatestToast());

        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btPindah).performClick();
        DetailBeritaActivity detail = next(home);
        assertEquals("Sosialisasi pajak bumi dan bangunan", text(detail, R.id.news_title));
        assertEquals("12 Desember 2026", text(detail, R.id.news_date));
        assertTrue(isPicture(detail.findViewById(R.id.news_image)));
        WebView body = detail.findViewById(R.id.news_webview);
        // The shadow records the last loadDataWithBaseURL call; the item's HTML body must appear
        // inside it.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data
                .contains("<body><p>Sosialisasi pajak bumi dan bangunan di Desa Pandean.</p></body>"));
        detail.findViewById(R.id.btBack).performClick();
        assertTrue(detail.isFinishing());
    }

    /** The seed's news pictures are 16 x 9 px; the placeholder is only the view's background. */
    static boolean isPicture(ImageView view) {
        // The instanceof test comes before the cast, so a missing or non-bitmap drawable gives
        // false rather than throwing.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 16;
    }

    @Test
    public void leavingBeritaBeforeAFailedReplyKeepsTheAppRunning() throws Exception {
        FragmentActivity home = launch();
        // Stands in for the backend with a handler that waits 300 ms and then answers 500 with no
        // body; -1 means no response body.
        HttpServer slow = serveInstead(exchange -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        try {
            home.findViewById(R.id.btBerita).performClick();
            idle();
            // Leaves the news screen before the delayed failure can arrive.
            home.findViewById(R.id.btHome).performClick();
            idle();
            // 800 ms is longer than the handler's 300 ms delay, so the failed reply lands after
            // navigation, and idle() then runs its callbacks.
            Thread.sleep(800);
            idle();
            assertFalse(home.isFinishing());
        } finally {
            // Stopped in finally so the substitute server is shut down even when an assertion
            // fails.
            slow.stop(0);
        }
    }

    @Test
    public void backendDownShowsNoData() throws Exception {
        FragmentActivity home = launch();
        // Stopping the stub first makes the very first page fetch fail.
        backend.stop();
        home.findViewById(R.id.btBerita).performClick();
        waitUntil(() -> "Tidak ada data".equals(ShadowToast.getTextOfLatestToast()));
    }
}
