/*
 * Keeps a table of mapping rows in memory as a list of string arrays and mirrors it to a CSV file.
 * The path is set first by setFileAndLoad, and most writers then rewrite the whole file from the
 * in-memory list. Lookups match field 0 (the id) and read fixed columns: 2 for the package, 4 and
 * every second field after it for hex mapping data. The hex data is a byte buffer whose 16
 * coordinate slots and flag bytes setToExternalDisplay rescales and letterboxes for another
 * display. Ids starting with 'i' or 'j' are mirrored in Firestore documents, which the save,
 * remove, download and query methods read and update, with Crashlytics and Analytics logging along
 * the way.
 */
package app.mapping

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import app.listeners.AppLogger
import app.mapping2.AppListManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.opencsv.CSVReader
import com.opencsv.CSVWriter
import com.dordavel.channel.plugin.android.ChannelIO
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A singleton, so filePath and mappingRecords are shared by every caller in the process.
 */
object MappingDatabase {
    /**
     * CSV path used by every method that writes the file; it stays empty until setFileAndLoad
     * runs.
     */
    @JvmField
    var filePath: String = String()
    /**
     * In-memory rows, one per mapping. Field 0 is the id, field 2 is matched as the package, and
     * from field 4 on, data and label values alternate.
     */
    @JvmField
    var mappingRecords: MutableList<Array<String>> = ArrayList()


    /**
     * Sets filePath, then replaces mappingRecords with every row of that file. Call it before any
     * save, rename or recover, since those write to filePath.
     */
    fun setFileAndLoad(c: String): MutableList<Array<String>> {
        filePath = c
        // A first start has no file yet: an empty store instead of FileNotFoundException.
        File(filePath).createNewFile()
        val csvReader = CSVReader(FileReader(filePath))
        // use closes the reader even if readAll throws; readAll returns the rows in file order.
        mappingRecords = csvReader.use { it.readAll() }
        return mappingRecords
    }

    /**
     * Replaces mappingRecords with the rows of the given file but leaves filePath unchanged, so
     * later saves still go to the path set by setFileAndLoad.
     */
    fun loadMappingFile(filePath: String): MutableList<Array<String>> {
        var csvReader = CSVReader(FileReader(filePath))
        var records = csvReader.use { it.readAll() }
        MappingDatabase.mappingRecords = records
        return records
    }

    /**
     * Makes records the in-memory table (the same list object, not a copy) and rewrites the file
     * from it in UTF-8.
     */
    fun saveAllMappings(records: MutableList<Array<String>>) {
        mappingRecords = records
        // The old file is removed so the new content fully replaces it.
        if (File(filePath).exists()) {
            File(filePath).delete()
        }
        val writer = CSVWriter(OutputStreamWriter(FileOutputStream(filePath), "UTF-8"))
        writer.writeAll(records)
        writer.close()
    }

    /**
     * Joins the items with commas and logs the result. A comma is added only once the builder
     * holds non-blank text, so ["", "a", "b"] logs "a,b" and [" ", "a"] logs " a".
     */
    fun checkStringFromLog(strings: Array<String>) {
        val builder = StringBuilder()
        for (item in strings.iterator()) {
            if (builder.isNotBlank()) {
                builder.append(",")
            }
            builder.append(item)
        }
        Log.i("MappingDatabase", "checkStringFromLog: $builder")
    }

    fun getBetaFlag(): Long {
        return if ("2.5.77".contains("beta")) 1L else 0L
    }

    /**
     * Returns the first row whose field 0 equals mappingID, or an empty array when none does. The
     * return inside the inline forEach leaves the whole function.
     */
    @JvmStatic
    fun findMappingRecord(mappingID: String): Array<String> {
        var result: Array<String> = arrayOf()
        mappingRecords.forEach {
            if (it[0] == mappingID) {
                result = it
                return result
            }
        }
        return result
    }

    /**
     * Returns field index of the first row with this id, or an empty string if no row matches.
     * index must be within that row, or an index exception is thrown.
     */
    @JvmStatic
    fun getMappingField(id: String, index: Int): String {
        for (record in mappingRecords) {
            if (record[0] == id) {
                return record[index]
            }
        }
        return String()
    }

