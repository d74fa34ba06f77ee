package com.welbebex.launcher.ui.screens.engineering

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welbebex.launcher.data.CardConfig
import com.welbebex.launcher.data.CardType
import com.welbebex.launcher.data.UserPreferences
import com.welbebex.launcher.ui.theme.WelbebexColors
import com.welbebex.launcher.ui.theme.WelbebexIcons
import com.welbebex.launcher.ui.theme.WelbebexStrings
import com.welbebex.launcher.ui.theme.WelbebexTypography
import org.json.JSONArray
import org.json.JSONObject

/**
 * Data tab: saves the current layout under a name in prefs (a name already used is overwritten)
 * and loads a saved one back through onLoadPreset.
 */
@Composable
fun TabData(prefs: UserPreferences, onLoadPreset: (List<CardConfig>) -> Unit, currentLayout: List<CardConfig>) {
    // Kept with remember only, so a typed name lasts across recompositions but is cleared after
    // each save.
    var presetName by remember { mutableStateOf("") }

    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                EngineeringSectionHeader(WelbebexStrings.layoutPresets, WelbebexColors.lavender)
                OutlinedTextField(
                    value = presetName,
                    onValueChange = { presetName = it },
                    label = { Text(WelbebexStrings.presetName, style = WelbebexTypography.labelSmall) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = WelbebexColors.lavender)
                )
                // The button is disabled while the name is blank, and the click handler checks
                // again before saving anything.
                EngineeringButton(WelbebexStrings.saveCurrentLayout, WelbebexIcons.download, presetName.isNotBlank(), {
                    if (presetName.isNotBlank()) {
                        // Only the trimmed name is stored, so " Home " and "Home" are saved under
                        // the same key.
                        prefs.saveLayoutPreset(presetName.trim(), presetJson(currentLayout))
                        presetName = ""
                    }
                }, WelbebexColors.lavender, WelbebexColors.darkGray)
                EngineeringSectionFooter(WelbebexStrings.layoutPresetsFooter)
            }
        }

        TacticalContainer {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                EngineeringSectionHeader(WelbebexStrings.loadPreset, WelbebexColors.blue)
                // With no presets only this footer shows, because the loop below then draws no
                // buttons.
                if (prefs.savedPresets.isEmpty()) EngineeringSectionFooter(WelbebexStrings.noPresets)
                // toSortedMap orders the buttons by String comparison, which is case-sensitive
                // ("Zed" before "alpha"). Each preset is parsed only when its button is tapped, so
                // a JSONException from bad JSON is thrown from that click.
                prefs.savedPresets.toSortedMap().forEach { (name, json) ->
                    EngineeringButton(name, WelbebexIcons.grid, true, { onLoadPreset(presetCards(json)) }, WelbebexColors.blue, WelbebexColors.blue)
                }
            }
        }
    }
}

/** The layout as JSON text, one object per card in layout order. */
private fun presetJson(cards: List<CardConfig>): String = JSONArray(cards.map { c ->
    JSONObject().put("id", c.id).put("type", c.type.name).put("title", c.title).put("subtitle", c.subtitle)
        .put("iconName", c.iconName).put("colorName", c.colorName).put("gridSpanX", c.gridSpanX).put("gridSpanY", c.gridSpanY)
        .put("isVisible", c.isVisible).put("intentPackage", c.intentPackage).put("swipeActions", JSONObject(c.swipeActions.toMap()))
        .put("galleryBucketId", c.galleryBucketId).put("galleryBucketName", c.galleryBucketName).put("isStackedBelow", c.isStackedBelow)
        .put("gridCol", c.gridCol).put("gridRow", c.gridRow).put("gridInitialized", c.gridInitialized).put("appWidgetId", c.appWidgetId)
        .put("widgetProviderPackage", c.widgetProviderPackage).put("widgetProviderClass", c.widgetProviderClass)
        .put("iconPackPackage", c.iconPackPackage).put("iconPackDrawableName", c.iconPackDrawableName).put("opacity", c.opacity.toDouble())
        .put("showRam", c.showRam).put("showStorage", c.showStorage).put("useAppIcon", c.useAppIcon).put("doubleTapPackage", c.doubleTapPackage)
        .put("notificationApps", JSONArray(c.notificationApps)).put("notificationMaxCount", c.notificationMaxCount)
        .put("commsApps", JSONArray(c.commsApps)).put("commsNotifHidden", JSONArray(c.commsNotifHidden.toList()))
        .put("backgroundImageUri", c.backgroundImageUri)
}).toString()

/** The cards of a preset saved by presetJson. */
private fun presetCards(json: String): List<CardConfig> = JSONArray(json).let { a -> List(a.length()) { a.getJSONObject(it) } }.map { o ->
    // A null value is left out of the JSON, so a missing key reads back as null.
    fun str(key: String) = if (o.isNull(key)) null else o.getString(key)
    // A missing key or a non-array value throws JSONException rather than yielding an empty list.
    fun strings(key: String) = o.getJSONArray(key).let { a -> MutableList(a.length()) { a.getString(it) } }
    // Every key presetJson writes must be read back here under the same name. getString, getInt
    // and getBoolean throw JSONException when a key is absent. CardType.valueOf throws for a type
    // name the enum no longer has. opacity was written as a Double and is narrowed back to Float.
    CardConfig(
        id = o.getString("id"), type = CardType.valueOf(o.getString("type")), title = o.getString("title"),
        subtitle = o.getString("subtitle"), iconName = o.getString("iconName"), colorName = o.getString("colorName"),
        gridSpanX = o.getInt("gridSpanX"), gridSpanY = o.getInt("gridSpanY"), isVisible = o.getBoolean("isVisible"),
        intentPackage = str("intentPackage"),
        swipeActions = o.getJSONObject("swipeActions").let { s -> s.keys().asSequence().associateWith { s.getString(it) }.toMutableMap() },
        galleryBucketId = str("galleryBucketId"), galleryBucketName = str("galleryBucketName"),
        isStackedBelow = o.getBoolean("isStackedBelow"), gridCol = o.getInt("gridCol"), gridRow = o.getInt("gridRow"),
        gridInitialized = o.getBoolean("gridInitialized"), appWidgetId = o.getInt("appWidgetId"),
        widgetProviderPackage = str("widgetProviderPackage"), widgetProviderClass = str("widgetProviderClass"),
        iconPackPackage = str("iconPackPackage"), iconPackDrawableName = str("iconPackDrawableName"),
        opacity = o.getDouble("opacity").toFloat(), showRam = o.getBoolean("showRam"), showStorage = o.getBoolean("showStorage"),
        useAppIcon = o.getBoolean("useAppIcon"), doubleTapPackage = str("doubleTapPackage"),
        notificationApps = strings("notificationApps"), notificationMaxCount = o.getInt("notificationMaxCount"),
        commsApps = strings("commsApps"), commsNotifHidden = strings("commsNotifHidden").toMutableSet(),
        backgroundImageUri = str("backgroundImageUri")
    )
}
