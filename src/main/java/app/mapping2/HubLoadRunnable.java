/*
 * Runs one of two navigation_hub actions for a mapping id: code 0 opens the delete-mapping dialog,
 * and any other code sends the touch data again.
 */
package app.mapping2;

import android.graphics.drawable.Drawable;

import com.tellaren.shaksapp.ui.hub.navigation_hub;

import app.mapping.MappingDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class HubLoadRunnable implements Runnable {
	public final int action;
	public final navigation_hub hub;
	public final String gameId;
	
	public HubLoadRunnable(navigation_hub hub, String gameId, int action) {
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
				MappingDatabase mappingDatabase = MappingDatabase.INSTANCE;
				// Fields 1 and 2 of the mapping are passed as text and field 3 as an image file
				// path; Drawable.createFromPath returns null for a missing or unreadable file.
				hub.showDeleteMappingDialog(str, MappingDatabase.getMappingField(str, 1), MappingDatabase.getMappingField(str, 2), Drawable.createFromPath(MappingDatabase.getMappingField(str, 3)));
				return;
			default:
				navigation_hub hub2 = this.hub;
				String str2 = this.gameId;

				Intrinsics.checkNotNullParameter(hub2, "this$0");
				Intrinsics.checkNotNullParameter(str2, "$mappingId");
				hub2.sendTouchData(str2);
				return;
		}
	}
}