    /**
     * Collects the data fields of every row with this id, logging each one.
     */
    fun getMappingDataItems(mappingID: String): Array<String> {
        var result: MutableList<String> = mutableListOf()
        mappingRecords.forEach {
            if (it[0] == mappingID) {
                // Steps over the alternating labels: a row of 10 fields yields fields 4, 6 and 8.
                // A row shorter than 5 fields yields nothing.
                for (dataIndex in 4..it.lastIndex step 2) {
                    result.add(it[dataIndex])
                    Log.i("MappingDatabase", "getMappingDataFromID: ${it[dataIndex]}")
                }
            }
        }
        return result.toTypedArray()
    }

    /**
     * Renames every row whose id equals oldId and rewrites the whole file from memory in the same
     * pass. FileOutputStream truncates any existing file first.
     */
    fun renameMappingId(oldId: String, newId: String): String {
        val writer = CSVWriter(
            OutputStreamWriter(
                FileOutputStream(
                    filePath
                ), "UTF-8"
            )
        )
        mappingRecords.forEach {
            if (it[0] == oldId) {
                // The row array is changed in place, so any caller holding that array from
                // findMappingRecord sees the new id.
                it[0] = newId
            }
            writer.writeNext(it)
        }
        writer.close()
        return newId
    }


    /**
     * Field 4 of the first row with this id, which is the first data value; empty when the id is
     * absent.
     */
    fun getMappingData(mappingId: String): String {
        var result: String = ""
        mappingRecords.forEach {
            if (it[0] == mappingId) {
                result = it[4]
                return result
            }
        }
        return result
    }

    /**
     * Field 2 of the first row with this id, or an empty string.
     */
    @JvmStatic
    fun getMappingPackage(id: String): String {
        var result: String = ""
        mappingRecords.forEach {
            if (it[0] == id) {
                result = it[2]
                return result
            }
        }
        return result
    }

    /**
     * Parses the hex from buildMappingHeader into bytes, two hex digits per byte, high digit
     * first.
     */
    fun createMappingBytes(slotIndex: Int): ByteArray {
        val mappingData = MappingDatabase.buildMappingHeader(slotIndex)
        val len = mappingData.length
        val data = ByteArray(len / 2 + len % 2)
        var i = 0
        while (i < len) {
            // With an odd length, the last digit fills only the high nibble: "abc" gives 0xab,
            // 0xc0.
            data[i / 2] = (Character.digit(mappingData[i], 16) shl 4).toByte()
            if (i + 1 < len) {
                data[i / 2] = (Character.digit(mappingData[i], 16) shl 4 or Character.digit(mappingData[i + 1], 16)).toByte()
            }
            i += 2
        }
        return data
    }

    /**
     * Parses hexString to bytes as createMappingBytes does, patches them in place for the external
     * display, then re-encodes them as lowercase hex, two digits per byte.
     */
    fun buildMappingHexAsString(hexString: String, mainDisplay: Display, externalDisplay: Display, forceMapping: Boolean): String {
        val len = hexString.length
        val data = ByteArray(len / 2 + len % 2)
        var i = 0
        while (i < len) {
            data[i / 2] = (Character.digit(hexString[i], 16) shl 4).toByte()
            if (i + 1 < len) {
                data[i / 2] = (Character.digit(hexString[i], 16) shl 4 or Character.digit(hexString[i + 1], 16)).toByte()
            }
            i += 2
        }
        // The array is changed in place; the return value is not needed because data is read again
        // below.
        setToExternalDisplay(data, mainDisplay, externalDisplay, forceMapping)

        var result = ""
        val lsi = data.lastIndex
        if (lsi >= 0) {
            for (i in 0..lsi) {
                result += String.format("%02x", data[i])
            }
        }

        return result
    }

