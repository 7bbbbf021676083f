/*
 * Backs an expandable FAQ list in which each Question is a group with exactly one child. The group
 * row shows the question as HTML and turns blue when expanded. The child row shows the answer as
 * HTML with clickable links. The adapter is Serializable and can be stored under getAdapterKey.
 * Because the context is not serialized, restore must reattach it before any rows are inflated.
 */
package nz.co.obretor.ondemand.ui.help

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.welveza.android.widget.TextView
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.play.model.Question
import java.io.Serializable

class FAQListAdapter(@Transient private var context: Context?, private val questions: List<Question>?) : BaseExpandableListAdapter(), Serializable {

    companion object {
        private val adapterKey: String = "key.faq.expandablelistadapter"

        fun getAdapterKey(): String {
            return adapterKey
        }

        // Reattaches the context, which is not serialized, to a deserialized adapter.
        fun restore(adapter: Serializable, context: Context): FAQListAdapter {
            val restored = adapter as FAQListAdapter
            restored.context = context
            return restored
        }
    }

    override fun getGroupCount(): Int {
        if (questions != null) {
            return questions.size
        }
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each question has one child, its answer. A null list or a group index past the end gives
        // 0 children.
        if (questions == null || questions.size <= groupPosition) {
            return 0
        }
        return 1
    }

    override fun getGroup(groupPosition: Int): Any? {
        return questions?.get(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // The child is the same Question as its group, and childPosition is ignored.
        return questions?.get(groupPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Every group's single child gets id 0, and hasStableIds reports false.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_faq_group, null)
        }
        val question = getGroup(groupPosition) as Question?
        if (question != null) {
            val text = question.question
            val textView = convertView!!.findViewById<TextView>(R.id.listitem_faq_question)
            textView.text = Html.fromHtml(text ?: "")
            // The colour is set on every bind, so a recycled row does not keep the colour of its
            // previous state.
            textView.setTextColorResource(if (isExpanded) R.color.TvnzBlue else R.color.Black)
        }
        return convertView!!
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_faq_child, null)
        }
        val question = getChild(groupPosition, childPosition) as Question?
        if (question != null) {
            var html = question.answer
            if (html != null) {
                // Relative links such as href="/content/..." are made absolute on the host in this
                // string, so they still open once they are tapped.
                html = html.replace("href=\"/content", "href=\"http://www.broadcaster.example/content")
            }
            val textView = convertView!!.findViewById<TextView>(R.id.listitem_faq_answer)
            textView.text = Html.fromHtml(html ?: "")
            // Without LinkMovementMethod, the links in the answer would be rendered but could not
            // be tapped.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        return convertView!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
