/*
 * Forwards a click to a static handler on ChannelLauncherView for type 0, or on LoungeHeaderView
 * for any other type, passing the stored Context and the clicked view.
 */
package app.channel;

import android.content.Context;
import android.view.View;

import com.dordavel.channel.plugin.android.ChannelLauncherView;
import com.dordavel.channel.plugin.android.activity.lounge.view.LoungeHeaderView;

public final class ViewClickListener implements View.OnClickListener {

  public final int type;
  public final Context context;

  public ViewClickListener(Context context, int type) {
    this.type = type;
    this.context = context;
  }

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0:
        ChannelLauncherView.c(context, view);
        break;
      default:
        LoungeHeaderView.c(context, view);
        break;
    }
  }
}