    /**
     * Rewrites the 16 coordinate slots and the flag bytes 48 and 49 of data in place and returns
     * the same array. data must hold at least 50 bytes.
     */
    fun setToExternalDisplay(data: ByteArray, mainDisplay: Display, externalDisplay: Display, forceMapping: Boolean): ByteArray {
        // Bits 4-5 of byte 48 hold the orientation the mapping was made in
        val orientation = (data[48].toInt() and 0x30) shr 4
        val mainPoint = Point()
        val physicalWidth = mainDisplay.mode.physicalWidth
        val physicalHeight = mainDisplay.mode.physicalHeight
        // Orientation 1 makes the main size portrait, with width the shorter side; any other value
        // makes it landscape.
        if (orientation == 1) {
            mainPoint.x = min(physicalWidth, physicalHeight)
            mainPoint.y = max(mainDisplay.mode.physicalWidth, mainDisplay.mode.physicalHeight)
        } else {
            mainPoint.x = max(physicalWidth, physicalHeight)
            mainPoint.y = min(mainDisplay.mode.physicalWidth, mainDisplay.mode.physicalHeight)
        }

        val showPoint = Point()
        if (externalDisplay.mode.physicalWidth < externalDisplay.mode.physicalHeight) {
            Firebase.crashlytics.log("DEBG: MappingDatabase: getRealSizePoint: Portrait Type Screen likely Smartphone")
        } else {
            Firebase.crashlytics.log("DEBG: MappingDatabase: getRealSizePoint: Landscape Type Screen")
        }
        // For rotations 1 and 3 (90° and 270°) width and height are swapped, so showPoint is the
        // size as currently seen.
        val rotation = externalDisplay.rotation
        showPoint.x = if (rotation != 1 && rotation != 3) externalDisplay.mode.physicalWidth
        else externalDisplay.mode.physicalHeight
        val rotation1 = externalDisplay.rotation
        showPoint.y = if (rotation1 != 1 && rotation1 != 3) externalDisplay.mode.physicalHeight
        else externalDisplay.mode.physicalWidth
        Firebase.crashlytics.log(
            "DEBG: MappingDatabase: getRealSizePoint for Display:${externalDisplay.displayId}" +
                " PhysicalX: ${externalDisplay.mode.physicalWidth} * PhysicalY: ${externalDisplay.mode.physicalHeight}" +
                " Rotation:${rotationToString(externalDisplay.rotation)} -> Point x: ${showPoint.x} * y: ${showPoint.y}"
        )

        // Letterbox offsets on the 1200-unit grid when the aspect ratios differ
        val offsetX: Double
        val offsetY: Double
        // Example: main 2400x1080 and show 1920x1080. Since 2.22 > 1.78, offsetY = (1080 -
        // 1920*1080/2400) * 1200 / 2160 = (1080 - 864) * 1200 / 2160 = 120, and offsetX stays 0.
        // Without forceMapping, both offsets are 0, so no scaling happens.
        if (forceMapping) {
            val mainX = mainPoint.x.toDouble()
            val mainY = mainPoint.y.toDouble()
            val showX = showPoint.x.toDouble()
            val showY = showPoint.y.toDouble()
            when (mainX / mainY > showX / showY) {
                true -> {
                    offsetY = (showY - showX * mainY / mainX) * 1200.0 / (showY * 2.0)
                    offsetX = 0.0
                }
                false -> {
                    offsetX = (showX - showY * mainX / mainY) * 1200.0 / (showX * 2.0)
                    offsetY = 0.0
                }
            }
        } else {
            offsetY = 0.0
            offsetX = 0.0
        }
        // The scale shrinks the 1200-unit range so that content plus two offsets fills it. offsetY
        // 120 gives scaleY = 1 - 240/1200 = 0.8.
        val scaleX = 1.0 - offsetX * 2.0 / 1200.0
        val scaleY = 1.0 - 2.0 * offsetY / 1200.0
        Log.i(
            "MappingDatabase",
            "setToDisplay: MAIN-ID: ${mainDisplay.displayId} MAIN-X:${mainPoint.x}, MAIN-Y: ${mainPoint.y}" +
                " - SHOW-ID: ${externalDisplay.displayId} SHOW-X:${showPoint.x} SHOW-Y:${showPoint.y}" +
                "\nVessel: ${max(offsetX, offsetY)} scale: ${min(scaleX, scaleY)}"
        )

        // 16 slots of 3 bytes: X in the low 12 bits, Y in the high 12 bits
        for (index in 0 until 16) {
            // Each slot is 3 little-endian bytes read as one 24-bit value; masking with 0xff stops
            // negative bytes from sign-extending.
            val offset = index * 3
            val value = ((data[offset + 2].toInt() and 0xff) shl 16) +
                ((data[offset + 1].toInt() and 0xff) shl 8) +
                (data[offset].toInt() and 0xff)
            // A zero slot is left as it is; only set slots are transformed.
            if (value != 0) {
                val x = value and 0xfff
                val y = (value and 0xfff000) shr 12
                val resultX: Int
                val resultY: Int
                val result: Int
                // For orientations other than 1 and 2, x is mirrored: with scaleY 0.8 and offsetY
                // 120, x 300 becomes (900 * 0.8 + 120) = 840. In both non-1 branches the new X is
                // packed into the high 12 bits, so the two axes trade places. Orientation 2
                // mirrors y instead of x.
                if (orientation != 1) {
                    val sourceY: Double
                    if (orientation != 2) {
                        resultX = ((1200 - x) * scaleY + offsetY).roundToInt()
                        sourceY = y.toDouble()
                    } else {
                        resultX = (x * scaleY + offsetY).roundToInt()
                        sourceY = (1200 - y).toDouble()
                    }
                    resultY = (sourceY * scaleX + offsetX).roundToInt()
                    result = (resultX shl 12) + resultY
                } else {
                    // Orientation 1 keeps the packing: only x is scaled and offset, and y is
                    // written back unchanged in the high bits.
                    resultX = (x * scaleX + offsetX).roundToInt()
                    result = (y shl 12) + resultX
                    resultY = y
                }
                // The slot is stored back little-endian, the same way it was read.
                data[offset + 2] = ((result and 0xff0000) shr 16).toByte()
                data[offset + 1] = ((result and 0xff00) shr 8).toByte()
                data[offset] = (result and 0xff).toByte()
                Log.i("MappingDatabase", "index[$index]: X:$x, Y: $y -> Result X:$resultX Y:$resultY")
            }
        }

        // Bits 4-5 of byte 48 are set to 1, so a second pass over the same buffer is read as
        // orientation 1.
        data[48] = ((data[48].toInt() and 0x30.inv()) or 0x10).toByte()
        if (orientation == 1) {
            // Only when the source orientation was 1, the low nibble is replaced by its bits 1 and
            // 3 moved down to bits 0 and 2.
            data[48] = ((data[48].toInt() and 0xf.inv()) or ((data[48].toInt() and 0xa) shr 1)).toByte()
        }
        // Bits 4-5 of byte 49 encode whether the display is narrower than 15:9. For 1024x768, 1024
        // * 9 / 768 = 12 gives 0x20. For 1920x1080, 16 gives 0x10.
        if (max(showPoint.x, showPoint.y) * 9.0f / min(showPoint.x, showPoint.y) < 15.0f) {
            data[49] = ((data[49].toInt() and 0x30.inv()) or 0x20).toByte()
        } else {
            data[49] = ((data[49].toInt() and 0x30.inv()) or 0x10).toByte()
        }

        // Hex copy used only for the Crashlytics log line.
        var result = ""
        val last = data.lastIndex
        if (last >= 0) {
            for (i in 0..last) {
                result += String.format("%02x", data[i])
            }
        }
        Firebase.crashlytics.log("INFO: MappingDatabase: setToExternalDisplay: Result - $result")
        return data
    }

