/*
 * Adapts an array of control groups into ViewPager2 pages, each page a RadioGroup whose buttons
 * take their ids from the selection_ids resource array. Selecting a page or an item calls
 * selectItem, which disposes the previously shown Tunable, inflates the new item's view into the
 * shared container and reports the page and item index to selectionListener. The adapter must be
 * attached to a RecyclerView whose parent is a ViewPager2 before binding, since onBindViewHolder
 * reads viewPager.currentItem. Detaching unregisters the page callback and disposes the shown
 * item.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import pl.seltavan.R
import pl.seltavan.visuals.AdjustSlider
import timber.log.Timber

class TuningGroupAdapter(
    val groups: Array<ControlGroup<Tunable>>,
    private val adjustSlider: AdjustSlider,
    private val container: ViewGroup
) : RecyclerView.Adapter<TuningGroupAdapter.GroupViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(container.context)
    /**
     * One button per entry, so its length caps how many items a page can show; items past the last
     * button get no button.
     */
    private val selectionIds: IntArray
    /**
     * Called with (current page position, item index) after each selection change.
     */
    var selectionListener: ((Int, Int) -> Unit)? = null
    private var selectedGroupItem: Tunable? = null
    private lateinit var viewPager: ViewPager2

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            Timber.d("onPageSelected $position")
            // The group's remembered item is shown again on every page change; a group with no
            // items would make the lookup below throw.
            val group = groups[position]
            val item = group.items[group.selectedIndex]
            this@TuningGroupAdapter.selectItem(group.selectedIndex, item)
        }
    }

    init {
        // Ids are the positions, as getItemId returns.
        setHasStableIds(true)
        val array = adjustSlider.resources.obtainTypedArray(R.array.selection_ids)
        this.selectionIds = IntArray(array.length())
        for (i in 0 until array.length()) {
            // An entry that is not a resource gives -1.
            this.selectionIds[i] = array.getResourceId(i, -1)
        }
        array.recycle()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The cast requires the RecyclerView to sit directly inside a ViewPager2.
        val viewPager = recyclerView.parent as ViewPager2
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(this.pageChangeListener)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = this.groups[position]
        // Only the page currently shown gets its remembered button checked; other pages bind with
        // none checked.
        val isSelected = this.viewPager.currentItem == position
        Timber.d("onBindViewHolder $position")
        // Set before check() below so that call reaches the new listener for this group.
        holder.groupView.setOnCheckedChangeListener(RadioCheckedListener(this, group))
        for (i in 0 until holder.groupView.childCount) {
            val button = holder.groupView.getChildAt(i)
            if (i < group.items.size) {
                val item = group.items[i]
                button.visibility = View.VISIBLE
                val icon = holder.groupView.getChildAt(i).findViewById<ImageView>(android.R.id.icon)
                icon.setImageResource(item.icon)
                val text = holder.groupView.getChildAt(i).findViewById<TextView>(android.R.id.text1)
                text.setText(item.title)
                button.setOnClickListener(GroupItemClickListener(group, i, holder, item))
                if (isSelected && group.selectedIndex == i) {
                    holder.groupView.check(button.id)
                }
            } else {
                button.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val container = this.inflater.inflate(R.layout.tuning_group, parent, false) as RadioGroup
        for (id in this.selectionIds) {
            val button = this.inflater.inflate(R.layout.tuning_item, container, false)
            button.id = id
            // Buttons start hidden; onBindViewHolder shows only those backed by an item.
            button.visibility = View.GONE
            container.addView(button)
        }
        return GroupViewHolder(container)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.viewPager.unregisterOnPageChangeCallback(this.pageChangeListener)
        if (this.selectedGroupItem != null) {
            this.selectedGroupItem!!.dispose()
        }
    }

    fun selectItem(index: Int, item: Tunable) {
        Timber.d("onItemSelectionChanged $item")
        // selectedGroupItem is the item whose view is shown, none after an item without a view. A
        // deferred task leaves the previous item selected until it runs.
        val task = {
            this.selectedGroupItem?.dispose()
            this.container.removeAllViews()
            this.selectedGroupItem = null
            val view = item.onCreateView(this.inflater, this.container, this.adjustSlider)
            if (view != null) {
                this.container.addView(view)
                this.selectedGroupItem = item
            }
        }
        // Reselecting the shown item does nothing, not even the listener call.
        if (this.selectedGroupItem == item) {
            return
        }
        // Changing the container's children during its layout pass is deferred with post.
        if (this.container.isInLayout) {
            this.container.post { task() }
        } else {
            task()
        }
        // The listener fires at once, even when the view swap has only been posted.
        this.selectionListener?.invoke(this.viewPager.currentItem, index)
    }

    override fun getItemCount(): Int {
        return this.groups.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val groupView: RadioGroup = view as RadioGroup
    }

    class ControlGroup<T>(val items: List<T>) {
        /**
         * Index into items, starting at 0, read when the page is selected or bound.
         */
        var selectedIndex: Int = 0
    }

    interface SelectionListener
}
