/*
 * Checks three hub pieces. AppIconAdapter shows tiles for recent mapping ids, GamepadListAdapter
 * rows say which data slots a game has filled, and DelayedRefreshTask tells a paired pad to drop
 * this host. The adapters are driven by hand through onCreateViewHolder and onBindViewHolder with
 * a bare FrameLayout parent. The re-pair test connects a gamepad through the hookup helpers and
 * uses await to poll for connection and removal, since there is no callback to wait on.
 */
package app.mapping2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.mapping.MappingDatabase;
import com.opencsv.CSVWriter;
import com.tellaren.shaksapp.R;
import gamepad.standin.GamepadStandIn;
import gamepad.standin.ShadowGamepadUsbConnection;
import gamepad.standin.StandInHookup;
import gamepad2.Gamepad;
import gamepad2.GamepadAdminList;

import java.io.FileWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Hub helpers already in the build: the recent-games tiles and the re-pair task. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGamepadUsbConnection.class)
public class HubHelpersTest {

    /**
     * Polls up to 250 times at 20 ms, about five seconds, then asserts once more so the result
     * rests on the final state.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A recent id shows its game's tile tagged with the id; a blank slot hides its tile. */
    @Test
    public void recentTilesShowKnownGamesAndHideBlanks() throws Exception {
        // The tile reads its game from MappingDatabase, so one row is written and loaded first.
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/hub_game_data.csv";
        try (CSVWriter w = new CSVWriter(new FileWriter(path))) {
            w.writeNext(new String[]{"m1", "Game One", "pkg.one", "/none.png", "a5", "Game One : A"});
        }
        MappingDatabase.INSTANCE.setFileAndLoad(path);
        View.OnClickListener click = v -> { };
        // The second recent entry is blank.
        AppIconAdapter adapter = new AppIconAdapter(2, Arrays.asList("m1", ""), click);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        RecyclerView.ViewHolder blank = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(blank, 1);

        // The tile's card carries the id as its tag, and the icon's content description is the
        // game name.
        assertEquals("m1", first.itemView.findViewById(R.id.game_card).getTag());
        assertEquals("Game One", first.itemView.findViewById(R.id.game_icon).getContentDescription());
        assertEquals(View.GONE, blank.itemView.getVisibility());
    }

    /** A game row lists its filled data slots (A, then B/X/Y), or "No data" for a blank mapping. */
    @Test
    public void gameRowsNameTheirFilledSlots() {
        // Both values are a5 plus 96 characters; full is non-zero and empty is all zeros.
        String full = "a5" + "12".repeat(48);
        String empty = "a5" + "0".repeat(96);
        // In Game One, A and B are full, X is all zeros and Y is an empty string, so only A and B
        // are named. Game Two's single slot is all zeros, so it reads No data.
        GameRows rows = new GameRows(new GamepadListAdapter(Arrays.asList(
                new String[]{"m1", "Game One", "pkg.one", "/none.png", full, "A", full, "B", empty, "X", "", "Y"},
                new String[]{"m2", "Game Two", "pkg.two", "/none.png", empty, "A"}), v -> { }, v -> true));

        assertEquals("Data: A, B", rows.status(0));
        assertEquals("No data", rows.status(1));
        // holder is the one left by the last status call, for position 1.
        assertEquals("m2", rows.holder.itemView.getTag());
    }

    /**
     * Binds one row into a fresh holder on each call and keeps that holder for tag checks.
     */
    private static final class GameRows {
        final GamepadListAdapter adapter;
        RecyclerView.ViewHolder holder;

        GameRows(GamepadListAdapter adapter) {
            this.adapter = adapter;
        }

        String status(int position) {
            holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, position);
            return ((android.widget.TextView) holder.itemView.findViewById(R.id.text_gamepad_status)).getText().toString();
        }
    }

    /** Re-pair: the pad is told to drop this host and leaves the registry. */
    @Test
    public void rePairRemovesTheHostFromThePad() throws Exception {
        // Pairs the pad at the given address, makes it the default, connects and attaches it, then
        // waits for status 1 before the re-pair runs.
        StandInHookup.initAdminList();
        GamepadStandIn pad = new GamepadStandIn();
        StandInHookup.pairBluetooth(pad, "00:1B:29:00:00:01", true);
        Gamepad g = GamepadAdminList.INSTANCE.refreshAndGetGamepads()[0];
        GamepadAdminList.INSTANCE.setDefaultAddress(g.description);
        g.connect();
        StandInHookup.attachBluetooth(g, pad);
        await(() -> g.status == 1);

        // Invokes the task directly; the pad's hostRemoved flag and the registry are then polled.
        DelayedRefreshTask.INSTANCE.invoke();

        await(() -> pad.hostRemoved);
        // After removal, the address is gone from the registry.
        assertFalse(GamepadAdminList.INSTANCE.getGamepads().containsKey("00:1B:29:00:00:01"));
    }
}