    /**
     * Appends slotIndex shifted left by 2, written as unpadded hex: slot 1 gives "4", slot 3 gives
     * "c", and slot 4 gives "10", which makes the string one character longer.
     */
    fun buildMappingHeader(slotIndex: Int): String {
        return "a564803EC8C044C840382C813E000000000000000000000000000000000000000000000000000000000000C8800C580232" + Integer.toString(
            slotIndex shl 2,
            16
        ) + "F0800000000"
    }

    /**
     * The same as buildMappingHeader except for the digit after 'F'. With isExtendedMapping false,
     * both methods return the same string.
     */
    fun buildMappingHeaderWithFlag(slotIndex: Int, isExtendedMapping: Boolean): String {
        return "a564803EC8C044C840382C813E000000000000000000000000000000000000000000000000000000000000C8800C580232" + Integer.toString(
            slotIndex shl 2,
            16
        ) + ('F') + (if (isExtendedMapping) 1 else 0) + "800000000"
    }

    /**
     * Stores params as the newest row, rewrites the file and updates the server copy. A null
     * params saves nothing and only logs a warning.
     */
    fun saveMappingData(params: Array<String>?) {
        var saved: Unit? = null
        if (params != null) {
            val recordIterator = mappingRecords.iterator()
            while (recordIterator.hasNext()) {
                // Every existing row with the same field 2 is dropped, so at most one row per
                // package remains after the insert.
                if (recordIterator.next()[2] == params[2]) {
                    recordIterator.remove()
                }
            }

            // Position 0 makes the saved row the first match for later lookups.
            mappingRecords.add(0, params)
            if (File(filePath).exists()) {
                File(filePath).delete()
            }
            val writer = CSVWriter(
                OutputStreamWriter(
                    FileOutputStream(
                        filePath
                    ), "UTF-8"
                )
            )

            writer.writeAll(mappingRecords)
            writer.close()


            val editingID = params[0]
            val editingPackage = params[2]

            // Removes at most one app with this package from rankedApps. Leaving apply right after
            // the removal stops the loop from continuing over the changed list.
            AppListManager.rankedApps.apply {
                forEach {
                    if (it.packageName == editingPackage) {
                        remove(it)
                        return@apply
                    }
                }
            }
            Firebase.crashlytics.setCustomKey("finalMappingID", editingID)
            Firebase.crashlytics.setCustomKey("finalGameName", params[1])
            Firebase.crashlytics.setCustomKey("finalPackage", editingPackage)
            Firebase.crashlytics.setCustomKey("finalMappingData", params[4])

            // Only 'i' and 'j' ids go to the server. The first character is stripped to form the
            // document id, so "i123" becomes "123".
            if (isPrimaryId(editingID)) {
                val compID = editingID.substring(1)
                val bundle = Bundle().apply {
                    putString("mapping_id", compID)
                    putString("app_name", params[1])
                    putString("package_name", editingPackage)
                    putString("used_model", Build.MODEL)
                }
                var updatedCount = 0
                var downloads = 0L
                var mappingData = HashMap<String, Any>()
                // The transaction runs only for a signed-in, non-anonymous user. The analytics
                // event below is logged either way.
                if (Firebase.auth.currentUser?.isAnonymous == false) {
                    val user = Firebase.auth.currentUser!!
                    // Firestore may run this function more than once; updatedCount counts the runs
                    // in which the shared document existed and is only logged on failure.
                    Firebase.firestore.runTransaction { transaction ->
                        val mappingRef = Firebase.firestore.document("mapping_list/$compID")
                        val mappingSnapshot = transaction.get(mappingRef)
                        if (mappingSnapshot.exists()) {
                            // The new downloads value is the stored count plus 1, or 1 when the
                            // field is missing.
                            downloads = (mappingSnapshot.getLong("downloads") ?: 0L) + 1
                            transaction.update(mappingRef, "downloads", downloads)
                            updatedCount++
                        }
                        mappingData = hashMapOf(
                            "mappingID" to compID,
                            "appName" to (bundle.getString("app_name") ?: ""),
                            "packageName" to editingPackage,
                            "data0" to params[4]
                        )
                        // The merge write keeps any other fields already in the user's per-package
                        // document.
                        transaction.set(
                            Firebase.firestore.document("user_list/${user.uid}/models/${Build.MODEL}/mapping/$editingPackage"),
                            mappingData,
                            SetOptions.merge()
                        )
                    }.addOnSuccessListener {
                        Firebase.crashlytics.log("INFO: MappingDatabase: saveMappingData: TransactionSuccess.")
                    }.addOnFailureListener { e ->
                        Firebase.crashlytics.log("WARN: MappingDatabase: saveMappingData: TransactionFailure. $updatedCount $mappingData ${e.message}")
                    }
                }
                Firebase.analytics.logEvent("select_mapping_data", bundle)
            }
            Firebase.crashlytics.log("INFO: MappingDatabase: onHandleWork: action Save. - ${params[0]}")
            saved = Unit
        }
        // saved is set only after a non-null params has been written, so the warning fires only
        // for a null params.
        if (saved == null) {
            Log.w("MappingDatabase", "onHandleWork: Not Saved Data.")
            Firebase.crashlytics.log("WARN: MappingDatabase: onHandleWork: Not Saved Data.")
        }
    }

