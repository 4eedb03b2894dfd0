/*
 * Shows each record as a row with its name. The row's delete control removes that record from
 * records, saves what is left through RecordRepository and animates the removal. When the list
 * becomes empty it also calls emptyStateUpdater.
 */
package _sg.adapter

import _sg.util.Toaster
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.pip.Record
import app.pip.RecordRepository
import com.ssy185.sdk.feature.model.GmSpaceLinkerConfig

/**
 * The auto-click records, a row each: the record's name and a delete control that removes it.
 */
class RecordAdapter(private val context: Context, var records: MutableList<Record>) :
    RecyclerView.Adapter<RecordAdapter.Holder>() {
    var config: GmSpaceLinkerConfig? = null

    /**
     * Called when the last record has been deleted.
     */
    var emptyStateUpdater: (() -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up by id name when the holder is made, so the row layout needs
         * record_name to be a TextView or this cast fails.
         */
        val name = Toaster.instance.findView("record_name", view) as TextView
        val delete: View = Toaster.instance.findView("record_delete", view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = context.resources.getIdentifier("gamehelper_record_item", "layout", context.packageName)
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun getItemCount(): Int = records.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = records[position].name
        holder.delete.setOnClickListener {
            // Read at click time rather than using the bound position, because earlier deletions
            // shift rows: after row 0 goes, the row bound at 2 sits at 1.
            val index = holder.adapterPosition
            records.removeAt(index)
            RecordRepository.saveRecords(records)
            notifyItemRemoved(index)
            if (records.isEmpty()) emptyStateUpdater?.invoke()
        }
    }
}
