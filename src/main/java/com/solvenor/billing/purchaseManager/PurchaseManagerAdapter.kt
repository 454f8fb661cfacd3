/*
 * Renders one row per Purchase, pairing each with its matching SkuDetails for name, price and
 * type. The caller replaces purchaseList and skuDetails and then notifies the adapter.
 * onBindViewHolder looks up the details for each purchase and passes a 1-based index. bind then
 * fills the text fields, maps the purchase state to a label and a color, and stripes rows by
 * parity.
 */
package com.solvenor.billing.purchaseManager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solvenor.billinglibrary.R

class PurchaseManagerAdapter : RecyclerView.Adapter<PurchaseManagerAdapter.PurchaseViewHolder>() {
    /**
     * Replaced wholesale by the caller; assigning it does not refresh the list, so a
     * notifyDataSetChanged call must follow, as the fragment does.
     */
    var purchaseList: List<Purchase> = listOf()
    /**
     * Searched per row, so it may be shorter than purchaseList or in any order; a row with no
     * match leaves name, price and type empty.
     */
    var skuDetails: List<SkuDetails> = listOf()

    class PurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(purchase: Purchase, skuDetail: SkuDetails?, position: Int) {
            with(itemView) {
                findViewById<TextView>(R.id.tvIndex).text = position.toString()
                findViewById<TextView>(R.id.tvName).text = skuDetail?.title
                findViewById<TextView>(R.id.tvPrice).text = skuDetail?.originalPrice
                findViewById<TextView>(R.id.tvType).text = skuDetail?.type
                // Any purchaseState other than the three listed falls back to the purchased label,
                // and the same fallback applies to the color below.
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PENDING -> {
                            R.string.pending
                        }
                        Purchase.PurchaseState.PURCHASED -> {
                            R.string.purchased
                        }
                        Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                            R.string.unspecified_state
                        }
                        else -> {
                            R.string.purchased
                        }
                    }
                )

                findViewById<TextView>(R.id.tvStatus)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            when (purchase.purchaseState) {
                                Purchase.PurchaseState.PENDING -> {
                                    R.color.amber_500
                                }
                                Purchase.PurchaseState.PURCHASED -> {
                                    R.color.green_success
                                }
                                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                                    R.color.red_error
                                }
                                else -> {
                                    R.color.green_success
                                }
                            }
                        )
                    )
                // position is the 1-based index from onBindViewHolder, so row 1 is white and row 2
                // gray, alternating from there.
                if (position % 2 == 0) {
                    setBackgroundResource(R.color.gray200)
                } else {
                    setBackgroundResource(R.color.white)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_purchase, parent, false)
        return PurchaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
        val purchase = purchaseList[position]
        // Picks the first SkuDetails whose sku appears in the purchase's skus; position + 1 makes
        // the shown index start at 1.
        holder.bind(purchase, skuDetails.find { purchase.skus.contains(it.sku) }, position + 1)
    }

    override fun getItemCount(): Int = purchaseList.size

}
