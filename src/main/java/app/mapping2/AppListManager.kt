/*
 * Scans installed packages on a background thread and sorts them into the ranked and excluded
 * lists held by this singleton. A package is skipped if it has entries in
 * MappingDatabase.mappingRecords or its name contains a remote-config blacklist entry. Each
 * remaining package gets a rank from its game category or flag and the remote-config whitelist,
 * and that rank sets where it is inserted. Progress goes to progressListener. The scan appends to
 * the lists without clearing them, and scanStarted stops a second scan from running at the same
 * time.
 */
package app.mapping2

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.json.JSONArray
import app.mapping.MappingDatabase
import kotlin.concurrent.thread

object AppListManager {
    /**
     * Read and set only inside synchronized(AppListManager), so the check-and-set at scan start is
     * atomic.
     */
    var scanStarted: Boolean = false
    /**
     * Set to true after each finished scan; nothing here sets it back to false.
     */
    var needsRefresh: Boolean = false
    var packageManager: PackageManager? = null
    /**
     * Ordered as whitelisted or rank-0 entries first, then games, then all other ranked apps
     * appended.
     */
    val rankedApps: MutableList<ApplicationInfo> = mutableListOf()
    /**
     * Apps with no mapping and no blacklist match whose rank stayed -1.
     */
    val excludedApps: MutableList<ApplicationInfo> = mutableListOf()
    var progressListener: ProgressListener? = null
    public interface ProgressListener {

        /**
         * Called while the installed apps are being scanned.
         *
         * @param currentApp    Current app index
         * @param totalApp      Total app found
         */
        fun onProgress(currentApp: Int, totalApp: Int)
    }

    /**
     * Returns an already started thread. A call while a scan runs gets a thread that does nothing;
     * scanStarted is cleared when the scan ends. The listener is called on this background thread.
     */
    @JvmStatic
    fun scanInstalledApps(pm: PackageManager): Thread {
        return thread {
            // Claims the scan under the lock; a thread that finds scanStarted already true skips
            // the whole body.
            val startScan = synchronized(AppListManager) {
                val idle = !scanStarted
                scanStarted = true
                idle
            }
            if (startScan) {
                packageManager = pm
                val installedApps = pm.getInstalledApplications(0)
                // The JSONArray constructor throws JSONException when the value is not a JSON
                // array.
                val whiteList = JSONArray(Firebase.remoteConfig.getString("app_whitelist"))
                val blackList = JSONArray(Firebase.remoteConfig.getString("app_blacklist"))

                val appCount = installedApps.size
                var iApp = 0
                // Count of entries inserted with rank 0, so it is also the index where the next
                // game goes.
                var firstGameApp = 0

                // whiteList log print out
                val whiteListText = StringBuilder()
                        .append("scanGameApps: WhiteList is below.")
                for (i in 0 until whiteList.length()) {
                    whiteListText.append(whiteList.get(i))
                    whiteListText.append("\n")
                }
                Firebase.crashlytics
                        .log("INFO: AppListManager: " + whiteListText)


                for (app in installedApps) {
                    // Collect the mapping entries registered for this package.
                    val mapping = ArrayList<String>()
                    for (row in MappingDatabase.mappingRecords) {
                        if (row[2] == app.packageName) {
                            // Collects the values at indexes 4, 6, 8 and so on of each matching
                            // row.
                            for (i in 4 until row.size step 2) {
                                mapping.add(row[i])
                                Log.i("MappingDatabase", "getMappingDataAll: " + row[i])
                            }
                        }
                    }

                    // A package with any mapping entry is left out of both lists and gets no
                    // progress call.
                    var hasMapping = mapping.toTypedArray().isNotEmpty()

                    // Substring match, so an entry matches any package name that contains it.
                    for (i in 0 until blackList.length()) {
                        if (app.packageName.contains(blackList.get(i).toString())) {
                            hasMapping = true
                        }
                    }

                    if (!hasMapping) {
                        var priority = -1
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Category -1 (undefined) appends the app. Any other non-game category
                            // keeps rank -1 unless the game flag or the whitelist changes it.
                            when (app.category) {
                                -1 -> priority = rankedApps.size
                                ApplicationInfo.CATEGORY_GAME -> priority = firstGameApp
                            }

                        } else {
                            priority = rankedApps.size
                        }

                        // This check runs on every SDK level and overrides the category result.
                        if (app.flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME) {
                            priority = firstGameApp
                        }


                        // A whitelist match wins over everything else and puts the app at the
                        // front.
                        for (i in 0 until whiteList.length()) {
                            if (app.packageName.contains(whiteList.get(i).toString())) {
                                priority = 0
                                break
                            }
                        }


                        // Any rank of 0 counts as WHITE and advances firstGameApp. That includes a
                        // game seen while firstGameApp is still 0. Example: the first game found
                        // gets rank 0 and firstGameApp becomes 1.
                        if (priority >= 0) {
                            val debugCat =
                                    if (priority == 0) {
                                        ++firstGameApp
                                        "WHITE"
                                    } else {
                                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && app.category == ApplicationInfo.CATEGORY_GAME) || app.flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME) {
                                            "GAME"
                                        } else {
                                            "APP"
                                        }
                                    }

                            Firebase.crashlytics
                                    .log("INFO: AppListManager: scanGameApps: ($debugCat) ${app.packageName} rank: $priority - first: $firstGameApp - size: ${rankedApps.size}")
                            // minOf keeps the index within 0..size, as add requires. Example: with
                            // two front entries, a game is inserted at index 2, ahead of the games
                            // added before it.
                            rankedApps.add(minOf(priority, rankedApps.size), app)
                        } else {
                            excludedApps.add(app)
                        }
                        // Sent only for packages that passed the mapping and blacklist checks, but
                        // iApp counts every package.
                        progressListener?.onProgress(iApp, appCount)
                    }
                    ++iApp
                }
                progressListener?.onProgress(appCount, appCount)
                // The next scan starts again from empty lists (GameListClickListener clears them).
                needsRefresh = true
                // Cleared under the same lock, so a later call can start a new scan.
                synchronized(AppListManager) { scanStarted = false }
            }
        }
    }
}
