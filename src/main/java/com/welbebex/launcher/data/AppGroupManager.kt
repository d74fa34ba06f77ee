/*
 * Keeps the user's app groups (id, name, icon, color, package names) in a Compose-observable list
 * and mirrors it as one JSON array in private SharedPreferences. The constructor loads the saved
 * array. Every mutator replaces or removes whole AppGroup values by index and then rewrites the
 * full array through saveGroups. Packages can be sorted into groups named after categories from
 * CategoryConstants.packageCategoryMap, or from keyword matching when a single new app is added.
 */
package com.welbebex.launcher.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import org.json.JSONArray
import org.json.JSONObject

// ============================================
// APP GROUP MANAGER - Uygulama grupları
// ============================================

class AppGroupManager(context: Context) {
    
    /**
     * Only the "groups_json" key of this file is read and written here; its value holds the whole
     * list at once.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("welbebex_app_groups", Context.MODE_PRIVATE)
    
    /**
     * A snapshot state list, so composables reading groups are notified when an element is
     * replaced by index, not only when elements are added or removed.
     */
    private val _groups = mutableStateListOf<AppGroup>()
    /**
     * A read-only view of the same list rather than a copy, so callers see later changes but
     * cannot mutate it.
     */
    val groups: List<AppGroup> get() = _groups

    init {
        loadGroups()
    }
    
