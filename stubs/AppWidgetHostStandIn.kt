// Stands in for the system's app widget service as the launcher's AppWidgetHost reaches it: it hands
// out widget ids one after another and takes back those the launcher deletes, so [allocated] tells
// which ids the launcher still holds. Views and listening stay with Robolectric's host.
package com.welbebex.launcher.stubs

import android.appwidget.AppWidgetHost
import android.content.Context

class AppWidgetHostStandIn(context: Context, hostId: Int) : AppWidgetHost(context, hostId) {
    val allocated = mutableSetOf<Int>()
    private var next = 1

    /**
     * Ids come from a counter starting at 1, not from the system service.
     */
    override fun allocateAppWidgetId() = next++.also { allocated += it }
    override fun deleteAppWidgetId(appWidgetId: Int) { allocated -= appWidgetId }
}