    /**
     * Deletes the user's server copy of a mapping. The shared document is deleted only when its
     * writer field is the current user. inListener receives a fresh read of the user's mapping
     * document, or the failure or cancellation.
     */
    @JvmStatic
    fun removeServerMappingData(instanceID: String, packageName: CharSequence, inListener: OnCompleteListener<DocumentSnapshot>) {
        // instanceID must have at least one character; the prefix letter is dropped.
        val compID = instanceID.substring(1)

        var failMessage = ""

        Firebase.crashlytics.log("DEBG: MappingDatabase: removeServerMappingData: iid: $instanceID, pkg: $packageName")

        // When either part is blank, or when no user is signed in, the method returns without
        // calling inListener.
        val isUnshared = compID.isNotBlank() && packageName.isNotBlank()

        if (isUnshared) {
            val account = Firebase.auth.currentUser
            if (account != null) {
                val masterRef = Firebase.firestore.document("mapping_list/$compID")
                val accountRef = Firebase.firestore.document("user_list/${account.uid}/models/${Build.MODEL}")
                val accountModelsRef = Firebase.firestore.document(
                    "user_list/${account.uid}/models/${Build.MODEL}/mapping/$packageName"
                )

                Firebase.crashlytics.log("DEBG: removeServerMappingData: Master Target: ${masterRef.path} / Account Target: ${accountModelsRef.path}")

                val bundle = Bundle().apply {
                    putString("writer", account.uid)
                    putString("models", Build.MODEL)
                    putString("mappingID", compID)
                }
                Firebase.analytics.logEvent("remove_mapping_data", bundle)
                val eventProperties = mapOf("mappingID" to compID)
                if (AppLogger.trackingEnabled) {
                    ChannelIO.track("remove_mapping_data", eventProperties)
                }

                // Both reads come before any write, as Firestore transactions require.
                Firebase.firestore.runTransaction { transaction ->
                    val masterSnapShot = transaction.get(masterRef)
                    val accountSnapShot = transaction.get(accountRef)
                    if (!masterSnapShot.exists()) {
                        failMessage = "missing ${masterRef.path}"
                    } else if (masterSnapShot.getString("writer") == account.uid) {
                        transaction.delete(masterRef)
                    }
                    // uploads is decremented only if the model document has that field, and the
                    // user's per-package document is always deleted.
                    if (accountSnapShot.contains("uploads")) {
                        transaction.update(accountRef, "uploads", FieldValue.increment(-1))
                    }
                    transaction.delete(accountModelsRef)
                }.addOnSuccessListener {
                    // The final read lets the listener see that the document is now gone.
                    accountModelsRef.get().addOnCompleteListener(inListener)
                }.addOnFailureListener { e ->
                    Firebase.crashlytics.log("WARN: MappingDatabase: removeServerMappingData: $failMessage ${e.message}")
                    // Failures are wrapped in ready-made tasks so that inListener gets the same
                    // callback type on every path.
                    inListener.onComplete(Tasks.forException(e))
                }.addOnCanceledListener {
                    inListener.onComplete(Tasks.forCanceled())
                }
            }
        }
    }

