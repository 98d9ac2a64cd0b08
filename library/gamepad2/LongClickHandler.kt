/*
 * Gives four chat view types one View.OnLongClickListener class. Each public constructor stores
 * its view with a tag from 5 to 8. onLongClick uses the tag to cast the target back and calls that
 * type's static handler with the pressed view. The handler's Boolean is returned unchanged, so the
 * handler decides whether the long click is consumed.
 */
package gamepad2

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcore.AppContext
import com.tellaren.shaksapp.R
import app.listeners.NotMappingDialogListener
import app.mapping.CheckedItemsListener
import app.mapping.KeyMappingDialogListener
import app.mapping.KeyMappingDismissListener
import app.mapping.MappingDatabase
import com.tellaren.shaksapp.gamepad.GamepadOptionActivity
import com.tellaren.shaksapp.services.KeyMappingActivity
import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import com.tellaren.shaksapp.ui.home.HomeFragment
import com.tellaren.shaksapp.ui.hub.navigation_hub
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.AbsMessageTextView
import com.dordavel.channel.plugin.android.activity.chat.viewholder.BaseMessageHolder
import com.dordavel.channel.plugin.android.view.media_thumbnail.AttachmentMediaThumbnailView
import com.dordavel.channel.plugin.android.view.media_thumbnail.FileAttachmentView
import logging.Logger2

/**
 * All long click interface for handling long click.
 */
class LongClickHandler private constructor(private val kind: Int, private val target: Any) :
    View.OnLongClickListener {
    override fun onLongClick(p0: View): Boolean {
        // Tags 5 to 7 are matched directly. Tag 8, the only other tag the constructors set, falls
        // to else.
        return when (kind) {
            5 -> AbsMessageTextView.b(target as AbsMessageTextView, p0)
            6 -> BaseMessageHolder.c(target as BaseMessageHolder, p0)
            7 -> AttachmentMediaThumbnailView.f(target as AttachmentMediaThumbnailView, p0)
            else -> FileAttachmentView.a(target as FileAttachmentView, p0)
        }
    }

    /**
     * The tag alone links each stored target to the cast made in onLongClick.
     */
    constructor(w: AbsMessageTextView) : this(5, w)
    constructor(w: BaseMessageHolder) : this(6, w)
    constructor(w: AttachmentMediaThumbnailView) : this(7, w)
    constructor(w: FileAttachmentView) : this(8, w)
}
