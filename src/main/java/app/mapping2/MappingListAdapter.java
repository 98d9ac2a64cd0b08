/*
 * Binds mapping entries to RecyclerView rows. mappingKeys fixes the order and the count, and each
 * key is looked up in mappingList. The map's appName, packageName, models, timestamp and
 * commentary fill one row. Every row shares one click listener and carries its key as the view
 * tag.
 */
package app.mapping2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;

import com.tellaren.shaksapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class MappingListAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final String[] mappingKeys;
    public final HashMap<String, Map<String, Object>> mappingList;
    public final View.OnClickListener clickListener;

    public MappingListAdapter(String[] mappingKeys, HashMap<String, Map<String, Object>> mappingList, View.OnClickListener onClickListener) {
        super();
        this.mappingKeys = mappingKeys;
        this.mappingList = mappingList;
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        // The count comes from the key array, so a key that is absent from the map still gets a
        // row, bound as hidden.
        return this.mappingKeys.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.i("AdapterMappingList", "onCreateViewHolder: " + this.mappingKeys.length);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_game_mini_status, viewGroup, false);
        return new MappingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MappingViewHolder viewHolder = (MappingViewHolder) holder;
        View.OnClickListener onClickListener = this.clickListener;
        // Recycled holders keep the previous row's settings, so the line limit and ellipsis are
        // reset before each bind.
        viewHolder.getStatusText().setMaxLines(1);
        viewHolder.getStatusText().setEllipsize(TextUtils.TruncateAt.END);
        String key = this.mappingKeys[position];
        Map<String, Object> map = this.mappingList.get(key);
        // A null map, which comes from a missing key, hides the row and sets a close icon and
        // not-found text.
        if (map != null) {
            Object appName = map.get("appName");
            Object packageName = map.get("packageName");
            Log.i("AdapterMappingList", "bind: " + position + " - " + key);
            viewHolder.getView().setVisibility(View.VISIBLE);
            viewHolder.getStatusText().setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            Object timestampValue = map.get("timestamp");
            // A missing timestamp becomes zero seconds, which fails the check below, so no date is
            // shown.
            Timestamp timestamp = (Timestamp) (timestampValue == null ? new Timestamp(0L, 0) : timestampValue);
            viewHolder.getNameText().setText(String.valueOf(appName));
            // The models value is appended in its string form, followed by the date and any
            // commentary.
            builder.append(map.get("models"));
            // seconds are scaled by 1000 into Date milliseconds, e.g. 1700000000 becomes 1700000000000.
            // The product is a long, so it does not overflow.
            if (timestamp.getSeconds() > 0L) {
                builder.append(" - ");
                // SimpleDateFormat built from a pattern alone uses the device's default time zone
                // and locale.
                builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp.getSeconds() * 1000)));
            }
            // Non-blank commentary goes on a second line with its own line breaks removed, and the
            // text may then use up to 10 lines. Otherwise the text stays on one ellipsized line.
            if (map.containsKey("commentary") && !kotlin.text.StringsKt.isBlank(String.valueOf(map.get("commentary")))) {
                viewHolder.getStatusText().setMaxLines(10);
                builder.append("\n");
                builder.append(String.valueOf(map.get("commentary")).replace("\n", ""));
            } else {
                viewHolder.getStatusText().setMaxLines(1);
                viewHolder.getStatusText().setEllipsize(TextUtils.TruncateAt.END);
            }
            viewHolder.getStatusText().setText(builder.toString());
            // App icons are cached as <packageName>.png in the cache directory
            File file = new File(viewHolder.getImageIcon().getContext().getCacheDir(), packageName + ".png");
            // If no cached icon exists, the row falls back to the app logo drawable.
            if (file.exists()) {
                viewHolder.getImageIcon().setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                viewHolder.getImageIcon().setImageResource(R.drawable.ic_shaks_gamepad_logo);
            }
        } else {
            viewHolder.getView().setVisibility(View.GONE);
            viewHolder.getNameText().setText(R.string.text_not_found);
            viewHolder.getStatusText().setVisibility(View.GONE);
            ImageView imageIcon = viewHolder.getImageIcon();
            Context context = viewHolder.getView().getContext();
            imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_close_24));
        }
        // Tagging the view with the key lets the shared listener tell which row was tapped through
        // getTag.
        viewHolder.getView().setTag(key);
        viewHolder.getView().setOnClickListener(onClickListener);
    }

    /**
     * Looks up the icon, name and status views once per inflated row, so each bind reuses them.
     */
    public final class MappingViewHolder
    extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView imageIcon;
        public final TextView nameText;
        public final TextView statusText;

        public MappingViewHolder(View view) {
            super(view);
            this.view = view;
            this.imageIcon = (ImageView) view.findViewById(R.id.image_gamepad);
            this.nameText = (TextView) view.findViewById(R.id.text_gamepad_name);
            this.statusText = (TextView) view.findViewById(R.id.text_gamepad_status);
        }

        public final ImageView getImageIcon() {
            return this.imageIcon;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final TextView getStatusText() {
            return this.statusText;
        }

        public final View getView() {
            return this.view;
        }
    }
}
