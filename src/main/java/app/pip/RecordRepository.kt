package app.pip

import _sg.crash.AppContextHolder
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * A saved auto-click record.
 */
data class Record(val name: String)

/**
 * The auto-click records, kept in the app's SharedPreferences as a JSON array of {"name": ...}.
 */
object RecordRepository {
    private const val KEY = "records"

    private fun preferences() =
        AppContextHolder.ActivityTracker.getContext().getSharedPreferences("gamehelper_records", Context.MODE_PRIVATE)

    fun loadRecords(): MutableList<Record> {
        val array = JSONArray(preferences().getString(KEY, "[]"))
        return MutableList(array.length()) { Record(array.getJSONObject(it).getString("name")) }
    }

    fun saveRecords(records: List<Record>) {
        val array = JSONArray()
        records.forEach { array.put(JSONObject().put("name", it.name)) }
        preferences().edit().putString(KEY, array.toString()).apply()
    }
}