    /**
     * Replaces the row for id with one rebuilt from the server JSON. Every other row is written
     * back as it is read, and the rebuilt row is written last and added to the end of
     * mappingRecords.
     */
    fun recoverMappingData(id: String, json: JSONObject) {
        Firebase.crashlytics.log("INFO: MappingDatabase: recoverMappingData: $id")
        if (File(filePath).exists()) {
            File(filePath).delete()
        }
        val writer = CSVWriter(
            OutputStreamWriter(
                FileOutputStream(
                    filePath
                ), "UTF-8"
            )
        )
        var pkgname = ""
        var hash = ""
        var writeCount = ""
        val mappingIterator = mappingRecords.iterator()
        while (mappingIterator.hasNext()) {
            val ary = mappingIterator.next()
            // Fields 1-3 of the old row are carried over. If no row matches, they stay empty
            // strings.
            if (ary[0] == id) {
                pkgname = ary[1]
                hash = ary[2]
                writeCount = ary[3]
                mappingIterator.remove()

            } else {
                writer.writeNext(ary)
            }
        }
        // The rebuilt id gets prefix 'i' when the JSON writer is the current user, and 'j'
        // otherwise: "j42" by another writer stays "j42", and becomes "i42" when the writer is
        // this user.
        val isMine = json["writer"] == Firebase.auth.currentUser?.uid
        val recoverIds = mutableListOf(if (isMine) "i${id.substring(1)}" else "j${id.substring(1)}",
            pkgname,
            hash,
            writeCount,
            json["data0"].toString(),
            "$pkgname : A")
        // With data1, data2 and data3 all present, the row ends as data0, ":A", data1, ":B",
        // data2, ":X", data3, ":Y" pairs after field 3, which matches the step-2 layout of
        // getMappingDataItems.
        if (json.has("data1")) {
            recoverIds.add(6, json["data1"].toString())
            recoverIds.add("$pkgname : B")
        }
        if (json.has("data2")) {
            recoverIds.add(8, json["data2"].toString())
            recoverIds.add("$pkgname : X")
        }
        if (json.has("data3")) {
            recoverIds.add(10, json["data3"].toString())
            recoverIds.add("$pkgname : Y")
        }

        val recovered = recoverIds.toTypedArray()
        writer.writeNext(recovered)
        mappingRecords.add(recovered)

        writer.close()
    }

