/*
 * Runs one of two navigation_hub actions for a game id. Code 0 stores the id first in the
 * recent-games list in preferences. Both codes then send its touch data.
 */
package app.mapping2;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HubSaveRunnable implements Runnable {
	public final int action;
	public final navigation_hub hub;
	public final String gameId;
	
	public HubSaveRunnable(navigation_hub hub, String gameId, int action) {
		this.action = action;
		this.hub = hub;
		this.gameId = gameId;
	}
	
	@Override
	public final void run() {
		switch (this.action) {
			case 0:
				navigation_hub hub = this.hub;
				String str = this.gameId;

				Intrinsics.checkNotNullParameter(hub, "this$0");
				Intrinsics.checkNotNullParameter(str, "$id");
				SharedPreferences sharedPreferences = hub.preferences;
				if (sharedPreferences != null) {
					SharedPreferences.Editor edit = sharedPreferences.edit();
					StringBuilder sb = new StringBuilder();
					String replace = str;
					sb.append(replace);
					// The set drops duplicates and empty ids are skipped, so with id b and
					// latestGameIds [a, b, "", c] the stored value is b,a,c.
					Set<String> listed = new HashSet<>();
					listed.add(replace);
					// Put this id first, followed by the other recent ids not yet listed
					for (String str2 : hub.latestGameIds) {
						if (!str2.isEmpty() && listed.add(str2)) {
							sb.append(",");
							sb.append(str2);
						}
					}
					// Trailing commas are stripped before the list is stored; apply writes in the
					// background, and sendTouchData runs right after.
					edit.putString("latest_games_id", StringsKt.trimEnd(sb, new char[]{','}).toString());
					edit.apply();
					hub.sendTouchData(replace);
					return;
				}
				// A null preferences field throws, and nothing is saved or sent.
				Intrinsics.throwUninitializedPropertyAccessException("preferences");
				throw null;
			default:
				navigation_hub hub2 = this.hub;
				String str3 = this.gameId;

				Intrinsics.checkNotNullParameter(hub2, "this$0");
				Intrinsics.checkNotNullParameter(str3, "$mappingId");
				hub2.sendTouchData(str3);
				return;
		}
	}
}
