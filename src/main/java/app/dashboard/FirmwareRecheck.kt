package app.dashboard

import com.tellaren.shaksapp.ui.dashboard.DashboardFragment
import gamepad2.Gamepad

// Проверка обновления прошивки по данным json, если фрагмент ещё активен
class FirmwareRecheck(
    private val fragment: DashboardFragment,
    private val gamepad: Gamepad,
) {

    /**
     * The json check is skipped while the fragment is detached or being removed.
     */
    suspend operator fun invoke() {


        with(fragment) {
            if (isAdded && !isRemoving) {
                DashboardFragment.checkFirmwareJson(fragment, gamepad)
            }
        }
    }
}