    /**
     * Replaces the in-memory list with the stored array. The "[]" default makes a first run yield
     * no groups.
     */
    fun loadGroups() {
        _groups.clear()
        val jsonString = prefs.getString("groups_json", "[]") ?: "[]"
        // If an entry lacks "id", "name" or "packages", or the JSON is malformed, the exception
        // ends the loop. Groups parsed before that entry stay in the list, and the rest are
        // dropped with only a log line.
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val group = AppGroup(
                    id = obj.getString("id"),
                    name = obj.getString("name"),
                    icon = obj.optString("icon", "Folder"),
                    colorName = obj.optString("color", "Orange"),
                    packageNames = mutableListOf<String>().apply {
                        val pkgsArray = obj.getJSONArray("packages")
                        for (j in 0 until pkgsArray.length()) {
                            add(pkgsArray.getString(j))
                        }
                    }
                )
                _groups.add(group)
            }
        } catch (e: Exception) {
            Log.e("AppGroupManager", "Error loading groups", e)
        }
    }
    
    /**
     * Always serialises the full list, so each change rewrites every group. apply() writes to disk
     * asynchronously, while the in-memory list is already updated.
     */
    private fun saveGroups() {
        val jsonArray = JSONArray()
        _groups.forEach { group ->
            val obj = JSONObject().apply {
                put("id", group.id)
                put("name", group.name)
                put("icon", group.icon)
                // The "color" key here is the one loadGroups reads back into colorName.
                put("color", group.colorName) // Store as String to match data class
                
                val pkgsArray = JSONArray()
                group.packageNames.forEach { pkgsArray.put(it) }
                put("packages", pkgsArray)
            }
            jsonArray.put(obj)
        }
        
        prefs.edit().putString("groups_json", jsonArray.toString()).apply()
    }
    
    /**
     * The id is the current time in milliseconds as text. It is used to address the group in every
     * later update and delete call.
     */
    fun createGroup(name: String, icon: String = "Folder", color: String = "Orange", initialApps: List<String> = emptyList()) {
        val newGroup = AppGroup(
            id = System.currentTimeMillis().toString(),
            name = name,
            icon = icon,
            colorName = color,
            packageNames = initialApps
        )
        _groups.add(newGroup)
        saveGroups()
    }
    
    /**
     * An unknown groupId is ignored without saving. The package list is carried over by copy.
     */
    fun updateGroup(groupId: String, name: String, icon: String, color: String) {
        val index = _groups.indexOfFirst { it.id == groupId }
        if (index != -1) {
            _groups[index] = _groups[index].copy(name = name, icon = icon, colorName = color)
            saveGroups()
        }
    }
    
    fun deleteGroup(groupId: String) {
        // Saves even when no group matched, which rewrites unchanged data.
        _groups.removeAll { it.id == groupId }
        saveGroups()
    }
    
    fun addAppsToGroup(groupId: String, packageNames: List<String>) {
        val index = _groups.indexOfFirst { it.id == groupId }
        if (index != -1) {
            val current = _groups[index]
            // Combine and unique elements
            val newPackages = (current.packageNames + packageNames).distinct()
            
            // Only update if something changed
            if (newPackages.size != current.packageNames.size) {
                _groups[index] = current.copy(packageNames = newPackages)
                saveGroups()
            }
        }
    }
    
    fun removeAppsFromGroup(groupId: String, packageNames: List<String>) {
        val index = _groups.indexOfFirst { it.id == groupId }
        if (index != -1) {
            val current = _groups[index]
            // Subtracting a set removes every occurrence of each name. For example, [a, b, c]
            // minus {b, x} gives [a, c], a size change that triggers a save.
            val newPackages = current.packageNames - packageNames.toSet()
            
            if (newPackages.size != current.packageNames.size) {
                _groups[index] = current.copy(packageNames = newPackages)
                saveGroups()
            }
        }
    }
    
    fun addAppToGroup(groupId: String, packageName: String) {
        val index = _groups.indexOfFirst { it.id == groupId }
        if (index != -1) {
            val current = _groups[index]
            if (!current.packageNames.contains(packageName)) {
                val newPackages = current.packageNames + packageName
                _groups[index] = current.copy(packageNames = newPackages)
                saveGroups()
            }
        }
    }
    
    fun removeAppFromGroup(groupId: String, packageName: String) {
        val index = _groups.indexOfFirst { it.id == groupId }
        if (index != -1) {
            val current = _groups[index]
            // Minus on a single element drops only its first occurrence. The save happens even if
            // the package was not in the group.
            val newPackages = current.packageNames - packageName
            _groups[index] = current.copy(packageNames = newPackages)
            saveGroups()
        }
    }
    
    // Auto-group apps by category patterns
    fun autoGroupApps(apps: List<Pair<String, String>>) { // packageName to appLabel
        // Önceki otomatik grupları temizle (destructive overhaul)
        _groups.clear()
        
        val categoryGroups = mutableMapOf<String, MutableList<String>>()
        val packageCategories = CategoryConstants.packageCategoryMap // Use global map
        
        apps.forEach { (pkg, label) ->
            // Determine category
            var category = packageCategories[pkg]
            
            // Global map'te yoksa "Diğer" kategorisine koy
            if (category == null) {
                 category = "Diğer" // Default to "Diğer" instead of inferring deep here
            }
            
            categoryGroups.getOrPut(category) { mutableListOf() }.add(pkg)
        }
        
        // Grupları oluştur
        categoryGroups.entries.sortedBy { it.key }.forEach { (category, packages) ->
            if (packages.isNotEmpty()) {
                 // The category hash is appended because groups built in this loop may share the
                 // same millisecond.
                 val categoryId = "${System.currentTimeMillis()}_${category.hashCode()}" 
                 val group = AppGroup(categoryId, category, packages, "Folder", "Orange")
                 _groups.add(group)
            }
        }
        
        saveGroups()
    }
    
    // Yeni uygulama eklendiğinde kategorize et
    fun addNewAppToCategory(packageName: String, label: String) {
        // Groups are matched by name equal to the category, so a user group whose name equals a
        // category name also receives the app.
        val category = CategoryConstants.packageCategoryMap[packageName]
            ?: inferCategory(packageName, label) // Fallback algoritma
        
        // Mevcut grupta var mı?
        val existingGroup = _groups.find { it.name == category }
        if (existingGroup != null) {
            if (!existingGroup.packageNames.contains(packageName)) {
                // AppGroup olduğu için yine copy kullanıyoruz
                val updatedGroup = existingGroup.copy(packageNames = existingGroup.packageNames + packageName)
                // indexOf finds the group by data-class equality, comparing all fields rather than
                // the id.
                val index = _groups.indexOf(existingGroup)
                _groups[index] = updatedGroup
                saveGroups()
            }
        } else {
            // Yeni grup oluştur
            val newGroup = AppGroup(
                id = "${System.currentTimeMillis()}_${category.hashCode()}",
                name = category,
                icon = "Folder",
                colorName = "Violet",
                packageNames = listOf(packageName)
            )
            _groups.add(newGroup)
            saveGroups()
        }
    }
    
        /**
         * Changed groups are swapped in place by index while iterating; this keeps the list size
         * fixed, so the loop's indices stay valid. Groups that this removal empties are pruned
         * afterwards; a group that was already empty, such as one just created, stays.
         */
        fun removeAppFromAllGroups(packageName: String) {
            var changed = false
            val emptied = mutableSetOf<String>()
            _groups.forEachIndexed { index, group ->
                if (group.packageNames.contains(packageName)) {
                    _groups[index] = group.copy(packageNames = group.packageNames - packageName)
                    if (_groups[index].packageNames.isEmpty()) emptied += group.id
                    changed = true
                }
            }
            
            // Temizlik: Boşalan grupları sil
            _groups.removeAll { it.id in emptied }
            
            if (changed) saveGroups()
        }
    
    /**
     * Substring tests on the lowercased package name and label, checked in order, where the first
     * match wins. For example, "com.example.playmusic" contains "play" and becomes "Oyunlar", even
     * though it also contains "music".
     */
    private fun inferCategory(packageName: String, label: String): String {
        val pkg = packageName.lowercase()
        val lbl = label.lowercase()
        
        return when {
            pkg.contains("game") || pkg.contains("play") || lbl.contains("oyun") || lbl.contains("game") -> "Oyunlar"
            pkg.contains("chat") || pkg.contains("message") || pkg.contains("mail") || lbl.contains("mesaj") || lbl.contains("chat") -> "Mesajlaşma"
            pkg.contains("social") || lbl.contains("sosyal") -> "Sosyal"
            pkg.contains("music") || pkg.contains("video") || pkg.contains("stream") || lbl.contains("müzik") || lbl.contains("video") -> "Medya"
            pkg.contains("shop") || pkg.contains("store") || pkg.contains("market") || lbl.contains("alışveriş") || lbl.contains("mağaza") -> "Alışveriş"
            pkg.contains("camera") || pkg.contains("photo") || pkg.contains("edit") || lbl.contains("kamera") || lbl.contains("fotoğraf") -> "Fotoğraf"
            pkg.contains("map") || pkg.contains("nav") || pkg.contains("gps") || lbl.contains("harita") || lbl.contains("navigasyon") -> "Navigasyon"
            pkg.contains("food") || pkg.contains("yemek") || pkg.contains("delivery") || lbl.contains("yemek") -> "Yemek"
            pkg.contains("health") || pkg.contains("fit") || pkg.contains("sport") || lbl.contains("sağlık") || lbl.contains("spor") -> "Sağlık"
            pkg.contains("file") || pkg.contains("doc") || pkg.contains("note") || lbl.contains("dosya") || lbl.contains("not") -> "Dosyalar"
            pkg.contains("setting") || pkg.contains("system") || pkg.contains("config") || lbl.contains("ayar") || lbl.contains("sistem") -> "Sistem"
            else -> "Diğer"
        }
    }

    
    /**
     * Exposes the same map as CategoryConstants.packageCategoryMap through a getter, so it is read
     * again on each access rather than copied.
     */
    companion object {
        // Paket -> kategori eşlemesi
        val packageCategories: Map<String, String>
            get() = CategoryConstants.packageCategoryMap
    }
}
