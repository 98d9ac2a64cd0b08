/*
 * Shows a bottom sheet for one key mapping, with its app name and icon, a description, preview
 * images and action buttons. The caller sets isOwner, and optionally itemData, isBackup and
 * dismissListener, then shows the fragment with the mapping id as its tag. onCreateView resolves
 * the app either from itemData (an online document) or from MappingDatabase, and reads display
 * size and preferences. onViewCreated binds the views and picks button visibility from isOwner and
 * isBackup. It then loads the local .map JSON or cached and downloaded preview images. Clicks go
 * to MappingItemClickListener instances, and every dismissal hands resultArgs to dismissListener.
 */
package app.mapping2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellaren.shaksapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dordavel.channel.plugin.android.ChannelIO
import app.listeners.AppLogger
import app.listeners.ErrorLogger
import app.mapping.MappingDatabase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.Timestamp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import gamepad2.DisplayUtils
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.properties.Delegates
import org.json.JSONObject

/**
 * State is filled in two steps: onCreateView sets mappingID, appName, packageName, iconPath,
 * preferences and the screen values, and onViewCreated and updateButtons then read them.
 */
class MappingItemDialogFragment : BottomSheetDialogFragment() {
    lateinit var textAppName: TextView
    lateinit var textMappingDesc : TextView
    lateinit var imageAppIcon : ImageView
    lateinit var imageMappingBackground : ImageView
    lateinit var imageMappingResult : ImageView

    lateinit var buttonEdit : ImageView
    lateinit var buttonUpload : Button
    lateinit var buttonShare : Button
    lateinit var buttonLike : Button
    lateinit var buttonRestore : Button
    lateinit var buttonDeleteMap : Button

    lateinit var layoutMapping : View

    lateinit var displayManager: DisplayManager
    /**
     * Set in onCreateView to 9 * longer side / shorter side in integer math, for example 2400x1080
     * gives 21600 / 1080 = 20. Preview heights are later set to 9 * width / screenAspect, so a
     * 1000 px wide preview gets 9000 / 20 = 450 px.
     */
    var screenAspect : Int = 0
    var longerSide : Int = 0
    lateinit var preferences : SharedPreferences

    /**
     * Passed to dismissListener on every dismissal, so it stays empty when the sheet closes
     * without setFinishEvent having run.
     */
    val resultArgs = Bundle()

    lateinit var appName : String
    lateinit var packageName : String
    lateinit var iconPath : String

    lateinit var mappingID: String
    lateinit var jsonPath : String
    lateinit var jsonObject : JSONObject

    lateinit var fileBack: File
    lateinit var fileFront: File

    /**
     * Read once when the fragment is constructed; it is null when no user is signed in.
     */
    val uid = Firebase.auth.currentUser?.uid
    var nickname: String = ""

    /**
     * Receives resultArgs from onDismiss, whatever closed the sheet.
     */
    interface DismissListener {
        fun onDismissed(data: Bundle)
    }

    // Any new comment is shown in the description view without line breaks
    var comment: String by Delegates.observable(String()) { _, _, newValue ->
        textMappingDesc.text = newValue.replace("\n", "")
    }

    fun setFinishEvent(request : Int) {
        // These keys go into the same Bundle that onDismiss hands to the listener, so they must be
        // written before dismiss() runs.
        resultArgs.putString("launchApp", mappingID)
        resultArgs.putInt("finishEvent", request)
        dismiss()
    }

    /**
     * The listener is called before super.onDismiss, so it sees the result while the fragment is
     * still attached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismissed(resultArgs)
        super.onDismiss(dialog)
    }

    /**
     * The sheet closes on any configuration change instead of laying out again, because
     * screenAspect, longerSide and the peek height are only computed when the view is created.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("MappingItemDialogFragment", "onConfigurationChanged: $newConfig")
        dismiss()
    }

    /** Cleared while the sheet hands its result over, so that a second tap does nothing. */
    var clickEnabled = true

    /** Hands resultArgs to the listener by dismissing the sheet. */
    fun finishWithResult() {
        clickEnabled = false
        dismiss()
    }

    /**
     * Non-null for an online document, and it drives both the app lookup in onCreateView and the
     * download branch in onViewCreated.
     */
    var itemData: Map<String, Any>? = null
    /**
     * true means a locally owned mapping and false a downloaded one. null makes onCreateView call
     * dismiss().
     */
    var isOwner: Boolean? = null
    var isBackup: Boolean = false
    var dismissListener: DismissListener? = null