    /**
     * Counts a download once per user and copies the mapping to the user's list; a like (like =
     * true) runs MultiTaskCallback on the same documents instead.
     */
    @JvmStatic
    fun downloadMappingData(iid: String, like: Boolean = false, onComplete: OnCompleteListener<Any>) {
        // iid loses its prefix letter to form the document id.
        val compID = iid.substring(1)
        val userID = Firebase.auth.currentUser?.uid ?: ""
        // Anonymous or signed-out users get no transaction, and onComplete is not called.
        if (Firebase.auth.currentUser?.isAnonymous == false && userID.isNotBlank()) {
            val targetMapping = Firebase.firestore.document("mapping_list/$compID")
            val targetUserDownloads = Firebase.firestore.document("mapping_list/$compID/downloads/$userID")
            val userMappings = Firebase.firestore.collection("/user_list/$userID/models/${Build.MODEL}/mapping")

            (if (like) Firebase.firestore.runTransaction(MultiTaskCallback(targetUserDownloads, targetMapping, userMappings))
            else Firebase.firestore.runTransaction<Any> { transaction ->
                val mappingSnapshot = transaction.get(targetMapping)
                // The per-user marker document makes downloads rise at most once per user. The
                // marker's timestamp is still rewritten on every call; its like stays (false until
                // a like, which MultiTaskCallback counts).
                val marker = transaction.get(targetUserDownloads)
                val alreadyDownloaded = marker.exists()
                if (mappingSnapshot.exists() && !alreadyDownloaded) {
                    transaction.update(targetMapping, "downloads", FieldValue.increment(1))
                }
                transaction.set(targetUserDownloads, mapOf("timestamp" to FieldValue.serverTimestamp(), "like" to (marker.get("like") == true)))
                // The user's copy is named after the mapping's packageName, or after the mapping
                // id when that field is missing, and holds all of the shared document's fields.
                transaction.set(
                    userMappings.document(mappingSnapshot.getString("packageName") ?: targetMapping.id),
                    mappingSnapshot.data ?: mapOf<String, Any>()
                )
            }).addOnCompleteListener(onComplete)
        }
    }

