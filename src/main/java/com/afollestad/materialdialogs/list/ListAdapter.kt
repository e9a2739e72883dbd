package com.afollestad.materialdialogs.list

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Retrieves the [RecyclerView.Adapter] instance being used to render the items in the dialog's list
 * if one has been set, `null` otherwise.
 */
fun MaterialDialog.getListAdapter(): RecyclerView.Adapter<*>? =
  view.contentLayout.recyclerView?.adapter
