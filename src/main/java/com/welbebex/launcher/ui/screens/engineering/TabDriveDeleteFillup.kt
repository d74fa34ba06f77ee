/*
 * Suspend function object that deletes the stored fuel fillup whose id matches the given entity,
 * and it ignores its CoroutineScope argument.
 */
package com.welbebex.launcher.ui.screens.engineering

import com.welbebex.launcher.data.db.FuelFillupEntity
import com.welbebex.launcher.data.db.TripDatabase
import kotlinx.coroutines.CoroutineScope

internal class TabDriveDeleteFillup(
    private val tripDb: TripDatabase,
    private val fillup: FuelFillupEntity,
) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    tripDb.fuelFillupDao().deleteFillup(fillup.id)
  }
}