    /**
     * Reads the whole file into a byte array sized by available() and parses it as JSON. It then
     * sets comment from "commentary", and the observer writes that into textMappingDesc, so
     * textMappingDesc must already be bound. A missing file, bad JSON or a missing key is caught
     * and only logged, and the description keeps its earlier text.
     */
    fun loadMappingFile(file: File) {
        try {
            val fis = FileInputStream(file)
            val bytes = ByteArray(fis.available())

            fis.read(bytes)
            fis.close()

            val data = String(bytes, Charsets.UTF_8)
            jsonObject = JSONObject(data)
            Firebase.crashlytics.log("INFO: MappingItemDialogFragment: loadJSON: ${jsonObject}")
            comment = jsonObject.get("commentary").toString()
        } catch (e : Exception) {
            Firebase.crashlytics.log("WARN: " + "MappingItemDialogFragment" + ": " + ErrorLogger.logWarning(e, "loadJSON: Not Found document File.\n", "msg", "MappingItemDialogFragment"))
        }
    }

    /**
     * Registered on the sheet behaviour at the end of onViewCreated, so it only reacts to drags
     * after the view is built.
     */
    val changeStateCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, state: Int) {
            Log.d("MappingItemDialogFragment", "changeStateCallback-onStateChanged: $state")

            // When isOwner is false and the item is not a backup the button is hidden. Otherwise the button
            // shows only while expanded and is INVISIBLE otherwise, so the layout does not shift
            // while dragging.
            buttonDeleteMap.visibility = if (isOwner == false && !isBackup) View.GONE else if (state == BottomSheetBehavior.STATE_EXPANDED) View.VISIBLE else View.INVISIBLE

            // Restore stays hidden without a local mapping file, else it follows delete.
            if (buttonRestore.visibility != View.GONE) buttonRestore.visibility = if (state == BottomSheetBehavior.STATE_EXPANDED) View.VISIBLE else View.INVISIBLE
        }

        override fun onSlide(view: View, slideOffset: Float) {
            Log.d("MappingItemDialogFragment", "changeStateCallback-onSlide: $slideOffset")
        }
    }

    /**
     * The edit button gets kind 0. Play, tutorial, restore, delete and download get kind 1, and
     * upload, share and like get kind 2. Each listener holds this fragment.
     */
    val editClickListener: View.OnClickListener = MappingItemClickListener(this, 0)
    val actionClickListener: View.OnClickListener = MappingItemClickListener(this, 1)
    val onlineClickListener: View.OnClickListener = MappingItemClickListener(this, 2)
    val documentListener: OnCompleteListener<DocumentSnapshot> = MappingTaskCallback(this, 0)

    /**
     * Sends the id as plain text through a system chooser. Any exception from the tracking call or
     * from the fragment's startActivity leads to a second attempt through requireActivity(), which
     * throws in turn if the fragment is detached.
     */
    fun shareMapping(id: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, id)
        intent.type = "text/plain"
        val chooser = Intent.createChooser(intent, null)

        try {
            val event = mapOf("mappingID" to id)
            if (AppLogger.trackingEnabled) ChannelIO.track("Share Mapping Data", event)
            startActivity(chooser)
        } catch (e: Exception) {
            requireActivity().startActivity(chooser)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        displayManager = (context ?: requireContext()).getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        // The fragment tag carries the mapping id. Without a tag the sheet dismisses itself and
        // returns no view, so onViewCreated never runs.
        val id = tag
        if (id != null) {
            if (isOwner == null) {
                dismiss()
            }
            mappingID = id
            // Online item: the package comes from the document. The label of the installed app is
            // preferred, then the document's appName, then the package name when that is blank.
            if (itemData != null) {
                packageName = itemData!!["packageName"].toString()
                appName = try {
                    requireContext().packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(requireContext().packageManager) as String
                } catch (e: Exception) {
                    when {
                        itemData!!["appName"].toString().isBlank() -> packageName
                        else -> itemData!!["appName"].toString()
                    }
                }

                // An empty iconPath makes onViewCreated load the icon from the package manager
                // unless the owner branch replaces it.
                iconPath = ""
            } else {
                // Local item: fields 1, 2 and 3 of the MappingDatabase record fill the name,
                // package and icon path.
                appName = MappingDatabase.getMappingField(id, 1)
                packageName = MappingDatabase.getMappingField(id, 2)
                iconPath = MappingDatabase.getMappingField(id, 3)
                id.contains('k')
            }

        } else {
            dismiss()
            return null
        }

        Log.i("MappingItemDialogFragment", "onCreateView: mappingID = $mappingID - $tag")

        preferences = requireActivity().getSharedPreferences("AppOptions", Context.MODE_PRIVATE)

        // The "selectMonitor" preference picks the display: 0 uses DisplayUtils.getFirstDisplay, 1
        // uses the first entry of displays, and any other value uses the default display.
        val display: Display = when(preferences.getInt("selectMonitor", 0)) {
            0 -> DisplayUtils.getFirstDisplay(displayManager, "displayManager.displays") as Display
            1 -> displayManager.displays.first()
            else -> displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        }

        // Uses physical mode pixels, so the result does not depend on the current rotation.
        longerSide = maxOf(display.mode.physicalWidth, display.mode.physicalHeight)
        screenAspect = 9 * longerSide / minOf(display.mode.physicalWidth, display.mode.physicalHeight)

        // An unset or null preference becomes an empty nickname.
        nickname = preferences.getString("nickname", "") ?: ""

        return inflater.inflate(R.layout.fragment_item_information_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textAppName = view.findViewById<TextView>(R.id.text_app_name)
        textMappingDesc = view.findViewById<TextView>(R.id.text_mapping_desc)
        imageAppIcon = view.findViewById<ImageView>(R.id.image_gameicon)
        imageMappingBackground = view.findViewById(R.id.image_mapping_background)
        imageMappingResult = view.findViewById(R.id.image_mapping_matrix)

        buttonEdit = view.findViewById<ImageView>(R.id.button_edit)

        layoutMapping = view.findViewById<View>(R.id.layout_mapping_screen)

        val layoutSuggestion = view.findViewById<View>(R.id.layout_suggestion)

        Log.i("MappingItemDialogFragment", "onViewCreated: Login-Check = " + AppLogger.isTrackingAllowed() + " // Anonymous=" + Firebase.auth.currentUser?.isAnonymous)

        // The suggestion area shows only when tracking is allowed and the mapping is owned and not
        // a default mapping.
        layoutSuggestion.visibility = when {
            AppLogger.isTrackingAllowed() -> when {
                (!MappingDatabase.isDefaultMapping(mappingID) && isOwner == true) -> View.VISIBLE
                else -> View.GONE
            }
            else -> View.GONE
        }

        val buttonPlayGame = view.findViewById<Button>(R.id.button_run_game)
        buttonPlayGame.setOnClickListener(actionClickListener)
        val buttonTutorial = view.findViewById<Button>(R.id.button_run_edit_mode)
        buttonTutorial.setOnClickListener(actionClickListener)
        buttonRestore = view.findViewById(R.id.button_restore_mapping)
        buttonRestore.setOnClickListener(actionClickListener)
        // Restore starts hidden and is shown only when a local .map file exists. The state
        // callback then leaves a GONE button alone.
        buttonRestore.visibility = View.GONE

        buttonDeleteMap = view.findViewById(R.id.button_delete_mapping)
        // Delete is offered for owned mappings and for backups, with a label for deleting the
        // backup or the list entry.
        buttonDeleteMap.visibility = when (isOwner == true || isBackup) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        buttonDeleteMap.setText(if (isBackup) R.string.delete_backup else R.string.delete_list)
        buttonDeleteMap.setOnClickListener(actionClickListener)

        buttonUpload = view.findViewById(R.id.button_upload)
        buttonUpload.setOnClickListener(onlineClickListener)
        buttonShare = view.findViewById(R.id.button_share)
        buttonShare.setOnClickListener(onlineClickListener)

        buttonLike = view.findViewById(R.id.button_like)
        buttonLike.setOnClickListener(onlineClickListener)

        // Must come after upload, share and like are bound, and it relies on preferences set in
        // onCreateView.
        updateButtons(view.context)

        val buttonDownloadMap = view.findViewById<Button>(R.id.button_download_map)
        buttonDownloadMap.setOnClickListener(actionClickListener)

        val commentView = view.findViewById<TextView>(R.id.text_download_comment)

        textAppName.text = appName

        if (isOwner == true) {
            // A default mapping has no mapping data, so the play button launches in mapping mode
            // and tutorial and edit are hidden.
            if (MappingDatabase.isDefaultMapping(mappingID)) {
                textMappingDesc.setText(R.string.text_popup_no_mapping_data)
                buttonPlayGame.setText(R.string.run_game_with_mapping_mode)
                buttonTutorial.visibility = View.GONE

                buttonEdit.visibility = View.GONE
            } else {
                buttonTutorial.visibility = View.VISIBLE

                // The local mapping lives at filesDir/<packageName>.map, for example
                // filesDir/com.example.game.map.
                jsonPath = view.context.filesDir.toString() + "/" + packageName + ".map"
                val jsonFile = File(jsonPath)

                // Restore and edit need this file, and edit also needs tracking to be allowed.
                if (jsonFile.exists()) {
                    buttonRestore.visibility = View.VISIBLE
                    if (!AppLogger.isTrackingAllowed()) {
                        buttonEdit.visibility = View.GONE
                    } else {
                        buttonEdit.visibility = View.VISIBLE
                        buttonEdit.setOnClickListener(editClickListener)
                    }

                    loadMappingFile(jsonFile)
                } else {
                    buttonEdit.visibility = View.GONE

                    textMappingDesc.setText(R.string.text_local_mapping_data)
                }
            }

            // Every owned item takes its icon from cacheDir/<packageName>.png, so the
            // package-manager lookup below is reached only by non-owned items whose iconPath is
            // blank.
            iconPath = view.context.cacheDir.toString() + "/" + packageName + ".png"
            buttonDownloadMap.visibility = View.GONE
        } else {
            textMappingDesc.setText(R.string.request_download_mapping_data)
            buttonPlayGame.visibility = View.GONE

            buttonTutorial.visibility = View.GONE

            buttonEdit.visibility = View.GONE

            buttonDownloadMap.visibility = View.VISIBLE
        }

        if (!iconPath.isBlank()) {
            imageAppIcon.setImageURI(Uri.parse(iconPath))
        } else {
            try {
                imageAppIcon.setImageDrawable(
                    requireContext().packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    ).loadIcon(requireContext().packageManager)
                )
            } catch (e: Exception) {
                // Falls back to the app logo when the package is not installed or the lookup
                // fails.
                imageAppIcon.setImageResource(R.drawable.ic_shaks_gamepad_logo)
            }
        }

        // Previews are kept under package-based names, and downloads saved under id-based names
        // are renamed into them when no package-based file exists yet.
        fileBack = File(view.context.cacheDir.toString() + "/captured-" + packageName + ".webp")
        fileFront = File(view.context.cacheDir.toString() + "/saved-" + packageName + ".webp")

        if (isOwner == true) {
            layoutMapping.visibility = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    // Drops the first character of mappingID to get the id used in downloaded file
                    // names, for example "x42" gives "42".
                    val id = mappingID.substring(1)
                    val backFileDownload = File(view.context.cacheDir.toString() + "/captured-${id}.webp")
                    val frontFileDownload = File(view.context.cacheDir.toString() + "/saved-${id}.webp")

                    if (!fileBack.exists() && backFileDownload.exists()) backFileDownload.renameTo(fileBack)
                    if (!fileFront.exists() && frontFileDownload.exists()) frontFileDownload.renameTo(fileFront)

                    // Both images present shows both. Only the front image shows the result with
                    // the background INVISIBLE, so its space is kept. Otherwise the whole preview
                    // area is GONE.
                    when {
                        fileBack.exists() && fileFront.exists() -> {
                            imageMappingBackground.setImageURI(Uri.fromFile(fileBack))
                            imageMappingResult.setImageURI(Uri.fromFile(fileFront))

                            imageMappingBackground.visibility = View.VISIBLE
                            imageMappingResult.visibility = View.VISIBLE

                            View.VISIBLE
                        }
                        fileFront.exists() -> {
                            imageMappingResult.setImageURI(Uri.fromFile(fileFront))
                            imageMappingResult.visibility = View.VISIBLE
                            imageMappingBackground.visibility = View.INVISIBLE

                            View.VISIBLE
                        }
                        else -> View.GONE
                    }
                }
                else -> View.GONE
            }
        } else {//downloaded
            // Downloaded item: the same renaming, keyed by the full mappingID.
            val backFileDownload = File(view.context.cacheDir.toString() + "/captured-${mappingID}.webp")
            val frontFileDownload = File(view.context.cacheDir.toString() + "/saved-${mappingID}.webp")

            if (!fileBack.exists() && backFileDownload.exists()) backFileDownload.renameTo(fileBack)
            if (!fileFront.exists() && frontFileDownload.exists()) frontFileDownload.renameTo(fileFront)

            // Without a document there is nothing to describe or download, so the comment and
            // preview are hidden.
            if (itemData == null) {
                commentView.visibility = View.GONE
                layoutMapping.visibility = View.GONE
            } else {
                val backFileDownload = File(view.context.cacheDir.toString() + "/captured-${mappingID}.webp")
                val frontFileDownload = File(view.context.cacheDir.toString() + "/saved-${mappingID}.webp")
                when {
                    // Documents with an "image_map" key name their own storage paths. Otherwise
                    // the paths are built from mappingID below.
                    itemData!!.containsKey("image_map") -> {
                        val backgroundUrl = itemData!!["image_game"].toString()
                        val mappingUrl = itemData!!["image_map"].toString()

                        when {
                            backFileDownload.exists() -> {
                                imageMappingBackground.setImageURI(Uri.fromFile(backFileDownload))

                                Firebase.crashlytics.log("INFO: MappingItemDialogFragment: onViewCreated: Already Download Background Image")
                            }
                            backgroundUrl.isBlank() -> imageMappingBackground.visibility = View.INVISIBLE
                            else -> Firebase.storage.getReference(backgroundUrl).getFile(backFileDownload).addOnCompleteListener(MappingPreviewCallback(this, backFileDownload, 0))
                        }

                        when {
                            frontFileDownload.exists() -> {
                                imageMappingResult.setImageURI(Uri.fromFile(frontFileDownload))
                                // Posted so the view has been measured before its width is used.
                                // The height then keeps the screen's shape, for example 9 * 1000 /
                                // 20 = 450.
                                imageMappingResult.post { imageMappingResult.minimumHeight = 9 * imageMappingResult.width / screenAspect }

                                Firebase.crashlytics.log("INFO: MappingItemDialogFragment: onViewCreated: Already Download Mapping Image")
                            }
                            !mappingUrl.isBlank() -> Firebase.storage.getReference(mappingUrl).getFile(frontFileDownload).addOnCompleteListener(MappingPreviewVisibilityCallback(this, frontFileDownload, 0))
                            else -> layoutMapping.visibility = View.GONE
                        }

                        // This runs after both branches and sets the final visibility: VISIBLE
                        // when the front image is cached, otherwise INVISIBLE so that the space
                        // stays reserved while a download runs.
                        layoutMapping.visibility = if (frontFileDownload.exists()) View.VISIBLE else View.INVISIBLE
                    }
                    else -> {
                        val targetBackg = mappingID
                        Log.i("MappingItemDialogFragment",  "onViewCreated: target: $targetBackg")

                        // Storage names use "capture_" and "saved_" with underscores, while local
                        // cache names use "captured-" and "saved-" with hyphens.
                        val refBackg = "gamehub_mapping_images/capture_" + targetBackg + ".webp"
                        val refMap = "gamehub_mapping_images/saved_" + targetBackg + ".webp"

                        when {
                            frontFileDownload.exists() -> {
                                imageMappingResult.setImageURI(Uri.fromFile(frontFileDownload))
                                imageMappingResult.post { imageMappingResult.minimumHeight = 9 * imageMappingResult.width / screenAspect }
                                Firebase.crashlytics.log("INFO: MappingItemDialogFragment: onViewCreated: Already downloaded Mapping Image.")
                                layoutMapping.visibility = View.VISIBLE
                            }
                            else -> {
                                layoutMapping.visibility = View.GONE

                                // The area stays GONE until MappingPreviewCallback with kind 1
                                // handles the finished download.
                                Firebase.storage.getReference(refMap).getFile(frontFileDownload).addOnCompleteListener(MappingPreviewCallback(this, frontFileDownload, 1))
                            }
                        }

                        when {
                            backFileDownload.exists() -> {
                                imageMappingBackground.setImageURI(Uri.fromFile(backFileDownload))
                                Firebase.crashlytics.log("INFO: MappingItemDialogFragment: onViewCreated: Using user Background Image")
                                imageMappingBackground.visibility = View.VISIBLE
                            }
                            else -> Firebase.storage.getReference(refBackg).getFile(backFileDownload).addOnCompleteListener(MappingPreviewVisibilityCallback(this, backFileDownload, 1))
                        }
                    }
                }
                // A missing key gives the text "null" through toString, which is why that text is
                // skipped along with blank text.
                val onlineText = itemData!!["commentary"].toString()
                val contentBuilder = StringBuilder()
                when {
                    !(onlineText.isBlank() || onlineText == "null") -> contentBuilder.append(onlineText).append("\n")
                }
                itemData?.let { itemData ->
                    if (itemData.containsKey("username")) {
                        contentBuilder.append(getString(R.string.text_online_writer_label)).append(itemData["username"]).append("\n")
                    }
                    // likes and downloads must be stored as Long, because another type throws
                    // ClassCastException. Each line is added only when its count is above zero.
                    if (itemData.containsKey("likes") && (itemData["likes"] as Long) > 0L) {
                        contentBuilder.append(getString(R.string.text_online_likes_label)).append(itemData["likes"]).append("\n")
                    }
                    if (itemData.containsKey("downloads") && (itemData["downloads"] as Long) > 0L) {
                        contentBuilder.append(getString(R.string.text_online_download_label)).append(itemData["downloads"]).append("\n")
                    }

                    // A missing timestamp falls back to zero seconds. Seconds are multiplied by
                    // 1000 for Date and formatted in the device's default time zone.
                    val timestamp = (itemData["timestamp"] ?: Timestamp(0, 0)) as Timestamp
                    contentBuilder.append(getString(R.string.text_online_timestamp_label)).append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp.seconds * 1000)))
                }
                commentView.apply {
                    when {
                        contentBuilder.isBlank() -> visibility = View.GONE
                        else -> {
                            text = contentBuilder.toString()
                            visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        (dialog as BottomSheetDialog).behavior.apply {
            // The sheet opens fully expanded and sized to its content.
            isFitToContents = true
            isDraggable = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        (dialog as BottomSheetDialog).behavior.apply {
            if (isOwner == true) {
                // Owners get a peek height taken from the guideline's top margin, which is 0 when
                // the guideline has no margin parameters.
                val topMargin = (view.findViewById<View>(R.id.guideline_peek).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                peekHeight = topMargin
            }
            addBottomSheetCallback(changeStateCallback)
        }


    }

    fun updateButtons(context: Context) {
        // A missing user counts as anonymous, since null != false is true. Such users return early
        // and the buttons keep their layout defaults.
        val isAnonymous = Firebase.auth.currentUser?.isAnonymous != false

        if (isAnonymous) return

        buttonUpload.apply {
            // Primary ids show "uploaded" and are disabled, and secondary ids hide the upload
            // button entirely.
            isEnabled = !(MappingDatabase.isPrimaryId(mappingID))
            visibility = if (MappingDatabase.isSecondaryId(mappingID)) View.GONE else View.VISIBLE
            setText(when {
                MappingDatabase.isPrimaryId(mappingID) -> R.string.text_uploaded
                else -> R.string.text_upload
            })
        }
        buttonShare.apply {
            isEnabled = MappingDatabase.isExtendedId(mappingID)
        }

        val preferNumber = "liked_mapping_id"
        // Liked ids are kept in the "liked_mapping_id" string set, and a null set counts as not
        // liked.
        val likedSet = preferences.getStringSet(preferNumber, emptySet())
        val isLiked = likedSet?.contains(mappingID) == true

        buttonLike.apply {
            // A mapping that is already liked cannot be liked again, and it shows the filled thumb
            // icon. The like button appears only for secondary ids.
            isEnabled = !isLiked
            val drawableResource = when {
                isLiked -> R.drawable.ic_baseline_thumb_up_24
                else -> R.drawable.ic_baseline_thumb_up_off_alt_24
            }
            setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, drawableResource), null, null)
            visibility = if (MappingDatabase.isSecondaryId(mappingID)) View.VISIBLE else View.GONE
        }
    }
}