    /**
     * The values 0-3 are the Android Surface rotation constants, so 1 reads as "ROTATION_90".
     * Anything else is shown as a raw number.
     */
    fun rotationToString(rotation: Int): String {
        return when (rotation) {
            0 -> "ROTATION_0"
            1 -> "ROTATION_90"
            2 -> "ROTATION_180"
            3 -> "ROTATION_270"
            else -> "ROTATION_VALUE_$rotation"
        }
    }

    /**
     * The long side over the short side, scaled to a height of 9: 2400x1080 gives 20.0.
     */
    fun getAspectRatio(mode: Display.Mode): Double {
        return max(mode.physicalWidth, mode.physicalHeight) * 9.0 /
            min(mode.physicalWidth, mode.physicalHeight)
    }

    /**
     * True when the id has no row, the row's data0 is blank, or data0 begins with the fixed
     * literal prefix.
     */
    @JvmStatic
    fun isDefaultMapping(mappingId: String): Boolean {
        val getMappingData = getMappingData(mappingId)
        return getMappingData.isBlank() || getMappingData.startsWith("a5000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000")
    }

    /**
     * Case-sensitive: "J1" is not secondary.
     */
    @JvmStatic
    fun isSecondaryId(id: String): Boolean {
        return id.startsWith('j', false)
    }

    /**
     * Case-sensitive check for the prefixes 'i', 'j' or 'k'.
     */
    @JvmStatic
    fun isExtendedId(id: String): Boolean {
        return id.startsWith('i', false) || id.startsWith('j', false) || id.startsWith('k', false)
    }

    /**
     * The ids sent to the server: prefixes 'i' and 'j', but not 'k'.
     */
    @JvmStatic
    fun isPrimaryId(id: String): Boolean {
        return id.startsWith('i', false) || id.startsWith('j', false)
    }

    /**
     * First asks for up to 10 public mappings for this package and device model that have likes.
     * If fewer than orderByThat come back, it asks again without the likes filter, up to 20
     * ordered by downloads. listener gets exactly one result task.
     */
    fun queryMappingsByPackage(pkg: String, orderByThat: Double, listener: OnCompleteListener<QuerySnapshot>) {
        var maxEntries = 10L
        val mappingQueryRef = Firebase.firestore.collection("mapping_list")
        mappingQueryRef
            .whereEqualTo("packageName", pkg)
            .whereEqualTo("private", false)
            .whereEqualTo("models", Build.MODEL)
            .whereGreaterThan("likes", 0)
            .orderBy("likes", Query.Direction.DESCENDING)
            .orderBy("downloads", Query.Direction.DESCENDING)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(maxEntries)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful && task.result.size() < orderByThat) {
                    // maxEntries is captured by the callback, so it becomes 20 for the second
                    // query.
                    maxEntries *= 2
                    mappingQueryRef
                        .whereEqualTo("packageName", pkg)
                        .whereEqualTo("private", false)
                        .whereEqualTo("models", Build.MODEL)
                        .orderBy("downloads", Query.Direction.DESCENDING)
                        .limit(maxEntries)
                        .get()
                        .addOnCompleteListener(listener)
                } else {
                    // A failed first query, or one with enough results, is passed to listener
                    // unchanged.
                    listener.onComplete(task)
                }
            }
    }

    /**
     * Index 0 and any value outside 1-3 give "A". These are the same letters that
     * recoverMappingData puts in its labels.
     */
    fun getMappingSlotName(slotIndex: Int): String {
        return when (slotIndex) {
            1 -> "B"
            2 -> "X"
            3 -> "Y"
            else -> "A"
        }
    }

}
