/*
 * Binds each key in keys to a card row built from the matching entry in mappingList, an untyped
 * map of fields such as writer, models, likes and timestamp. getItemCount follows keys, so a key
 * missing from mappingList still gets a row, which is hidden and marked not found. The title
 * depends on who wrote the entry and whether its model matches this device, and the status line
 * joins username, counts, date and commentary. The image comes from a cached PNG named after
 * packageName. Every row stores its key as the view tag and uses the same click listener.
 */
package app.mapping2

import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.firebase.Timestamp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import androidx.recyclerview.widget.RecyclerView
import com.tellaren.shaksapp.R
import util.ListUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.min

class GamepadListAdapter2(
    val keys: Array<String>,
    val mappingList: HashMap<String, Map<String, Any?>>,
    val suggestionKey: String,
    val highlightKey: String?,
    val onClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class GamepadViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val cardLayout: CardView = itemView.findViewById(R.id.layout_card)
        val gamepadImage: ImageView = itemView.findViewById(R.id.image_gamepad)
        val nameText: TextView = itemView.findViewById(R.id.text_gamepad_name)
        val statusText: TextView = itemView.findViewById(R.id.text_gamepad_status)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        completeHandleViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i("AdapterMappingList", "onCreateViewHolder: $itemCount - suggestionKey = $suggestionKey")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_game_mini_status, parent, false)
        return GamepadViewHolder(view)
    }

    private fun completeHandleViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GamepadViewHolder
        val key = keys[position]
        Log.i("AdapterMappingList", "bind: $position - $key")
        val prefItem = mappingList[key]
        if (prefItem == null) {
            // Rows are recycled, so both branches set visibility explicitly; otherwise a row
            // hidden for a missing key would stay hidden when reused.
            viewHolder.view.visibility = View.GONE
            viewHolder.nameText.setText(R.string.text_not_found)
            viewHolder.statusText.visibility = View.GONE
            viewHolder.gamepadImage.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_baseline_close_24))
        } else {
            viewHolder.view.visibility = View.VISIBLE
            viewHolder.statusText.visibility = View.VISIBLE
            // True only when the entry's models value equals this device's Build.MODEL.
            val myData = prefItem["models"] == Build.MODEL
            // The cast throws if screenRatio is missing or is not a Double.
            val ratio = prefItem["screenRatio"] as Double
            val status = StringBuilder()
            val packageName = prefItem["packageName"].toString()
            // Order matters: the writer checks run before the default key, so an entry written by
            // the signed-in user is labelled as the user's own even under "default"; with nobody
            // signed in the uid is null and, since writer must be non-null, those two cases are
            // skipped.
            viewHolder.nameText.text = when {
                (prefItem["writer"] != null && prefItem["writer"] == Firebase.auth.currentUser?.uid && myData) -> viewHolder.nameText.context.getString(R.string.text_online_my_device_data)
                (prefItem["writer"] != null && prefItem["writer"] == Firebase.auth.currentUser?.uid) -> viewHolder.nameText.context.getString(R.string.text_online_my_data)

                key == "default" -> viewHolder.nameText.context.getString(R.string.text_offline_default_data)
                !myData -> "${viewHolder.nameText.context.getString(R.string.text_online_model_target)}: ${prefItem["models"]}"
                else -> viewHolder.nameText.context.getString(R.string.text_online_same_model_data)
            }

            // A missing timestamp, likes or downloads value falls back to zero so the checks below
            // skip it; a value present with another type throws at the cast.
            val timestamp = prefItem["timestamp"] ?: Timestamp(0L, 0)
            timestamp as Timestamp

            if (prefItem.containsKey("username") && !prefItem["username"].toString().isBlank())
                status.append(prefItem["username"]).append("|")

            val likes = prefItem["likes"] ?: 0L
            likes as Long

            val downloads = prefItem["downloads"] ?: 0L
            downloads as Long

            if (likes > 0L)
                status.append(viewHolder.statusText.context.getString(R.string.text_online_likes_label)).append(likes).append(", ")

            // With no downloads the model name takes their place, so the status shows either a
            // download count or models, e.g. "Likes: 3, " followed by the model.
            if (downloads > 0L)
                status.append(viewHolder.statusText.context.getString(R.string.text_online_download_label)).append(downloads)
            else
                status.append(prefItem["models"])

            if (timestamp.seconds > 0L)
                // seconds are multiplied by 1000 because Date takes milliseconds: 1,700,000,000 becomes
                // 1,700,000,000,000. The format uses the device's default locale and time zone.
                status.append(" - ").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp.seconds * 1000)))

            if (prefItem.containsKey("commentary") && !prefItem["commentary"].toString().isBlank())
                // Newlines are removed so the commentary stays on the one line after the break.
                status.append("\n").append(prefItem["commentary"].toString().replace("\n", ""))

            viewHolder.statusText.text = status.toString()

            // The file name comes from packageName via toString, so a missing packageName gives
            // "null.png".
            val imageFile = File(viewHolder.gamepadImage.context.cacheDir, "$packageName.png")

            if (imageFile.exists()) {
                if (key == "default")
                    viewHolder.gamepadImage.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_shaks_gamepad_logo))
                else
                    viewHolder.gamepadImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.absolutePath))
                // suggestionKey wins over highlightKey when the key equals both.
                viewHolder.cardLayout.setBackgroundResource(
                    when {
                        (key == suggestionKey) -> R.drawable.card_detect_brand
                        (key == highlightKey) -> R.drawable.card_detect_yellow
                        else -> R.drawable.card_detect
                    }
                )

                // Padding follows the absolute ratio, capped at 8, before ListUtils.toPx: a ratio
                // of -12.5 pads each side by toPx(8.0), and 3.0 by toPx(3.0).
                if (ratio != 0.0) {
                    val paddingSpace = ListUtils.toPx(min(abs(ratio), 8.0))
                    viewHolder.gamepadImage.setPadding(paddingSpace, paddingSpace, paddingSpace, paddingSpace)
                }
            } else {
                // Without a cached image the first matching case picks the icon: same model with
                // zero ratio, then same model or zero ratio, then the default key, else the
                // unknown-device icon.
                viewHolder.gamepadImage.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context,
                    when {
                        (ratio == 0.0 && myData) -> R.drawable.ic_baseline_device_friendly_24
                        (myData || ratio == 0.0) -> R.drawable.ic_baseline_device_24
                        key == "default" -> R.drawable.ic_shaks_gamepad_logo
                        else -> R.drawable.ic_baseline_device_unknown_24
                    }
                ))
            }
        }

        // The key goes in the tag because one listener serves every row.
        viewHolder.view.tag = key
        viewHolder.view.setOnClickListener(onClickListener)
    }
}
