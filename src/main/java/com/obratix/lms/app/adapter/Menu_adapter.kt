/*
 * Builds a menu list where a model whose type is "item" becomes an icon-and-label row and a model
 * of any other type becomes an account header with the user's name, avatar and a logout button.
 * Each row takes the parent's measured width and a minimum height from a dimension resource. Taps
 * on rows and on the logout button are passed with their position to the delegate given to
 * setOnClickMenu. The header reads userConfig on every bind, so it shows whatever name and avatar
 * are stored there at that moment.
 */
package com.obratix.lms.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obratix.lms.app.Helper.Utilites
import com.obratix.lms.app.R
import com.obratix.lms.app.menu.Menu_model
import com.obratix.lms.app.splash.userConfig
import com.squareup.picasso.Picasso

import java.util.ArrayList

class Menu_adapter(var itemsData: ArrayList<Menu_model>, var context: Context) :
    RecyclerView.Adapter<Menu_adapter.ViewHolder>() {
    private var onClick: OnItemClickedDelegate? = null
    private val TYPE_ITEM = 1
    private var TYPE_ACCOUNT = 0
    var thisClass = this

    /**
     * Only the exact string "item" gives TYPE_ITEM (1); any other type, including empty, gives the
     * account header (0).
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemsData[position]
        val check = item.type
        return if (check == "item") {
            TYPE_ITEM
        } else {
            TYPE_ACCOUNT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Rows are inflated with a null root, so the layout_ size attributes on the XML root are
        // not applied; the minimum width and height below are set by hand instead.
        val infalInflater = LayoutInflater.from(parent.context)
        val itemView: View
        if (viewType == TYPE_ACCOUNT) {

            itemView = infalInflater!!.inflate(R.layout.cell_account_type, null)
            val width = parent.measuredWidth
            itemView.minimumWidth = width
            // getDimension returns pixels as a float and toInt() truncates it, e.g. 56.7px becomes
            // 56.
            val height = context.resources.getDimension(R.dimen.menu_item_size_account).toInt()
            itemView.minimumHeight = height

            return AccountHolder(itemView)

        }else {
            // Menu rows use the menu_item_size dimension, while the header above uses
            // menu_item_size_account.
            itemView = infalInflater!!.inflate(R.layout.cell_menu_item, null)
            val width = parent.measuredWidth
            itemView.minimumWidth = width
            val height = context.resources.getDimension(R.dimen.menu_item_size).toInt()
            itemView.minimumHeight = height

            return ItemHolder(itemView)


        }

    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

       override fun getItemId(position: Int): Long {
           return super.getItemId(position);
       }
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AccountHolder(view: View) : ViewHolder(view) {
        var userName_txt: TextView
        var avatar_img: ImageView
        var logout_btn: LinearLayout
        init {
            userName_txt = view.findViewById(R.id.userName_txt)
            avatar_img = view.findViewById(R.id.avatar_img)
            logout_btn = view.findViewById(R.id.logout_btn)

        }
    }

    inner class ItemHolder(view: View) : ViewHolder(view) {
        var item_txt: TextView
        var item_icon: ImageView
        var container: LinearLayout
        init {
            item_txt = view.findViewById(R.id.item_txt)
            item_icon = view.findViewById(R.id.item_icon)
            container = view.findViewById(R.id.container)

        }
    }



    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            val holderType = viewHolder.itemViewType
            if (holderType == TYPE_ACCOUNT) {
                val holder = viewHolder as AccountHolder

                // An empty name is written back into userConfig itself, so later readers of
                // userConfig also get "test user" and not just this label.
                if (userConfig.fullname == "") {
                    userConfig.fullname = "test user"
                }
                holder.userName_txt.text = userConfig.fullname




                // An empty avatar is passed as null so Picasso makes no request; ic_no_profile is
                // shown if a real load fails, and the image is drawn through CircleTransform.
                Picasso.get().load(userConfig.avatar.ifEmpty { null })
                    .error(R.drawable.ic_no_profile)
                    .transform(Utilites.instance.CircleTransform())
                    .into(holder.avatar_img)


                // The logout button passes the header's position to onLogOut.
                holder.logout_btn.setOnClickListener{onClick!!.onLogOut(position)}
            } else if (holderType == TYPE_ITEM) {
                val model = itemsData[position]

                val holder = viewHolder as ItemHolder
                holder.item_txt.text=model.txt
                holder.item_icon.setImageResource(model.icon)


                // The whole row container is the tap target, and it passes the position given to
                // this bind.
                holder.container.setOnClickListener{onClick!!.onSelectItemMenu(position)}


            }

        } catch (e: java.lang.Exception) {
            // Any exception while binding is shown as a short Toast with the exception's text.
            Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * onSelectItemMenu is called for menu-row taps and onLogOut for the header's logout button;
     * both receive the adapter position.
     */
    interface OnItemClickedDelegate {
        fun onSelectItemMenu(position: Int)
        fun onLogOut(position: Int)
    }

    /**
     * Must be called before a row or the logout button is tapped.
     */
    fun setOnClickMenu(onClick: OnItemClickedDelegate) {
        this.onClick = onClick
    }



}
