/*
 * Handles touches for a key-mapping editor, working entirely on state held by the
 * KeyMappingActivity it is given. With mode 0 it drags the menu card along one axis, chosen by the
 * activity's layoutMode, and keeps it inside a band of the screen. Any other mode drags on-screen
 * buttons through moveButton and stores the layout with saveButtonSetting on release. A release
 * after a hold longer than longPressTimeout then hands the view to setButtonStick or
 * setButtonNormal. The down, move and up handlers share touchDownTime, so the hold is timed from
 * the down event or from the last move of more than 10 pixels.
 */
package app.mapping

import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.tellaren.shaksapp.services.KeyMappingActivity
import gamepad2.GamepadAdminList
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlin.math.abs

/**
 * mode is read on every event but never changed, so one listener serves either the menu card (0)
 * or buttons (any other value).
 */
class KeyMappingTouchListener(val activity: KeyMappingActivity, val mode:Int) : View.OnTouchListener{
    /**
     * Returns true only when the event is handled as a drag; false leaves the event to the view's
     * own touch handling.
     */
    override fun onTouch(v: View?, ev: MotionEvent?): Boolean {
        var isTouched = false
        with(activity){
            when(mode){
                0 ->{            //MenuCard
                    if(layoutMode == 1) {//横
                        // Centres the card on the finger, then clamps it to 10%–70% of
                        // screenWidth; with screenWidth 1000, width 200 and rawX 900, x becomes
                        // 800, which exceeds 700 and is set to 700.
                        cardMenu.x = ev!!.rawX - cardMenu.width / 2
                        if (cardMenu.x >= (screenWidth * 0.7)) {
                            cardMenu.x = (screenWidth * 0.7f)
                        }
                        if (cardMenu.x <= (screenWidth * 0.1)) {
                            cardMenu.x = (screenWidth * 0.1f)
                        }
                    } else {    //縦
                        // The vertical band runs from 20% to 70% of screenHeight, so its upper
                        // limit is wider than the horizontal 10% one.
                        cardMenu.y = ev!!.rawY - cardMenu.height / 2
                        if (cardMenu.y >= (screenHeight * 0.7)) {
                            cardMenu.y = (screenHeight * 0.7f)
                        }
                        if (cardMenu.y <= (screenHeight * 0.2)) {
                            cardMenu.y = (screenHeight * 0.2f)
                        }
                    }
                    // Every menu-card event is consumed, whatever its action.
                    isTouched = true
                }else ->{   //移動モード
                    // Buttons are dragged only while touchMode is 0; otherwise nothing moves and
                    // the event is not consumed.
                    if(touchMode == 0){
                        // Touches from the default gamepad's device are ignored; when no default
                        // gamepad is set, deviceId is compared with null and every touch passes.
                        if(ev!!.deviceId != GamepadAdminList.defaultGamepad?.deviceId) {
                            // The cutout is only queried on Android Q and later; older versions
                            // always take the last branch, which passes raw coordinates without
                            // the offset.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (mainDisplay.cutout != null) {
                                    // with a display cutout the button is moved by the touch offset
                                    when (ev.action) {
                                        MotionEvent.ACTION_DOWN -> {
                                            // Starts the hold timer that ACTION_UP compares with
                                            // longPressTimeout.
                                            touchDownTime = SystemClock.elapsedRealtime()
                                        }
                                        MotionEvent.ACTION_MOVE -> {
                                            // The previous position comes from the button's entry
                                            // in buttonInfoMap when it has one, otherwise from the
                                            // view itself.
                                            val currentX = buttonInfoMap[v]?.x ?: v!!.x
                                            val currentY = buttonInfoMap[v]?.y ?: v!!.y
                                            moveButton(
                                                v as ImageView,
                                                (ev.rawX - touchOffsetX),
                                                (ev.rawY - touchOffsetY)
                                            )
                                            // Sum of the horizontal and vertical shift from the
                                            // previous position; going from (100,100) to (106,107)
                                            // gives 6+7=13.
                                            val distance =
                                                abs((ev.rawX - touchOffsetX) - currentX) + abs((ev.rawY - touchOffsetY) - currentY)
                                            // A shift above 10 restarts the hold timer, so a long
                                            // press counts only while the finger stays nearly
                                            // still; 13 restarts it, while 4+5=9 would not.
                                            if (distance > 10f) {
                                                Log.i("KeyMappingActivity", "moved!: x: ${abs((ev.rawX - touchOffsetX) - currentX)} + y: ${abs((ev.rawY - touchOffsetY) - currentY)}")
                                                touchDownTime = SystemClock.elapsedRealtime()
                                            }
                                        }
                                        MotionEvent.ACTION_UP -> {
                                            // The release point is applied before saving, so the
                                            // stored layout includes it.
                                            moveButton(
                                                v as ImageView,
                                                (ev.rawX - touchOffsetX),
                                                (ev.rawY - touchOffsetY)
                                            )
                                            saveButtonSetting()
                                            val timeDistance =
                                                SystemClock.elapsedRealtime() - touchDownTime
                                            val msg = "setButtonSetting: timeDistance: $timeDistance"
                                            Firebase.crashlytics.log("INFO: KeyMappingActivity: $msg")
                                            // A release more than longPressTimeout after the last
                                            // timer restart counts as a long press; shorter
                                            // touches only move and save.
                                            if (timeDistance > longPressTimeout) {
                                                // The two touch-stick views go to setButtonStick;
                                                // every other button goes to setButtonNormal.
                                                if (v?.id == touchStickLeft.id || v?.id == touchStickRight.id) {
                                                    setButtonStick(v as ImageView)
                                                } else {
                                                    setButtonNormal(v as ImageView)
                                                }
                                            }
                                        }
                                        else -> {

                                        }
                                    }
                                } else {    //no cutout
                                    // Same sequence as the cutout branch, except that moveButton
                                    // receives the raw screen coordinates with no touch offset
                                    // subtracted.
                                    when (ev.action) {
                                        MotionEvent.ACTION_DOWN -> {
                                            touchDownTime = SystemClock.elapsedRealtime()
                                        }
                                        MotionEvent.ACTION_MOVE -> {
                                            val currentX = buttonInfoMap[v]?.x ?: v!!.x
                                            val currentY = buttonInfoMap[v]?.y ?: v!!.y
                                            moveButton(
                                                v as ImageView,
                                                ev.rawX,
                                                ev.rawY
                                            )
                                            val distance =
                                                abs((ev.rawX - touchOffsetX) - currentX) + abs((ev.rawY - touchOffsetY) - currentY)
                                            if (distance > 10f) {
                                                Log.i("KeyMappingActivity", "moved!: x: ${abs((ev.rawX - touchOffsetX) - currentX)} + y: ${abs((ev.rawY - touchOffsetY) - currentY)}")
                                                touchDownTime = SystemClock.elapsedRealtime()
                                            }
                                        }
                                        MotionEvent.ACTION_UP -> {
                                            moveButton(
                                                v as ImageView,
                                                ev.rawX,
                                                ev.rawY
                                            )
                                            saveButtonSetting()
                                            val timeDistance =
                                                SystemClock.elapsedRealtime() - touchDownTime
                                            val msg = "setButtonSetting: timeDistance: $timeDistance"
                                            Firebase.crashlytics.log("INFO: KeyMappingActivity: $msg")
                                            if (timeDistance > longPressTimeout) {
                                                if (v?.id == touchStickLeft.id || v?.id == touchStickRight.id) {
                                                    setButtonStick(v as ImageView)
                                                } else {
                                                    setButtonNormal(v as ImageView)
                                                }
                                            }
                                        }
                                        else -> {

                                        }
                                    }
                                }
                            } else {    //not Q
                                // Before Android Q the cutout is not checked and buttons follow
                                // the raw coordinates, as in the no-cutout branch.
                                when (ev.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        touchDownTime = SystemClock.elapsedRealtime()
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        val currentX = buttonInfoMap[v]?.x ?: v!!.x
                                        val currentY = buttonInfoMap[v]?.y ?: v!!.y
                                        moveButton(
                                            v as ImageView,
                                            ev.rawX,
                                            ev.rawY
                                        )
                                        val distance =
                                            abs((ev.rawX - touchOffsetX) - currentX) + abs((ev.rawY - touchOffsetY) - currentY)
                                        if (distance > 10f) {
                                            Log.i("KeyMappingActivity", "moved!: x: ${abs((ev.rawX - touchOffsetX) - currentX)} + y: ${abs((ev.rawY - touchOffsetY) - currentY)}")
                                            touchDownTime = SystemClock.elapsedRealtime()
                                        }
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        moveButton(
                                            v as ImageView,
                                            ev.rawX,
                                            ev.rawY
                                        )
                                        saveButtonSetting()
                                        val timeDistance =
                                            SystemClock.elapsedRealtime() - touchDownTime
                                        val msg = "setButtonSetting: timeDistance: $timeDistance"
                                        Firebase.crashlytics.log("INFO: KeyMappingActivity: $msg")
                                        if (timeDistance > longPressTimeout) {
                                            if (v?.id == touchStickLeft.id || v?.id == touchStickRight.id) {
                                                setButtonStick(v as ImageView)
                                            } else {
                                                setButtonNormal(v as ImageView)
                                            }
                                        }
                                    }
                                    else -> {

                                    }
                                }
                            }
                            // Runs for every action, including those the when ignores; the event
                            // is consumed only when the view is in touch mode.
                            if (v != null) {
                                if (v.isInTouchMode) {
                                    isTouched = true
                                }
                            }
                        }
                    }
                }
            }
        }
        return isTouched
    }
}
